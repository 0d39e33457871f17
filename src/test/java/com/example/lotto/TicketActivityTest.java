/*
 * Drives TicketActivity in Robolectric against the CentralServer that runs in this process: each
 * test first sells a ticket through SaleTest.sell, then looks its number up on a fresh
 * TicketActivity and asserts the number, amount and status the screen shows and whether its pay
 * button is visible. CentralServer.running is shared by all tests, so the tickets sold accumulate
 * in one store. The last test stops that server and starts a new one before it ends.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import central.CentralServer;

import java.util.ArrayList;

import model.TicketBet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TicketActivityTest extends Harness {
    /** Sells the bets for NYM (drawn 123 45 67) and gives the ticket's number. */
    public static String sold(TicketBet... bets) throws Exception {
        SaleTest.sell(bets);
        // tickets is a LinkedHashMap kept in insertion order, so its last key is the newest ticket
        // the server stored, which is the one the sale just made.
        return new ArrayList<>(CentralServer.running.tickets.keySet()).get(CentralServer.running.tickets.size() - 1);
    }

    public static TicketActivity check(String number) throws Exception {
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class).setup().get();
        ticket.ticketNumberField.setText(number);
        ticket.checkButton.performClick();
        // The lookup answers asynchronously, so this waits for either the ticket's JSON or the
        // server's not-available message before the caller asserts anything.
        waitFor(() -> ticket.ticketJson != null || SaleTest.message().equals("Fich pa disponib"));
        return ticket;
    }

    public static int paycheck(CentralServer server, String number) {
        // This stays 0 until the server accepts a pay/ticket call for the ticket, which sets it to
        // 1.
        return server.tickets.get(number).get("paycheck").getAsInt();
    }

    @Test
    public void aPayableWinnerShowsItsAmountAndIsPaidOnce() throws Exception {
        // Bolèt 45 is NYM's second lot: 10 x 20.
        String number = sold(new TicketBet(1, 45, 0, 10, 0));
        TicketActivity ticket = check(number);
        assertEquals(number, ticket.ticketNumberText.getText().toString());
        assertEquals("200 HTG", ticket.winAmountText.getText().toString());
        assertEquals("------ GEN Pou PEYE ------", ticket.statusText.getText().toString());
        assertEquals(View.VISIBLE, ticket.payButton.getVisibility());

        ticket.payButton.performClick();
        waitFor(() -> SaleTest.message().equals("Tike peye avek sikse"));
        clickPositive();
        assertTrue(ticket.isFinishing());
        // A second lookup on a new activity reads the server's paycheck, now 1, so the status
        // changes to the already-paid text.
        assertEquals("------ GEN PEYE DEJA ------", check(number).statusText.getText().toString());
    }

    @Test
    public void aLoserShowsNothingWon() throws Exception {
        // 10 matches none of NYM's three lots (23, 45, 67), so the winnings are 0 and no pay
        // button is shown.
        TicketActivity ticket = check(sold(new TicketBet(1, 10, 0, 10, 0)));
        assertEquals("------ GEN ------", ticket.statusText.getText().toString());
        assertEquals("0 HTG", ticket.winAmountText.getText().toString());
        assertEquals(View.GONE, ticket.payButton.getVisibility());
    }

    @Test
    public void anotherBanksTicketLeavesTheStatusAsItWas() throws Exception {
        String number = sold(new TicketBet(1, 45, 0, 5, 0));
        // This user's bank differs from the bank that sold the ticket, and the wait makes sure the
        // new bank is stored before the lookup.
        login("mari", "5678");
        waitFor(() -> pref("login", "Bank").contains("Bank Okap"));
        TicketActivity ticket = check(number);
        assertEquals("", ticket.statusText.getText().toString());
        assertEquals(View.GONE, ticket.payButton.getVisibility());
    }

    @Test
    public void anUnknownNumberIsNotAvailable() throws Exception {
        loggedIn();
        check("999999");
        assertEquals("Fich pa disponib", SaleTest.message());
    }

    @Test
    public void aRefusedOrFailedPaymentSaysSoAndLeavesTheTicketUnpaid() throws Exception {
        // Bolèt 11 matches no lot, so the server refuses the payment with 422 and leaves paycheck
        // at 0.
        String loser = sold(new TicketBet(1, 11, 0, 10, 0));
        TicketActivity refused = check(loser);
        refused.payButton.performClick();
        waitFor(() -> SaleTest.message().equals("Peye tike sa pa posib"));
        assertEquals(0, paycheck(CentralServer.running, loser));

        // Loto 3 on 123 equals NYM's full lotto3, so the ticket wins 1 x 500 and would be payable,
        // which makes the failure below come from the connection alone.
        String winner = sold(new TicketBet(3, 123, 0, 1, 0));
        TicketActivity failed = check(winner);
        CentralServer server = CentralServer.running;
        // Stopping the listener leaves the object and its ticket map in place, so paycheck can
        // still be read from it afterwards.
        server.server.stop(0);
        try {
            failed.payButton.performClick();
            waitFor(() -> SaleTest.message().equals("Peye tike sa pa posib"));
            assertEquals(0, paycheck(server, winner));
        } finally {
            // Clearing running makes start build a new server on 8089 for later tests, which
            // reloads data.json and starts with no tickets.
            CentralServer.running = null;
            CentralServer.start(8089);
        }
    }
}
