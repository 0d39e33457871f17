package com.iposprinter.iposprinterservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the iPOS printer service (a device, not rebuilt): every line it is asked to print
 * is written to android.util.Log under the tag PRINTER. Bind a Stub to reach it.
 */
public interface IPosPrinterService extends IInterface {
    /** Alignment. */
    void setAlignment(int alignment, IPosPrinterCallback callback) throws RemoteException;

    /** Prints a bitmap. */
    void printBitmap(int alignment, int size, Bitmap bitmap, IPosPrinterCallback callback) throws RemoteException;

    /** Feeds lines. */
    void feedLines(int lines, IPosPrinterCallback callback) throws RemoteException;

    /** Font size. */
    void setFontSize(int size, IPosPrinterCallback callback) throws RemoteException;

    /** Prints text. */
    void printText(String text, IPosPrinterCallback callback) throws RemoteException;

    /** Prints what was sent, then feeds the paper. */
    void performPrint(int feed, IPosPrinterCallback callback) throws RemoteException;

    class Stub extends Binder implements IPosPrinterService {
        public static final String DESCRIPTOR = "com.iposprinter.iposprinterservice.IPosPrintService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null in this stub; Android's AIDL asInterface wraps
         * such a binder in a proxy instead.
         */
        public static IPosPrinterService asInterface(IBinder binder) {
            return binder == null ? null : (IPosPrinterService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void setAlignment(int alignment, IPosPrinterCallback callback) {
        }

        @Override
        public void printBitmap(int alignment, int size, Bitmap bitmap, IPosPrinterCallback callback) {
            Log.i("PRINTER", "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        }

        @Override
        public void feedLines(int lines, IPosPrinterCallback callback) {
        }

        @Override
        public void setFontSize(int size, IPosPrinterCallback callback) {
        }

        @Override
        public void printText(String text, IPosPrinterCallback callback) {
            Log.i("PRINTER", text);
        }

        @Override
        public void performPrint(int feed, IPosPrinterCallback callback) {
        }
    }
}
