/*
 * Drives the sale screens in Robolectric (VenteActivity, MariageActivity, Lotto5Activity,
 * FicheActivity) and checks what they leave behind: the bets list stored as JSON in the preference
 * "list" under "List_key", the toasts, the total line, the chosen printer and the activities the
 * buttons start. The bets list lives in preferences and not in one activity, so bets added through
 * several screens, or through several activities built one after another in the same test, all
 * land in one list.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import model.TicketBet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

public class VenteActivityTest extends Harness {
    /**
     * Each call builds a new activity, yet the bets it adds join the earlier ones, because the
     * list is kept in preferences.
     */
    public static VenteActivity sale(String number, String option, String amount) {
        VenteActivity sale = Robolectric.buildActivity(VenteActivity.class).setup().get();
        sale.numberText.setText(number);
        sale.optionText.setText(option);
        sale.amountText.setText(amount);
        sale.addButton.performClick();
        return sale;
    }

    @Test
    public void theNumbersDigitsGiveTheGame() {
        sale("07", "", "10");
        sale("123", "", "5");
        VenteActivity sale = sale("4567", "2", "20");
        // The digit count picks the game: two digits give game 1, three give 3 and four give 4,
        // and "07" is stored as the number 7.
        assertEquals("[{\"gameId\":1,\"number\":7,\"gameOption\":0,\"bet\":10,\"promotionId\":0},"
                + "{\"gameId\":3,\"number\":123,\"gameOption\":0,\"bet\":5,\"promotionId\":0},"
                + "{\"gameId\":4,\"number\":4567,\"gameOption\":2,\"bet\":20,\"promotionId\":0}]", pref("list", "List_key"));
        // Three bets with stakes of 10 + 5 + 20 make 35 HTG.
        assertEquals("3 boul - 35 HTG", sale.totalText.getText().toString());
    }

    @Test
    public void aWrongLengthOrNoAmountAddsNothing() {
        // Five digits is not an allowed length, so nothing is added and a toast explains which
        // inputs are accepted.
        sale("12345", "", "10");
        assertEquals("Mete yon boul 2, 3 oswa 4 chif ak yon miz.", ShadowToast.getTextOfLatestToast());
        // An empty amount is refused in the same way, which makes two toasts, and the total stays
        // at zero bets and 0 HTG.
        VenteActivity sale = sale("12", "", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("0 boul - 0 HTG", sale.totalText.getText().toString());
    }

    @Test
    public void aMarriageJoinsItsTwoNumbers() {
        MariageActivity mariage = Robolectric.buildActivity(MariageActivity.class).setup().get();
        mariage.firstText.setText("05");
        mariage.secondText.setText("12");
        mariage.amountText.setText("25");
        mariage.addButton.performClick();
        // The two fields are joined as "0512", stored under game 2 as the number 512, and the
        // screen finishes once the bet is added.
        assertEquals("[{\"gameId\":2,\"number\":512,\"gameOption\":0,\"bet\":25,\"promotionId\":0}]", pref("list", "List_key"));
        assertEquals(true, mariage.isFinishing());
    }

    @Test
    public void aLoto5BetKeepsItsOption() {
        // A saved bet is put in first to show that the Loto 5 bet is appended after it and does
        // not replace it.
        saveBets(new TicketBet(1, 12, 0, 10, 0));
        Lotto5Activity lotto5 = Robolectric.buildActivity(Lotto5Activity.class).setup().get();
        lotto5.numberText.setText("54321");
        lotto5.optionText.setText("3");
        lotto5.amountText.setText("15");
        // The five-digit number goes to game 5 and keeps option 3, unlike a plain sale, where five
        // digits are rejected.
        lotto5.addButton.performClick();
        assertEquals("[{\"gameId\":1,\"number\":12,\"gameOption\":0,\"bet\":10,\"promotionId\":0},"
                + "{\"gameId\":5,\"number\":54321,\"gameOption\":3,\"bet\":15,\"promotionId\":0}]", pref("list", "List_key"));
    }

    @Test
    public void theReplayBringsBackTheLastTicket() {
        FicheActivity fiche = Robolectric.buildActivity(FicheActivity.class).setup().get();
        fiche.lastTicket = new ArrayList<>(Arrays.asList(new TicketBet(1, 44, 0, 50, 0)));
        // The stored last ticket is what the replay button reads on a later VenteActivity.
        fiche.saveLastTicket();
        VenteActivity sale = Robolectric.buildActivity(VenteActivity.class).setup().get();
        sale.replayButton.performClick();
        assertEquals("[{\"gameId\":1,\"number\":44,\"gameOption\":0,\"bet\":50,\"promotionId\":0}]", pref("list", "List_key"));
        // The replay copies the last ticket into the bets list and starts VenteActivity again
        // through the application context, so the started intent is read from the application's
        // shadow.
        assertEquals(VenteActivity.class.getName(),
                shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePrinterChosenAmongTheBondedDevicesIsWhereAppReadsIt() {
        // Without BLUETOOTH_CONNECT the bonded devices could not be listed, and the dialog would
        // have no printer to offer.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("MPT-II");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(printer)));
        VenteActivity sale = Robolectric.buildActivity(VenteActivity.class).setup().get();
        sale.printerButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Reloading makes App read the name the dialog stored, so the assertion checks storage and
        // not a value held only in memory.
        App.getInstance().loadPrinterName();
        assertEquals("MPT-II", App.getInstance().printerName);
    }

    @Test
    public void theButtonsOpenTheOtherScreens() {
        VenteActivity sale = Robolectric.buildActivity(VenteActivity.class).setup().get();
        // The two arrays are paired by index, so each button must sit at the same position as the
        // screen it opens.
        Button[] buttons = {sale.ficheButton, sale.mariageButton, sale.lotto5Button, sale.rapoButton, sale.resultatButton, sale.ticketButton};
        Class<?>[] screens = {FicheActivity.class, MariageActivity.class, Lotto5Activity.class, RapoActivity.class,
                ResultatActivity.class, TicketActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
