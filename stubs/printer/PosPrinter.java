package printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import exception.PrinterException;

/**
 * Stand-in for the POS SDK printer (a device, not rebuilt): every line it is asked to print is
 * written to android.util.Log under the tag PRINTER.
 */
public class PosPrinter {
    public PosPrinter(Context context) {
    }

    public void reset(int mode) throws PrinterException {
    }

    public void setGrayLevel(int level) throws PrinterException {
    }

    public void setFontStyle(int style) throws PrinterException {
    }

    public void setAlignment(int alignment) throws PrinterException {
    }

    public void setBold(boolean bold) throws PrinterException {
    }

    public void setTextSize(int size) throws PrinterException {
    }

    public void printBitmap(Bitmap bitmap, boolean center) throws PrinterException {
        Log.i("PRINTER", "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }

    public void printLine(String text) throws PrinterException {
        Log.i("PRINTER", text);
    }

    public void feedLines(int lines) throws PrinterException {
    }

    public void flush() throws PrinterException {
    }
}
