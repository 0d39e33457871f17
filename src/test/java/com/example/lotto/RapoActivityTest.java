/*
 * Checks the report screen: report() logs in, empties the server, sells one ticket on each of two
 * draws, picks 2026-12-12 to 2026-12-13 and searches; tests then read totals and rows, narrow the
 * dates, or print on stubs chosen by manufacturer. printedCount reads the PRINTER log, which keeps
 * growing during a test, so later counts include earlier prints.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import app.lotto.background.PrinterServiceConnection;

import com.iposprinter.iposprinterservice.IPosPrinterService;

import model.ReportRow;
import model.TicketBet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class RapoActivityTest extends Harness {
    /**
     * The month is zero-based, as the date picker takes it: (2026, 11, 12) selects 2026-12-12, and
     * (2027, 0, 5) shows as 2027-01-05.
     */
    public static void pick(Button dateButton, int year, int month, int day) {
        dateButton.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sells two tickets on a server that holds no others, then opens the report for the two draws' dates. */
    public static RapoActivity report() throws Exception {
        loggedIn();
        // Restarting after the login keeps the stored login but drops tickets sold by earlier
        // tests, so the totals hold only these two sales.
        restartServer();
        // NYM drew 123 45 67: Bolèt 45 wins 10 x 20 and Loto 3 123 wins 2 x 500.
        SaleTest.sold(0, new TicketBet(1, 45, 0, 10, 0), new TicketBet(3, 123, 0, 2, 0));
        // Draw index 1 is FLS; Bolèt 11 for 30 wins nothing, so this ticket adds to sales only.
        SaleTest.sold(1, new TicketBet(1, 11, 0, 30, 0));
        RapoActivity rapo = Robolectric.buildActivity(RapoActivity.class).setup().get();
        pick(rapo.dateDebutButton, 2026, 11, 12);
        pick(rapo.dateFinButton, 2026, 11, 13);
        rapo.searchButton.performClick();
        waitFor(() -> rapo.rows.size() == 2);
        return rapo;
    }

    @Test
    public void theDatePickersShowTheDateThroughFormatDate() {
        RapoActivity rapo = Robolectric.buildActivity(RapoActivity.class).setup().get();
        pick(rapo.dateFinButton, 2027, 0, 5);
        assertEquals("2027-01-05", rapo.dateFinButton.getText().toString());
    }

    @Test
    public void aReportShowsItsTotalsAndOneRowPerDrawAndASecondSearchOnlyItsOwn() throws Exception {
        RapoActivity rapo = report();
        // Worked totals: sales 10 + 2 + 30 = 42, payout 10 × 20 + 2 × 500 = 1200, balance 42 −
        // 1200 = −1158; only the NYM ticket wins.
        assertEquals("2", rapo.totalTicketText.getText().toString());
        assertEquals("1", rapo.totalWinningTicketText.getText().toString());
        assertEquals("0", rapo.totalCanceledTicketText.getText().toString());
        assertEquals("42", rapo.totalSalesText.getText().toString());
        assertEquals("1200", rapo.totalPayoutText.getText().toString());
        assertEquals("-1158", rapo.totalBalanceText.getText().toString());
        ReportRow row = (ReportRow) rapo.rapportList.getAdapter().getItem(0);
        // The NYM row alone: sales 10 + 2 = 12 and balance 12 − 1200 = −1188.
        assertEquals("NYM 1 1 12 1200 -1188", row.getDraw() + " " + row.getTicketCount() + " " + row.getWinningTicketCount()
                + " " + row.getTotalSales() + " " + row.getTotalPayout() + " " + row.getBalance());

        // Ending the range on 2026-12-12 leaves only the NYM sale.
        pick(rapo.dateFinButton, 2026, 11, 12);
        rapo.searchButton.performClick();
        waitFor(() -> rapo.totalTicketText.getText().toString().equals("1"));
        assertEquals(1, rapo.rapportList.getAdapter().getCount());
    }

    @Test
    public void theFullPrintHasTheRowsAndTheBriefOneOnlyTheTotals() throws Exception {
        ShadowBuild.setManufacturer("SUNMI");
        SaleTest.bind(App.getInstance().sunmiConnection, new IWoyouService.Stub());
        RapoActivity rapo = Robolectric.buildActivity(RapoActivity.class).setup().get();
        rapo.printButton.performClick();
        // Printing before any search only shows this toast; the later counts of 1 show nothing was
        // logged.
        assertEquals("Chèche rapò a anvan.", ShadowToast.getTextOfLatestToast());
        rapo = report();
        rapo.printButton.performClick();
        assertEquals(1, SaleTest.printedCount("Tiraj : NYM"));
        assertEquals(1, SaleTest.printedCount("Tiraj : FLS"));
        assertEquals(1, SaleTest.printedCount("Balans : -1158 HTG"));
        // The brief print adds a second balance line but no draw line, so the NYM count stays 1.
        rapo.printBriefButton.performClick();
        assertEquals(1, SaleTest.printedCount("Tiraj : NYM"));
        assertEquals(2, SaleTest.printedCount("Balans : -1158 HTG"));
    }

    @Test
    public void anAlpsDevicePrintsTheReportOnTheIposServiceAndThePosPrinter() throws Exception {
        ShadowBuild.setManufacturer("alps");
        SaleTest.bind(App.getInstance().iposConnection, new IPosPrinterService.Stub());
        // Both services are bound, so the full print logs each line twice.
        SaleTest.bind(new PrinterServiceConnection(App.getInstance()), new service.PrinterService.Stub());
        RapoActivity rapo = report();
        rapo.printButton.performClick();
        waitFor(() -> SaleTest.printedCount("Tiraj : NYM") == 2 && SaleTest.printedCount("Balans : -1158 HTG") == 2);
        rapo.printBriefButton.performClick();
        // The brief print adds the grand balance once and one more balance line, making three.
        waitFor(() -> SaleTest.printedCount("Gran Balans : -1158 HTG") == 1 && SaleTest.printedCount("Balans : -1158 HTG") == 3);
        assertEquals(2, SaleTest.printedCount("Tiraj : NYM"));
    }

    @Test
    public void anIposGroupDeviceNotMadeByAlpsPrintsTheReportOnThePosPrinter() throws Exception {
        RapoActivity rapo = report();
        // The manufacturer changes only after the report is loaded, so it affects the print alone;
        // one copy is logged and the screen stays open.
        ShadowBuild.setManufacturer("unknow");
        rapo.printButton.performClick();
        waitFor(() -> SaleTest.printedCount("Tiraj : NYM") == 1 && SaleTest.printedCount("Balans : -1158 HTG") == 1);
        assertFalse(rapo.isFinishing());
    }
}
