/*
 * Drives the login and code-reset screens against the local server and checks the stored login,
 * the toasts and the next screen; the last test reads the draws App saved at start, without
 * logging in.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import app.lotto.background.CodeVerifyRunnable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends Harness {
    public static String nextScreen(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null means the activity started no other screen, which the unknown-user reset test
        // asserts.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aLoginStoresWhatAppAndTheFicheReadAndOpensTheSaleScreen() throws Exception {
        LoginActivity login = login("jan", "1234");
        // The login answer arrives on another thread; a non-empty User preference marks it stored.
        waitFor(() -> !pref("login", "User").isEmpty());
        assertEquals(VenteActivity.class.getName(), nextScreen(login));
        App app = App.getInstance();
        // Reloads the app's fields from what the login stored before they are read.
        app.loadLoginInfo();
        assertEquals("Jan Pòl", app.userJson.getString("name"));
        assertEquals("Bank Sen Mak", app.bank.getString("name"));
        assertEquals("Chans ou se chans nou", app.shopInfo.getSlogan());
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = login("jan", "0000");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Non itilizatè a oswa kòd sekrè a pa bon.", ShadowToast.getTextOfLatestToast());
        // The preference helper returns an empty string when the key is absent, so this shows
        // nothing was stored.
        assertEquals("", pref("login", "User"));
        assertFalse(login.isFinishing());
    }

    public RefekodsekreActivity reset(String username, String code) {
        RefekodsekreActivity reset = Robolectric.buildActivity(RefekodsekreActivity.class).setup().get();
        reset.usernameText.setText(username);
        reset.codeText.setText(code);
        reset.resetButton.performClick();
        return reset;
    }

    @Test
    public void aResetOpensTheLoginAndTheNewCodeLogsIn() throws Exception {
        RefekodsekreActivity reset = reset("mari", "2468");
        // A reset that succeeds finishes the screen after starting the login one.
        waitFor(() -> reset.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextScreen(reset));
        login("mari", "2468");
        waitFor(() -> pref("login", "User").contains("Mari Lwiz"));
        // Later tests log in with mari's code from the data file.
        restartServer();
    }

    @Test
    public void aResetForAnUnknownUserShowsTheMessage() throws Exception {
        // An unknown user gets the same toast as an unreachable server.
        RefekodsekreActivity reset = reset("pyè", "1111");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Tanpri verifye entènèt ou eseye ankò!", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(reset));
    }

    @Test
    public void aResetWithNoServerShowsTheMessage() throws Exception {
        RefekodsekreActivity reset = Robolectric.buildActivity(RefekodsekreActivity.class).setup().get();
        // Runs the request on the test thread against port 1, where the connection is expected to
        // fail.
        new CodeVerifyRunnable(reset, "http://127.0.0.1:1/api/reset/code", "username=jan&code=1", new ProgressDialog(reset)).run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Tanpri verifye entènèt ou eseye ankò!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDrawsSavedAtStartAreReadBackByTheFiche() throws Exception {
        // The draws come from App's own fetch at start, so this waits for it rather than logging
        // in.
        waitFor(() -> pref("tirages", "Tirages").contains("FLS"));
        FicheActivity fiche = Robolectric.buildActivity(FicheActivity.class).setup().get();
        // The names keep the saved order, and index 1 is the FLS draw with id 2.
        assertEquals("[NYM, FLS]", fiche.tirageNames.toString());
        assertEquals(2, fiche.tirages.get(1).id);
        assertEquals("FLS", fiche.tirages.get(1).shortName);
        assertEquals("2026-12-13", fiche.tirages.get(1).date);
    }
}
