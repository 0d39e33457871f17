package app.lotto.background;

import android.app.ProgressDialog;
import android.content.Intent;

import com.example.lotto.LoginActivity;
import com.example.lotto.RefekodsekreActivity;

import background.HttpTask;

/**
 * Posts the secret code and, on HTTP 200, moves to the login screen.
 */
public class CodeVerifyRunnable implements Runnable {
    public final RefekodsekreActivity activity;
    public final ProgressDialog dialog;
    public final String payload;
    public final String url;

    public CodeVerifyRunnable(RefekodsekreActivity activity, String url, String payload, ProgressDialog dialog) {
        this.activity = activity;
        this.url = url;
        this.payload = payload;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // task.responseCode is read right after execute(), so this relies on execute running
        // synchronously on this worker thread.
        final HttpTask task = new HttpTask(activity, url);
        task.setMethod("post");
        task.body = payload;
        task.execute();

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null status means the server could not be reached.
                Integer status = task.responseCode;
                dialog.dismiss();
                if(status != null && status == 200) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // No answer, or any status other than 200, shows the same internet-check message.
                    activity.showMessage("Tanpri verifye entènèt ou eseye ankò!");
                }
            }
        });
    }
}
