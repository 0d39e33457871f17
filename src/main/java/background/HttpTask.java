package background;

import android.content.Context;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A request to the central server, run synchronously by execute() on the calling thread: after it,
 * responseCode and response hold the answer, or stay null when the server could not be reached.
 */
public class HttpTask {
    public final Context context;
    public final String url;
    public String method = "get";
    public String body = "";
    public boolean sendAsJson = false;
    public Integer responseCode;
    public String response;

    public HttpTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Blocks until the server answers, so call it off the main thread, where Android refuses
     * network calls.
     */
    public void execute() {
        Request.Builder builder = new Request.Builder().url(url);
        // Any other method sends a GET, and body and sendAsJson are then ignored.
        if (method.equalsIgnoreCase("post")) {
            MediaType type = MediaType.get(sendAsJson ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
            builder.post(RequestBody.create(body, type));
        }
        // On IOException both fields keep their earlier values, null on a fresh task;
        // try-with-resources closes the response.
        try (Response answer = new OkHttpClient().newCall(builder.build()).execute()) {
            response = answer.body().string();
            responseCode = answer.code();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
