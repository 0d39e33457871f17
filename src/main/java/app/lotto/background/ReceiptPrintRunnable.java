/*
 * Prints a report summary on the App's shared POS printer from a report JSON object. It loads the
 * logo, reads the grand totals and dates, then sends a header with logo, app, shop and user name,
 * the date range and the grand totals, followed by a flush and a paper feed. A PrinterException or
 * JSONException stops the run at the failing step and only prints its trace, so a receipt can come
 * out cut off partway.
 */
package app.lotto.background;

import android.graphics.BitmapFactory;

import com.example.lotto.App;
import com.example.lotto.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import exception.PrinterException;
import model.ReportRow;

public class ReceiptPrintRunnable implements Runnable {
    public final App app;
    public final JSONObject report;

    public ReceiptPrintRunnable(App app, JSONObject report) {
        this.app = app;
        this.report = report;
    }

    @Override
    public void run(){
        try {
            // The decoded logo is kept on App.logoBitmap; printBitmap scales it below.
            app.logoStream = app.getResources().openRawResource(R.raw.imgfich);
            app.logoBitmap = BitmapFactory.decodeStream(app.logoStream);

            // All report keys are read before the first printer call, so a missing report key
            // stops the run before any paper is used.
            JSONArray rapports = report.getJSONArray("Rapports");
            int grandTotal = report.getInt("Grandtotal");
            int totalWinningTickets = report.getInt("GTotalTicketG");
            int totalCanceledTickets = report.getInt("GTotalTicketCanceled");
            int totalSales = report.getInt("GrandTotalV");
            int totalPayout = report.getInt("GrandTotalP");
            String sotiDate = report.getString("DateDebut");
            String pouDate = report.getString("DateFin");
            String rapportDate = report.getString("DateRapport");

            ArrayList<ReportRow> rows = new ArrayList<>();

            for (int i = 0; i < rapports.length(); i++){
                JSONObject row = rapports.getJSONObject(i);

                ReportRow currentRow = new ReportRow(
                        row.getString("tirage"),
                        row.getString("nbr_ticket"),
                        row.getString("nbr_tck_gagnant"),
                        row.getString("total_v"),
                        row.getString("total_p"),
                        row.getString("balans")
                );
                rows.add(currentRow);
            }

            // Called before the header lines that read app.shopInfo and app.userJson.
            app.loadLoginInfo();

            app.posPrinter.setGrayLevel(7);
            app.posPrinter.setFontStyle(0);

            app.posPrinter.setAlignment(1);
            app.posPrinter.setBold(true);
            // The logo is enlarged by a fixed 80 pixels in width and 50 in height, so a 300x100
            // bitmap prints at 380x150.
            app.posPrinter.printBitmap(app.scaleBitmap(app.logoBitmap, app.logoBitmap.getWidth() + 80, app.logoBitmap.getHeight() + 50), true);
            app.posPrinter.setAlignment(1);

            app.posPrinter.feedLines(1);
            app.posPrinter.setTextSize(1);
            // This overrides the size 1 set just before, so the app name prints at size 30 and the
            // lines after it at 25.
            app.posPrinter.setTextSize(30);
            app.posPrinter.printLine(app.getString(R.string.app_name));
            app.posPrinter.setBold(false);
            app.posPrinter.setTextSize(25);

            app.posPrinter.printLine(app.shopInfo.name);
            app.posPrinter.printLine(app.shopInfo.slogan);
            // A userJson without a name key throws here, after the logo and header have already
            // printed.
            app.posPrinter.printLine(app.userJson.getString("name"));

            app.posPrinter.printLine("--- Rapò ---");

            app.posPrinter.setAlignment(0);
            app.posPrinter.printLine("Soti : " + sotiDate);
            // The trailing \n adds a blank line after the end date, and the next line does the
            // same after the report date.
            app.posPrinter.printLine("Pou : " + pouDate + "\n");
            app.posPrinter.printLine("Dat Rapò : " + rapportDate + "\n");

            app.posPrinter.setAlignment(1);
            app.posPrinter.printLine("---- Gran Total ----");

            app.posPrinter.setAlignment(0);
            app.posPrinter.printLine("Total Tikè : " + grandTotal);
            app.posPrinter.printLine("Total Tikè Genyen : " + totalWinningTickets);
            app.posPrinter.printLine("Total Tikè Anile : " + totalCanceledTickets);
            app.posPrinter.printLine("Total Vant : " + totalSales + " HTG");
            app.posPrinter.printLine("Total Pèt : " + totalPayout + " HTG");
            // The balance is computed here rather than read: sales 5000 and payout 3200 print 1800
            // HTG.
            app.posPrinter.printLine("Gran Balans : " + (totalSales - totalPayout) + " HTG");

            app.posPrinter.flush();

            app.posPrinter.feedLines(15);

        } catch (PrinterException pe){
            pe.printStackTrace();
        } catch (JSONException je){
            je.printStackTrace();
        }
    }
}
