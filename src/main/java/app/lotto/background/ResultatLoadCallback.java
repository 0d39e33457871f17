/*
 * OkHttp callback for the results request. On success it reads the body, then on the UI thread
 * turns each entry of the Resultats array into a ResultRow appended to activity.results, and binds
 * a new ResultatAdapter over that list to the results ListView. Both outcomes dismiss the progress
 * dialog first. An unsuccessful code or a network failure shows the user nothing.
 */
package app.lotto.background;

import android.app.ProgressDialog;
import android.widget.ListView;

import com.example.lotto.R;
import com.example.lotto.ResultatActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.ResultatAdapter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import model.ResultRow;

public class ResultatLoadCallback implements Callback {
    public final ResultatActivity activity;
    public final ProgressDialog dialog;

    public ResultatLoadCallback(ResultatActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        dialog.dismiss();
        if(response.isSuccessful()) {
            // string() reads the whole body on the OkHttp thread and can be called only once; just
            // the resulting String goes to the UI thread.
            final String body = response.body().string();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.resultJson = new JSONObject(body);
                        activity.resultArray = activity.resultJson.getJSONArray("Resultats");

                        for (int i = 0; i < activity.resultArray.length(); i++){
                            JSONObject row = activity.resultArray.getJSONObject(i);
                            String datetirage = row.getString("datetirage");
                            String abreviation = row.getString("abreviation");
                            // The three numbers are joined with single spaces: lotto3 123, lot2 45
                            // and lot3 67 give "123 45 67".
                            String numbers = row.getString("lotto3") + " " + row.getString("lot2") + " " + row.getString("lot3");
                            ResultRow currentRow = new ResultRow(datetirage, abreviation, numbers);
                            // A JSONException on a later entry keeps the earlier rows in results
                            // but skips the adapter setup below.
                            activity.results.add(currentRow);
                        }
                        // The adapter is created and set only after the loop, so the list appears
                        // once all rows are added.
                        activity.resultList = (ListView) activity.findViewById(R.id.tv_lisrezilta);
                        activity.resultAdapter = new ResultatAdapter(activity, activity.results);
                        activity.resultList.setAdapter(activity.resultAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onFailure(Call call, IOException error) {
        // A failure only closes the dialog and prints the trace.
        dialog.dismiss();
        error.printStackTrace();
    }
}
