package csapi;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the Mobiwire CS API printer service (a device, not rebuilt): the bitmaps it is
 * asked to print are written to android.util.Log under the tag PRINTER.
 */
public class BitmapPrinter {
    public void printBitmap(Bitmap bitmap) throws RemoteException {
        Log.i("PRINTER", "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }
}
