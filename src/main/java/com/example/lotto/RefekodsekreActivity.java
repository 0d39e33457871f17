/*
 * Sends a username and new secret code to the server's reset endpoint as a form-encoded body. The
 * request runs on a separate thread through CodeVerifyRunnable, while a non-cancelable wait dialog
 * covers the screen.
 */
package com.example.lotto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import app.lotto.background.CodeVerifyRunnable;

/**
 * Sets a new secret code for a user; CodeVerifyRunnable opens the login screen when it is taken.
 */
public class RefekodsekreActivity extends Activity {
    public EditText usernameText, codeText;
    public Button resetButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refekodsekre);
        usernameText = (EditText) findViewById(R.id.username);
        codeText = (EditText) findViewById(R.id.code);
        resetButton = (Button) findViewById(R.id.btn_reset);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialog dialog = new ProgressDialog(RefekodsekreActivity.this);
                dialog.setMessage("Tanpri Tann...");
                dialog.setCancelable(false);
                dialog.show();
                // Each value is URL-encoded, so spaces or '&' in the input cannot break the form,
                // e.g. "a b" is sent as "a+b".
                String payload = "username=" + URLEncoder.encode(usernameText.getText().toString())
                        + "&code=" + URLEncoder.encode(codeText.getText().toString());
                // The activity, URL, payload and dialog are all handed to the runnable, which does
                // its work off the UI thread.
                new Thread(new CodeVerifyRunnable(RefekodsekreActivity.this,
                        getString(R.string.api_server) + "reset/code", payload, dialog)).start();
            }
        });
    }

    /**
     * Shows a long toast. A toast needs the UI thread, so a caller on a background thread must
     * post this call there.
     */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
