package service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the recieptservice printer service (a device, not rebuilt): every line it is
 * asked to print is written to android.util.Log under the tag PRINTER.
 */
public interface PrinterService extends IInterface {
    void setAlignment(int alignment) throws RemoteException;

    void printText(String text) throws RemoteException;

    void printBitmap(Bitmap bitmap) throws RemoteException;

    void feedLines(int lines) throws RemoteException;

    class Stub extends Binder implements PrinterService {
        public Stub() {
            attachInterface(this, "recieptservice.com.recieptservice.PrinterInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void setAlignment(int alignment) {
        }

        @Override
        public void printText(String text) {
            Log.i("PRINTER", text);
        }

        @Override
        public void printBitmap(Bitmap bitmap) {
            Log.i("PRINTER", "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        }

        @Override
        public void feedLines(int lines) {
        }

        /** A service in another process: the lines are printed the same way. */
        public static class Proxy extends Stub {
            public final IBinder remote;

            /**
             * Calls run locally and are never sent to remote, unlike generated AIDL proxies, which
             * transact.
             */
            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
