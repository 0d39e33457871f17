/*
 * OkHttp callback for the report request. On a successful response it reads the body on the
 * calling thread, then on the UI thread parses the report JSON into the activity's totals, dates
 * and row list, fills the summary text views and binds the report ListView. Both onResponse and
 * onFailure dismiss the progress dialog first. A non-2xx response changes nothing on screen beyond
 * the closed dialog, and a JSON error partway through keeps the fields that were already assigned.
 */
package app.lotto.background;

import android.app.ProgressDialog;
import android.widget.ListView;

import com.example.lotto.R;
import com.example.lotto.RapoActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.RapoAdapter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import model.ReportRow;

public class RapoLoadCallback implements Callback {
    public final RapoActivity activity;
    public final ProgressDialog dialog;

    public RapoLoadCallback(RapoActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        this.dialog.dismiss();

        // isSuccessful covers codes 200 to 299; any other code returns without touching the
        // screen.
        if(response.isSuccessful()) {
            // The body is read here, off the UI thread, because string() performs I/O and can be
            // consumed only once; only the resulting String is captured by the Runnable.
            final String body = response.body().string();

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each getInt and getString throws JSONException on a missing key, which
                        // jumps to the catch and leaves the later fields and views as they were.
                        activity.reportJson = new JSONObject(body);
                        activity.rapportsArray = activity.reportJson.getJSONArray("Rapports");
                        activity.totalWinningTickets = activity.reportJson.getInt("GTotalTicketG");
                        activity.totalCanceledTickets = activity.reportJson.getInt("GTotalTicketCanceled");
                        activity.totalTickets = activity.reportJson.getInt("Grandtotal");
                        activity.totalSales = activity.reportJson.getInt("GrandTotalV");
                        activity.totalPayout = activity.reportJson.getInt("GrandTotalP");
                        activity.sotiDate = activity.reportJson.getString("DateDebut");
                        activity.pouDate = activity.reportJson.getString("DateFin");
                        activity.rapportDate = activity.reportJson.getString("DateRapport");

                        // activity.rows is cleared first, so loading the report again shows only
                        // the new rows.
                        activity.rows.clear();
                        for (int i = 0; i < activity.rapportsArray.length(); i++) {
                            JSONObject row = activity.rapportsArray.getJSONObject(i);

                            // Every row field is read with getString, so numeric JSON values
                            // arrive in their string form; a missing key stops the loop with only
                            // the rows before it in activity.rows.
                            activity.currentRow = new ReportRow(
                                    row.getString("tirage"),
                                    row.getString("nbr_ticket"),
                                    row.getString("nbr_tck_gagnant"),
                                    row.getString("total_v"),
                                    row.getString("total_p"),
                                    row.getString("balans")
                            );
                            activity.rows.add(activity.currentRow);
                        }

                        activity.totalTicketText.setText(String.valueOf(activity.totalTickets));
                        activity.totalWinningTicketText.setText(String.valueOf(activity.totalWinningTickets));
                        activity.totalCanceledTicketText.setText(String.valueOf(activity.totalCanceledTickets));
                        activity.totalSalesText.setText(String.valueOf(activity.totalSales));
                        activity.totalPayoutText.setText(String.valueOf(activity.totalPayout));
                        // The balance is derived rather than read from the JSON: sales 5000 and
                        // payout 3200 show 1800.
                        activity.totalBalanceText.setText(String.valueOf(activity.totalSales - activity.totalPayout));

                        // A new adapter is built over activity.rows on every load, so the list
                        // shows the freshly filled rows.
                        activity.rapportList = (ListView) activity.findViewById(R.id.rapport_list);
                        activity.rapportAdapter = new RapoAdapter(activity, activity.rows);
                        activity.rapportList.setAdapter(activity.rapportAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onFailure(Call call, IOException error) {
        // A network failure only closes the dialog and prints the trace; the user sees no message.
        this.dialog.dismiss();
        error.printStackTrace();
    }
}
