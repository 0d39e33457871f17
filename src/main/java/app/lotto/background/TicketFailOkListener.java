/*
 * Dismisses the payment-failure dialog and leaves TicketActivity open, since it never calls
 * finish.
 */
package app.lotto.background;

import android.content.DialogInterface;

import com.example.lotto.TicketActivity;

/**
 * Closes the dialog that says the payment failed.
 */
public class TicketFailOkListener implements DialogInterface.OnClickListener {
    public final TicketActivity activity;

    public TicketFailOkListener(TicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
