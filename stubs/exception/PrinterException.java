package exception;

/**
 * Stand-in for the POS SDK printer's exception (not rebuilt): thrown by t2.a_2 when it cannot print.
 */
public class PrinterException extends Exception {
    public PrinterException(String message) {
        super(message);
    }
}
