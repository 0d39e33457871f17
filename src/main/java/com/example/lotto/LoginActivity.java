/*
 * Posts the typed username and code to the server's login endpoint without blocking the UI. On a
 * 200 answer it saves the User, Bank and Central objects in the "login" preferences, then replaces
 * itself with the sale screen. Other answers show the server's message or the HTTP code. A network
 * failure shows a connection toast.
 */
package com.example.lotto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the seller in: stores User, Bank and Central under the "login" preferences, then opens the
 * sale screen.
 */
public class LoginActivity extends Activity {
    public EditText usernameText, codeText;
    public Button loginButton, resetButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameText = (EditText) findViewById(R.id.username);
        codeText = (EditText) findViewById(R.id.code);
        loginButton = (Button) findViewById(R.id.btn_login);
        resetButton = (Button) findViewById(R.id.btn_reset);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the secret-code reset screen, leaving this screen underneath so Back
                // returns to it.
                startActivity(new Intent(LoginActivity.this, RefekodsekreActivity.class));
            }
        });
    }

    /**
     * Both values go in as strings, so JSONObject.put cannot fail here. The catch only satisfies
     * the checked exception.
     */
    public void login() {
        JSONObject body = new JSONObject();
        try {
            body.put("username", usernameText.getText().toString());
            body.put("code", codeText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder().url(getString(R.string.api_server) + "login")
                .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8"))).build();
        // enqueue runs the call on OkHttp's own thread, and both callbacks arrive there. That is
        // why every toast and screen change is posted with runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The code and body are read on the network thread, before switching threads. The
                // body can be read only once, and after this it is passed on only as a string.
                final int code = response.code();
                final String answer = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(answer);
                            // Any non-200 code is treated as a refusal. A body that is not JSON,
                            // or that lacks the keys used below, raises JSONException and falls to
                            // the "Erè" toast with the code.
                            if (code == 200) {
                                // Gson writes each JSONObject wrapped in "nameValuePairs", which App and
                                // FicheActivity unwrap.
                                Gson gson = new Gson();
                                // If Bank or Central is missing, the exception comes before apply,
                                // so no key at all is saved from this answer.
                                SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                                editor.putString("User", gson.toJson(json.getJSONObject("User")));
                                editor.putString("Bank", gson.toJson(json.getJSONObject("Bank")));
                                editor.putString("Central", gson.toJson(json.getJSONObject("Central")));
                                editor.apply();
                                startActivity(new Intent(LoginActivity.this, VenteActivity.class));
                                // finish removes the login screen, so Back from the sale screen
                                // does not return here.
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(LoginActivity.this, "Erè " + code, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reached when the request could not complete at all, for example with no
                        // connection, so there is no code to show.
                        Toast.makeText(LoginActivity.this, "Tanpri verifye entènèt ou eseye ankò!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
