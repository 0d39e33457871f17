package csapi;

/**
 * Stand-in for the Mobiwire CS API printer's service holder (a device, not rebuilt).
 */
public class ServiceHolder {
    public static BitmapPrinter printerService;
}
