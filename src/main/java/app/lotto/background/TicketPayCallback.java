/*
 * OkHttp callback for paying a ticket. A 2xx response shows a success toast and a success alert
 * whose Ok button uses TicketSuccessOkListener. Any other code is turned into an IOException and
 * routed to onFailure, which shows an error alert whose Ok button uses TicketFailOkListener.
 */
package app.lotto.background;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.example.lotto.R;
import com.example.lotto.TicketActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TicketPayCallback implements Callback {
    public final TicketActivity activity;
    public final ProgressDialog dialog;

    public TicketPayCallback(TicketActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        this.dialog.dismiss();
        // An unsuccessful HTTP response shows the same error as a failed request.
        if (response.isSuccessful()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Tike peye avek sikse", Toast.LENGTH_SHORT).show();
                    // The toast and the alert carry the same text; the alert stays up until Ok is
                    // pressed.
                    new AlertDialog.Builder(activity).setTitle("Siksè").setIcon(R.drawable.ic_check).setMessage("Tike peye avek sikse").setPositiveButton("Ok", new TicketSuccessOkListener(activity)).show();
                }
            });
        } else {
            // For a 404 the error passed on reads "HTTP 404", and that text appears in the printed
            // trace.
            onFailure(call, new IOException("HTTP " + response.code()));
        }
    }

    @Override
    public void onFailure(Call call, IOException error) {
        // This builds the dialog on the UI thread, as onResponse does.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Network errors and non-2xx codes both land here and show the same "payment not
                // possible" alert.
                new AlertDialog.Builder(activity).setTitle("Erè").setIcon(R.drawable.ic_warning).setMessage("Peye tike sa pa posib").setPositiveButton("Ok", new TicketFailOkListener(activity)).show();
            }
        });
        this.dialog.dismiss();
        error.printStackTrace();
    }
}
