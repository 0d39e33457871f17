/*
 * Dismisses FicheActivity's error dialog and leaves that activity open.
 */
package background;

import android.content.DialogInterface;

import com.example.lotto.FicheActivity;

/**
 * Closes FicheActivity's error dialog.
 */
public class ErrorListener implements DialogInterface.OnClickListener {
    public final FicheActivity activity;

    public ErrorListener(FicheActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
