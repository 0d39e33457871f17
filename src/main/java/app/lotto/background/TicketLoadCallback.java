/*
 * OkHttp callback for looking up a ticket. On success it parses the body on the UI thread and,
 * when the ticket's bank_id matches the activity's bank, shows the ticket number, win amount and
 * payment state. It then appends each TicketDetail entry to activity.bets as a TicketBet. An
 * unsuccessful code shows a "not available" alert whose Ok button uses AlertOkListener, and a
 * network failure only closes the dialog and prints the trace.
 */
package app.lotto.background;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.example.lotto.R;
import com.example.lotto.TicketActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import model.TicketBet;

public class TicketLoadCallback implements Callback {
    public final TicketActivity activity;
    public final ProgressDialog dialog;

    public TicketLoadCallback(TicketActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        dialog.dismiss();
        if(response.isSuccessful()) {
            // The body is read once here, on the OkHttp thread; only the String is handed to the
            // UI thread.
            final String body = response.body().string();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonBody = new JSONObject(body);
                        activity.ticketJson = jsonBody.getJSONObject("Ticket");

                        // A ticket from another bank skips the status display entirely, yet its
                        // bet details are still loaded below.
                        if (activity.ticketJson.getInt("bank_id") == activity.bankJson.getInt("id")) {
                            // An unpaid winner, with wincheck 1 and paycheck 0, is the only branch
                            // that makes payButton visible.
                            if (activity.ticketJson.getInt("wincheck") == 1 && activity.ticketJson.getInt("paycheck") == 0) {
                                activity.ticketNumberText.setText(activity.ticketJson.getString("ticket_number"));
                                activity.winAmountText.setText(activity.ticketJson.getString("winamout") + " HTG");
                                activity.payButton.setVisibility(View.VISIBLE);
                                activity.statusText.setText("------ GEN Pou PEYE ------");
                            } else if (activity.ticketJson.getInt("wincheck") == 1 && activity.ticketJson.getInt("paycheck") == 1) {
                                activity.ticketNumberText.setText(activity.ticketJson.getString("ticket_number"));
                                activity.winAmountText.setText(activity.ticketJson.getString("winamout") + " HTG");
                                activity.statusText.setText("------ GEN PEYE DEJA ------");
                            } else {
                                Toast.makeText(activity, "Tikè Pèdi", Toast.LENGTH_SHORT).show();
                                activity.ticketNumberText.setText(activity.ticketJson.getString("ticket_number"));
                                activity.statusText.setText("------ GEN ------");
                                activity.winAmountText.setText("0 HTG");
                            }
                        }

                        // TicketDetail is read after the status block, so a missing status field
                        // throws before any bets are added.
                        activity.ticketDetailArray = jsonBody.getJSONArray("TicketDetail");

                        for (int i = 0; i < activity.ticketDetailArray.length(); i++){
                            JSONObject row = activity.ticketDetailArray.getJSONObject(i);
                            // Every detail field is read with getInt, so a non-numeric value
                            // throws JSONException and stops the loop with the earlier bets kept.
                            TicketBet currentRow = new TicketBet(
                                    row.getInt("game_id"),
                                    row.getInt("number"),
                                    row.getInt("gameoption"),
                                    row.getInt("bet"),
                                    row.getInt("promotion_id")
                            );
                            activity.bets.add(currentRow);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // A failed response shows its alert on the UI thread, with the activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity).setTitle("Erè").setIcon(R.drawable.ic_warning).setMessage("Fich pa disponib").setPositiveButton("Ok", new AlertOkListener(activity)).show();
                }
            });
        }
    }

    @Override
    public void onFailure(Call call, IOException error) {
        // No dialog is built here, so a network failure leaves the screen unchanged apart from the
        // closed progress dialog.
        this.dialog.dismiss();
        error.printStackTrace();
    }
}
