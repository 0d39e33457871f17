package com.example.lotto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

import central.CentralServer;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.TicketBet;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * What the tests share: the server stand-in started before Robolectric creates App (whose start
 * fetches the pending draws), waiting on the network's answers, logging in, the printed lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    @BeforeClass
    public static void startServer() throws Exception {
        CentralServer.start(8089);
    }

    /** A new server, holding no tickets, in place of the one running. */
    public static void restartServer() throws Exception {
        // A zero delay stops at once, so port 8089 is free when the new server binds it.
        CentralServer.running.server.stop(0);
        CentralServer.running = null;
        CentralServer.start(8089);
    }

    /** Runs the main looper until the condition holds, while the answers come in on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms each, about 10 seconds, before the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs whatever the final answer posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Answers the latest dialog with its positive button. */
    public static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so its effects are visible on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String pref(String file, String key) {
        // An unset key reads as "", which is why tests check isEmpty rather than null.
        return App.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static LoginActivity login(String username, String code) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameText.setText(username);
        login.codeText.setText(code);
        login.loginButton.performClick();
        return login;
    }

    /**
     * Logs in as jan of bank 1 and waits for the pending draws that App fetched at its start. Each
     * test starts with fresh preferences, so its uid counter starts at its own value, as on a device
     * that has sold before.
     */
    public static void loggedIn() throws InterruptedException {
        // nanoTime modulo 10^9 gives a seed from 0 to 999999999. commit writes it before the login
        // reads it.
        App.getInstance().getSharedPreferences("uid", Context.MODE_PRIVATE).edit().putString("TSTP", String.valueOf(System.nanoTime() % 1000000000)).commit();
        login("jan", "1234");
        // Sales pick a draw from this list, so the wait also covers NYM being stored, not only the
        // user.
        waitFor(() -> !pref("login", "User").isEmpty() && pref("tirages", "TirageAbregers").contains("NYM"));
    }

    public static void saveBets(TicketBet... bets) {
        App.getInstance().getSharedPreferences("list", Context.MODE_PRIVATE).edit()
                .putString("List_key", new Gson().toJson(new ArrayList<>(Arrays.asList(bets)))).commit();
    }

    public static List<String> printed() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PRINTER")) {
            // Only INFO entries under the PRINTER tag count as printed lines.
            if (item.type == Log.INFO) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}
