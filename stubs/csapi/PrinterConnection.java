package csapi;

import android.content.Context;

/**
 * Stand-in for the Mobiwire CS API printer's connection (a device, not rebuilt): it makes the
 * printer service reachable through ServiceHolder.printerService.
 */
public class PrinterConnection {
    public PrinterConnection(Context context) {
        ServiceHolder.printerService = new BitmapPrinter();
    }
}
