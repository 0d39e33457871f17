package command;

/**
 * ESC/POS commands sent to the Bluetooth printer.
 */
public class Constants {
    // ESC @: initialise the printer
    public static final byte[] printer_init = {27, 64};
}
