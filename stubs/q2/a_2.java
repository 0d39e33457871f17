package q2;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the Mobiwire CS API printer service (a device, not rebuilt): the bitmaps it is
 * asked to print are written to android.util.Log under the tag PRINTER.
 */
public class a_2 {
    public void k(Bitmap bitmap) throws RemoteException {
        Log.i("PRINTER", "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }
}
