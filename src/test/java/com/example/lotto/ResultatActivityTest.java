/*
 * Opens the results screen and checks that the first of three rows shows date and abbreviation
 * together, with the drawn numbers below.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ResultatActivityTest extends Harness {
    @Test
    public void listsEachDrawsDateAbbreviationAndNumbers() throws Exception {
        ResultatActivity results = Robolectric.buildActivity(ResultatActivity.class).setup().get();
        // The list is checked for null first, since it may not be set yet when polling begins.
        waitFor(() -> results.resultList != null && results.resultList.getAdapter().getCount() == 3);
        View row = results.resultList.getAdapter().getView(0, null, results.resultList);
        assertEquals("2026-12-12  NYM", ((TextView) row.findViewById(R.id.row_draw)).getText().toString());
        assertEquals("123 45 67", ((TextView) row.findViewById(R.id.row_figures)).getText().toString());
    }
}
