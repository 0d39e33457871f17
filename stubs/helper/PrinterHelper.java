package helper;

import android.util.Log;

/**
 * Stand-in for the recieptservice printer's helper (a device, not rebuilt): init only logs.
 */
public class PrinterHelper {
    public static void init() {
        Log.d("SR_PRINTER", "Printer helper ready");
    }
}
