/*
 * Requests the draw results as soon as the screen is created. A non-cancelable wait dialog covers
 * the screen, and ResultatLoadCallback receives the response. The fields hold the result JSON and
 * the rows for the results list.
 */
package com.example.lotto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.ResultatAdapter;
import app.lotto.background.ResultatLoadCallback;
import model.ResultRow;

/**
 * The draws' results, loaded when the screen opens.
 */
public class ResultatActivity extends Activity {
    public JSONObject resultJson;
    public JSONArray resultArray;
    public ArrayList<ResultRow> results = new ArrayList<>();
    public ListView resultList;
    public ResultatAdapter resultAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultat);
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Tanpri Tann...");
        dialog.setCancelable(false);
        dialog.show();
        // The call is asynchronous, so onCreate returns right away with the dialog showing, and
        // the callback takes over from there.
        new OkHttpClient().newCall(new Request.Builder().url(getString(R.string.api_server) + "resultats").build())
                .enqueue(new ResultatLoadCallback(this, dialog));
    }
}
