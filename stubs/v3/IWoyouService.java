package v3;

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
    void g(int alignment, a_2 callback) throws RemoteException;

    /** Prints a bitmap. */
    void q(Bitmap bitmap, a_2 callback) throws RemoteException;

    /** Feeds lines. */
    void l(int lines, a_2 callback) throws RemoteException;

    /** Font size. */
    void e(float size, a_2 callback) throws RemoteException;

    /** Prints text. */
    void r(String text, a_2 callback) throws RemoteException;

    /** Opens the print buffer. */
    void n() throws RemoteException;

    /** Prints the buffer. */
    void p() throws RemoteException;

    class Stub extends Binder implements IWoyouService {
        public static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder binder) {
            return binder == null ? null : (IWoyouService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void g(int alignment, a_2 callback) {
        }

        @Override
        public void q(Bitmap bitmap, a_2 callback) {
            Log.i("PRINTER", "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        }

        @Override
        public void l(int lines, a_2 callback) {
        }

        @Override
        public void e(float size, a_2 callback) {
        }

        @Override
        public void r(String text, a_2 callback) {
            Log.i("PRINTER", text);
        }

        @Override
        public void n() {
        }

        @Override
        public void p() {
        }
    }
}
