/*
 * Looks up a ticket by number and, in a second request, asks the server to pay it for the bank
 * saved at login. Both requests run asynchronously. Each gets a fresh wait dialog and hands it,
 * with this activity, to TicketLoadCallback or TicketPayCallback. The pay request reads ticketJson
 * and bankJson, so a ticket must have been loaded first.
 */
package com.example.lotto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.lotto.background.TicketLoadCallback;
import app.lotto.background.TicketPayCallback;
import model.TicketBet;

/**
 * Checks a ticket's number and pays it when it is a winner of this bank.
 */
public class TicketActivity extends Activity {
    public EditText ticketNumberField;
    public Button checkButton, payButton;
    public TextView ticketNumberText, statusText, winAmountText;
    public JSONObject ticketJson, bankJson;
    public JSONArray ticketDetailArray;
    public ArrayList<TicketBet> bets = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        ticketNumberField = (EditText) findViewById(R.id.et_ticket_number);
        checkButton = (Button) findViewById(R.id.btn_check);
        payButton = (Button) findViewById(R.id.btn_pay);
        ticketNumberText = (TextView) findViewById(R.id.tv_ticket_number);
        statusText = (TextView) findViewById(R.id.tv_status);
        winAmountText = (TextView) findViewById(R.id.tv_win_amount);
        try {
            // The saved Bank string wraps its fields in "nameValuePairs". A missing preference
            // gives "", which fails to parse, so bankJson stays null and the error is only
            // printed.
            bankJson = new JSONObject(getSharedPreferences("login", MODE_PRIVATE).getString("Bank", "")).getJSONObject("nameValuePairs");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay button is hidden before every lookup, so a previous ticket's pay button
                // is never left showing while a new number is checked.
                payButton.setVisibility(View.GONE);
                // The typed number is appended to the query string as it is.
                String url = getString(R.string.api_server) + "ticket?ticket_number=" + ticketNumberField.getText();
                new OkHttpClient().newCall(new Request.Builder().url(url).build())
                        .enqueue(new TicketLoadCallback(TicketActivity.this, showProgress()));
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject body = new JSONObject();
                try {
                    // If ticketJson or bankJson lacks a key, the exception is only printed. The
                    // request is still sent with whatever fields were added before it.
                    body.put("ticket_number", ticketJson.getString("ticket_number"));
                    body.put("bank_id", bankJson.getInt("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Request request = new Request.Builder().url(getString(R.string.api_server) + "pay/ticket")
                        .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8"))).build();
                new OkHttpClient().newCall(request).enqueue(new TicketPayCallback(TicketActivity.this, showProgress()));
            }
        });
    }

    /**
     * Each call shows a new non-cancelable dialog and returns it, so the caller can pass that
     * exact dialog on to its callback.
     */
    public ProgressDialog showProgress() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Tanpri Tann...");
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
