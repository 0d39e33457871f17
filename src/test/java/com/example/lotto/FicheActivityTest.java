/*
 * Checks the bet list screen against bets written straight into preferences: each test saves the
 * same five bets, builds the activity, then drives its list and buttons and reads back what it
 * saved or which screen it started.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import model.TicketBet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FicheActivityTest extends Harness {
    public FicheActivity openFiche() {
        // Saved order is 12, 123, 34, 1234, 12345; the screen puts the two game-1 bets together,
        // so it shows 12, 34, 123, 1234, 12345.
        saveBets(new TicketBet(1, 12, 0, 10, 0), new TicketBet(3, 123, 0, 5, 0), new TicketBet(1, 34, 0, 20, 0),
                new TicketBet(2, 1234, 0, 15, 0), new TicketBet(5, 12345, 2, 30, 0));
        return Robolectric.buildActivity(FicheActivity.class).setup().get();
    }

    @Test
    public void listsTheSavedBetsInTheirGroupsWithTheTotal() {
        FicheActivity fiche = openFiche();
        // The total is the sum of the five stakes: 10 + 5 + 20 + 15 + 30 = 80.
        assertEquals("80 HTG", fiche.totalView.getText().toString());
        int[] numbers = {12, 34, 123, 1234, 12345};
        assertEquals(numbers.length, fiche.ticketList.getAdapter().getCount());
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i], ((TicketBet) fiche.ticketList.getAdapter().getItem(i)).getNumber());
        }
    }

    @Test
    public void aLongPressRemovesThePressedBet() {
        FicheActivity fiche = openFiche();
        // Row 1 shows Bolèt 34, the third saved bet.
        fiche.ticketList.getOnItemLongClickListener().onItemLongClick(fiche.ticketList, null, 1, 1);
        clickPositive();
        String saved = pref("list", "List_key");
        // The trailing comma keeps the match to the whole number 34 in the saved JSON.
        assertEquals(false, saved.contains("\"number\":34,"));
        assertEquals(true, saved.contains("\"number\":123,"));
    }

    @Test
    public void theTrashEmptiesTheListAndOpensTheSaleScreen() {
        FicheActivity fiche = openFiche();
        fiche.trashButton.performClick();
        clickPositive();
        assertEquals("[]", pref("list", "List_key"));
        Intent next = shadowOf(fiche).getNextStartedActivity();
        assertEquals(VenteActivity.class.getName(), next.getComponent().getClassName());
    }
}
