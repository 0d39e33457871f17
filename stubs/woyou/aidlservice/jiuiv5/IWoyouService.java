package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the Sunmi printer service (a device, not rebuilt): every line it is asked to print
 * is written to android.util.Log under the tag PRINTER. Bind a Stub to reach it.
 */
public interface IWoyouService extends IInterface {
    /** Alignment. */
    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    /** Prints a bitmap. */
    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    /** Feeds lines. */
    void feedLines(int lines, ICallback callback) throws RemoteException;

    /** Font size. */
    void setFontSize(float size, ICallback callback) throws RemoteException;

    /** Prints text. */
    void printText(String text, ICallback callback) throws RemoteException;

    /** Opens the print buffer. */
    void enterPrinterBuffer() throws RemoteException;

    /** Prints the buffer. */
    void commitPrinterBuffer() throws RemoteException;

    class Stub extends Binder implements IWoyouService {
        public static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a binder from another process, unlike generated AIDL code, which wraps
         * such a binder in a proxy.
         */
        public static IWoyouService asInterface(IBinder binder) {
            return binder == null ? null : (IWoyouService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void setAlignment(int alignment, ICallback callback) {
        }

        @Override
        public void printBitmap(Bitmap bitmap, ICallback callback) {
            Log.i("PRINTER", "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        }

        @Override
        public void feedLines(int lines, ICallback callback) {
        }

        @Override
        public void setFontSize(float size, ICallback callback) {
        }

        @Override
        public void printText(String text, ICallback callback) {
            Log.i("PRINTER", text);
        }

        @Override
        public void enterPrinterBuffer() {
        }

        @Override
        public void commitPrinterBuffer() {
        }
    }
}
