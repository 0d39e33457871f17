/*
 * Runnable that calls reset(0) on the App's shared printer; a PrinterException is only printed as
 * a stack trace, never rethrown.
 */
package app.lotto.background;

import com.example.lotto.App;

import exception.PrinterException;

public class PrinterResetRunnable implements Runnable {
    public final App app;

    public PrinterResetRunnable(App app) {
        this.app = app;
    }

    @Override
    public void run(){
        try {
            app.posPrinter.reset(0);
        } catch (PrinterException e){
            e.printStackTrace();
        }
    }
}
