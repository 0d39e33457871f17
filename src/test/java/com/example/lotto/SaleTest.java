/*
 * Sells tickets through the bet list screen and checks each outcome: open logs in and shows saved
 * bets, submit presses print and picks a draw, and sold waits for the screen to finish. The
 * manufacturer or model set first selects the printer path, whose lines are counted in the PRINTER
 * log; other tests check the server's refusals, the stored list, the last ticket and the sale uid.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import app.lotto.background.PrinterServiceConnection;

import central.CentralServer;

import com.iposprinter.iposprinterservice.IPosPrinterService;

import com.sun.net.httpserver.HttpContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import model.TicketBet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class SaleTest extends Harness {
    public static FicheActivity open(TicketBet... bets) throws InterruptedException {
        loggedIn();
        return fiche(bets);
    }

    /**
     * Bets are saved before the activity is built because it reads them during setup; no login
     * happens here, so the stored one is used.
     */
    public static FicheActivity fiche(TicketBet... bets) {
        saveBets(bets);
        return Robolectric.buildActivity(FicheActivity.class).setup().get();
    }

    /** Presses print and picks the draw at that place in the list. */
    public static void submit(FicheActivity fiche, int draw) {
        fiche.printButton.performClick();
        // The argument is the item's index in the dialog's list, not a draw id.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(draw);
    }

    public static FicheActivity sell(TicketBet... bets) throws InterruptedException {
        loggedIn();
        return sold(0, bets);
    }

    /** Sells the bets for the draw at that place in the list, as the logged-in seller. */
    public static FicheActivity sold(int draw, TicketBet... bets) throws InterruptedException {
        FicheActivity fiche = fiche(bets);
        submit(fiche, draw);
        // A finished screen marks a completed sale, so callers can check printing and preferences
        // straight after.
        waitFor(() -> fiche.isFinishing());
        return fiche;
    }

    public static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string with no dialog or no message, so polling with startsWith or
        // equals never meets null.
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** Binds a printer stand-in to the connection that App gives it. */
    public static void bind(ServiceConnection connection, IBinder service) {
        // The stub is registered under a fixed component name and the intent names the same one,
        // so bindService hands it to the given connection; idling delivers the connection callback
        // before returning.
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindService(new ComponentName("printer", "printer"), service);
        App.getInstance().bindService(new Intent().setClassName("printer", "printer"), connection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int printedCount(String line) {
        // Counts exact matches, so a trailing newline makes a different line.
        return Collections.frequency(printed(), line);
    }

    @Test
    public void aSaleIsPrintedOnTheBluetoothPrinterSavedAsLastTicketAndTheListEmptied() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("MPT-II");
        // The device is bonded and the adapter enabled, and its name matches the printer
        // preference saved below.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(printer)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        App.getInstance().getSharedPreferences("blthPrinter", Context.MODE_PRIVATE).edit().putString("SGL_PRINTER_BLTH", "MPT-II").commit();
        // The socket's sink is a small pipe: it is read while the app writes.
        ByteArrayOutputStream receipt = new ByteArrayOutputStream();
        // Polls until the app opens its socket, then copies bytes until end of stream; the join
        // waits at most five seconds.
        Thread reader = new Thread(() -> {
            try {
                while (App.getInstance().socket == null) {
                    Thread.sleep(10);
                }
                InputStream sink = shadowOf(App.getInstance().socket).getOutputStreamSink();
                for (int b = sink.read(); b != -1; b = sink.read()) {
                    receipt.write(b);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        reader.start();
        FicheActivity fiche = sell(new TicketBet(1, 45, 0, 60, 0), new TicketBet(3, 123, 0, 40, 0), new TicketBet(2, 1234, 0, 10, 0));
        reader.join(5000);
        String text = receipt.toString("UTF-8");
        // (?s) lets dots match line breaks; the ticket number starts with 1 and the sequence has
        // three digits.
        assertTrue(text.matches("(?s).*\nNYM\nTNo: 1\\d+   SEQ: \\d{3}\n.*"));
        assertTrue(text.contains("Bolèt                           \n        45                60 \n"
                + "Mariyaj                         \n        12x34             10 \n"
                + "Loto 3                          \n        123               40  \n"));
        // A free bet on 77 for 10 is printed though it was not in the saved list.
        assertTrue(text.contains("Boul Gratis                          \n        77                10 \n"));
        // The total is the three stakes, 60 + 10 + 40 = 110; the free bet is not added.
        assertTrue(text.contains("Total:        110 HTG"));
        assertEquals("[]", pref("list", "List_key"));
        // The sold bets are kept as the last ticket after the list is emptied.
        assertTrue(pref("list", "lastTicket").contains("\"number\":45,"));
        assertEquals(VenteActivity.class.getName(), shadowOf(fiche).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFicheAsksForBets() throws Exception {
        // No bets means an empty saved list, and the message is read at once, without waiting.
        FicheActivity fiche = open();
        fiche.printButton.performClick();
        assertEquals("Ajoute boul tanpri.", message());
    }

    @Test
    public void aSunmiDevicePrintsThroughTheSunmiService() throws Exception {
        ShadowBuild.setManufacturer("SUNMI");
        bind(App.getInstance().sunmiConnection, new IWoyouService.Stub());
        sell(new TicketBet(1, 46, 0, 20, 0));
        // sell already waited for the finish, so the Sunmi lines are counted without polling.
        assertEquals(1, printedCount("Total:        20 HTG"));
        assertEquals(1, printedCount("        46             20 "));
    }

    @Test
    public void aMobiwireDevicePrintsThroughTheCsApi() throws Exception {
        ShadowBuild.setManufacturer("Mobiwire");
        // Loto 4 with option 1, and no service is bound; the logged line holds number, option and
        // stake, and a 240 by 110 image entry is logged too.
        sell(new TicketBet(4, 4747, 1, 30, 0));
        assertEquals(1, printedCount("Total:        30 HTG"));
        assertEquals(1, printedCount("4747       1      30 "));
        assertEquals(1, printedCount("[image 240x110]"));
    }

    @Test
    public void anAlpsSaleIsSavedAsLastTicketAndPrintsTheFreeBetOnceOnEachPrinter() throws Exception {
        ShadowBuild.setManufacturer("alps");
        bind(App.getInstance().iposConnection, new IPosPrinterService.Stub());
        bind(new PrinterServiceConnection(App.getInstance()), new service.PrinterService.Stub());
        sell(new TicketBet(1, 45, 0, 60, 0), new TicketBet(3, 123, 0, 40, 0));
        // Printing may end after the sale finishes, so counts are polled; the total appears three
        // times, twice without and once with a trailing newline.
        waitFor(() -> printedCount("Total:        100 HTG") == 2 && printedCount("Total:        100 HTG\n") == 1);
        // The free bet lines differ in spacing, so they are trimmed and matched loosely; three
        // copies are expected.
        assertEquals(3, printed().stream().filter(line -> line.trim().matches("77 +10")).count());
        assertTrue(pref("list", "lastTicket").matches(".*\"number\":45,.*\"number\":123,.*"));
    }

    @Test
    public void aPosOs01DevicePrintsThroughTheDeviceHelper() throws Exception {
        ShadowBuild.setModel("POS-OS01");
        bind(new PrinterServiceConnection(App.getInstance()), new service.PrinterService.Stub());
        sell(new TicketBet(1, 49, 0, 35, 0));
        assertEquals(1, printedCount("Total:        35 HTG\n"));
        assertEquals(1, printedCount("49               35 \n"));
    }

    @Test
    public void aStakeOverTheLimitShowsWhatMayStillBeStaked() throws Exception {
        // The stake of 1500 exceeds the server's limit of 1000 on this number, so the message
        // gives that limit.
        FicheActivity fiche = open(new TicketBet(1, 91, 0, 1500, 0));
        submit(fiche, 0);
        waitFor(() -> message().startsWith("Miz"));
        assertEquals("Miz Maksimòm ou ka fè sou 91 se 1000", message());
    }

    @Test
    public void aNumberAtItsLimitCannotBeSold() throws Exception {
        // The first sale stakes the whole 1000 limit on 92, so a second sale of even 10 is
        // refused.
        sell(new TicketBet(1, 92, 0, 1000, 0));
        FicheActivity fiche = open(new TicketBet(1, 92, 0, 10, 0));
        submit(fiche, 0);
        waitFor(() -> message().startsWith("Limit"));
        assertEquals("Limit boul 92 la rive, ou paka vann li ankò.", message());
    }

    @Test
    public void aClosedDrawIsRefused() throws Exception {
        FicheActivity fiche = open(new TicketBet(1, 93, 0, 10, 0));
        // Sending draw id 3 gets the closed-draw answer; the saved list stays exactly as it was,
        // in Gson's field order.
        fiche.tirages.get(0).id = 3;
        submit(fiche, 0);
        waitFor(() -> message().equals("Tiraj sa a fèmen."));
        assertEquals("[{\"gameId\":1,\"number\":93,\"gameOption\":0,\"bet\":10,\"promotionId\":0}]", pref("list", "List_key"));
    }

    @Test
    public void aRetrySendsTheSameUidAndAPrintRenewsIt() throws Exception {
        FicheActivity fiche = open(new TicketBet(1, 94, 0, 1200, 0));
        // Draw index 1; the refused 1200 stake still leaves a sale uid stored, which is kept to
        // compare.
        submit(fiche, 1);
        waitFor(() -> message().startsWith("Miz"));
        String uid = pref("uid", "UIDz");
        fiche.tickets.get(0).bet = 100;
        // Both the bet and the screen's total are lowered so the next attempt passes the limit.
        fiche.totalPrice = 100;
        // The ticket is made but save/ticket can't be reached: the retry gets it again, with its free bet.
        ShadowBuild.setManufacturer("Mobiwire");
        // This handler closes each save/ticket request without an answer until it is removed.
        HttpContext unreachable = CentralServer.running.server.createContext("/api/save/ticket", exchange -> exchange.close());
        submit(fiche, 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the end of the failed attempt.
        waitFor(() -> !progress.isShowing());
        CentralServer.running.server.removeContext(unreachable);
        submit(fiche, 1);
        waitFor(() -> fiche.isFinishing());
        // The free bet is printed once, on the retry.
        assertEquals(1, printedCount("77               10 "));
        // The server holds a ticket under the uid stored after the first refusal, so the retries
        // reused it.
        assertTrue(CentralServer.running.ticketsByUid.containsKey(uid));
        // A completed print clears the stored uid.
        assertEquals("", pref("uid", "UIDz"));
        FicheActivity next = open(new TicketBet(1, 94, 0, 1200, 0));
        submit(next, 1);
        // The next sale's refusal stores a fresh uid, different from the first.
        waitFor(() -> !pref("uid", "UIDz").isEmpty());
        assertNotEquals(uid, pref("uid", "UIDz"));
    }

    @Test
    public void anUnreachableServerShowsAnError() throws Exception {
        FicheActivity fiche = open(new TicketBet(1, 95, 0, 10, 0));
        // Stopping the server makes the request fail; the toast then shows code 0.
        CentralServer.running.server.stop(0);
        try {
            submit(fiche, 0);
            waitFor(() -> "Erè 0".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarts the server even when the wait fails, so later tests can reach it.
            CentralServer.running = null;
            CentralServer.start(8089);
        }
    }
}
