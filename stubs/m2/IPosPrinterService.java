package m2;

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
    void d(int alignment, a_2 callback) throws RemoteException;

    /** Prints a bitmap. */
    void u(int alignment, int size, Bitmap bitmap, a_2 callback) throws RemoteException;

    /** Feeds lines. */
    void o(int lines, a_2 callback) throws RemoteException;

    /** Font size. */
    void a(int size, a_2 callback) throws RemoteException;

    /** Prints text. */
    void c(String text, a_2 callback) throws RemoteException;

    /** Prints what was sent, then feeds the paper. */
    void i(int feed, a_2 callback) throws RemoteException;

    class Stub extends Binder implements IPosPrinterService {
        public static final String DESCRIPTOR = "com.iposprinter.iposprinterservice.IPosPrintService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosPrinterService asInterface(IBinder binder) {
            return binder == null ? null : (IPosPrinterService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void d(int alignment, a_2 callback) {
        }

        @Override
        public void u(int alignment, int size, Bitmap bitmap, a_2 callback) {
            Log.i("PRINTER", "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        }

        @Override
        public void o(int lines, a_2 callback) {
        }

        @Override
        public void a(int size, a_2 callback) {
        }

        @Override
        public void c(String text, a_2 callback) {
            Log.i("PRINTER", text);
        }

        @Override
        public void i(int feed, a_2 callback) {
        }
    }
}
