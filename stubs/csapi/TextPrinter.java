package csapi;

import android.util.Log;

/**
 * Stand-in for the Mobiwire CS API printer's text calls (a device, not rebuilt): every line it is
 * asked to print is written to android.util.Log under the tag PRINTER.
 */
public class TextPrinter {
    /** Prints a line of text with its size, offset, alignment and style. */
    public static void printText(String text, int size, int offset, int alignment, int style, boolean bold, boolean underline) {
        Log.i("PRINTER", text);
    }

    /** Feeds a blank line. */
    public static void feedLine() {
    }
}
