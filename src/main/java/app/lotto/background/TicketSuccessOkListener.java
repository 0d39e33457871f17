/*
 * Dismisses the payment-confirmed dialog and then closes TicketActivity, returning to the screen
 * that opened it.
 */
package app.lotto.background;

import android.content.DialogInterface;

import com.example.lotto.TicketActivity;

/**
 * Closes the ticket screen once the payment is confirmed.
 */
public class TicketSuccessOkListener implements DialogInterface.OnClickListener {
    public final TicketActivity activity;

    public TicketSuccessOkListener(TicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before finish so it is not still showing over an activity that
        // is being destroyed.
        dialog.dismiss();
        activity.finish();
    }
}
