package exception;

/**
 * Stand-in for the POS SDK printer's exception (not rebuilt): thrown by PosPrinter when it cannot print.
 */
public class PrinterException extends Exception {
    public PrinterException(String message) {
        super(message);
    }
}
