/*
 * Runnable that calls reset(0) on the App's shared printer, the same call PrinterResetRunnable
 * makes; a PrinterException is only printed.
 */
package app.lotto.background;

import com.example.lotto.App;

import exception.PrinterException;

public class PrinterStopRunnable implements Runnable {
    public final App app;

    public PrinterStopRunnable(App app) {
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
