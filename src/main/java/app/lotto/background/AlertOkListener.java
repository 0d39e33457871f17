/*
 * Dismisses the dialog it is attached to and does nothing else.
 */
package app.lotto.background;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Closes TicketActivity's error dialog.
 */
public class AlertOkListener implements DialogInterface.OnClickListener {
    public final Context context;

    public AlertOkListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
