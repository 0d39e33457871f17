/*
 * Receives the result of binding the printer service, turns the binder into a PrinterService,
 * stores it on App as deviceHelper and then calls PrinterHelper.init. Any exception on that path
 * is logged under the SR_PRINTER tag instead of being thrown. A disconnect or a null binding is
 * only logged, so deviceHelper keeps whatever value it last had.
 */
package app.lotto.background;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.example.lotto.App;

import helper.PrinterHelper;
import service.PrinterService;

public class PrinterServiceConnection implements ServiceConnection {
    public final App app;

    public PrinterServiceConnection(App app) {
        this.app = app;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        try {
            PrinterService printerService;
            // A null binder stores null in deviceHelper, and PrinterHelper.init still runs after
            // it.
            if (service == null) {
                printerService = null;
            } else {
                // Use the local interface when bound in-process, otherwise wrap the remote binder
                IInterface localInterface = service.queryLocalInterface("recieptservice.com.recieptservice.PrinterInterface");
                // The descriptor string passed to queryLocalInterface must match the one the
                // service's binder registers; if it does not, the binder is always wrapped in a
                // Proxy.
                printerService = localInterface instanceof PrinterService
                        ? (PrinterService) localInterface
                        : new PrinterService.Stub.Proxy(service);
            }
            app.deviceHelper = printerService;
            PrinterHelper.init();
        } catch (Exception e) {
            // The nested try guards the logging itself, for example Log.d being handed an
            // exception whose message is null.
            try {
                Log.d("SR_PRINTER", e.getMessage());
                e.printStackTrace();
            } catch (Exception ex) {
                Log.d("SR_PRINTER", ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("SR_PRINTER", "Printer disconnected");
    }

    @Override
    public void onNullBinding(ComponentName name) {
        Log.d("SR_PRINTER", "Printer binder null");
    }
}
