/*
 * Prints a full report on the App's shared POS printer. Like the receipt runnable, it loads the
 * logo, reads the grand totals and dates from the report JSON and prints a centered header. It
 * also prints a six-line block for each draw row before the grand totals. Failures from the
 * printer, from the raw logo resource or from JSON parsing end the run without any log or trace,
 * so a report cut off partway gives no sign of the cause.
 */
package app.lotto.background;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.example.lotto.App;
import com.example.lotto.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import exception.PrinterException;
import model.ReportRow;

public class ReportPrintRunnable implements Runnable {
    public final App app;
    public final JSONObject report;

    public ReportPrintRunnable(App app, JSONObject report) {
        this.app = app;
        this.report = report;
    }

    @Override
    public void run(){
        try {
            // openRawResource throws Resources.NotFoundException when the resource id is missing;
            // the catch below ends the run on it.
            app.logoStream = app.getResources().openRawResource(R.raw.imgfich);
            app.logoBitmap = BitmapFactory.decodeStream(app.logoStream);

            // Every report key is read before any printing starts, so a missing key stops the run
            // before paper is used.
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

            // Each Rapports entry becomes one ReportRow holding its six fields as strings; two
            // entries print twelve row lines below.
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
            // This overrides the size 1 set just before, so the app name prints at size 30 and
            // everything after it at 25.
            app.posPrinter.setTextSize(30);
            app.posPrinter.printLine(app.getString(R.string.app_name));
            app.posPrinter.setBold(false);
            app.posPrinter.setTextSize(25);

            app.posPrinter.printLine(app.shopInfo.getName());
            app.posPrinter.printLine(app.shopInfo.getSlogan());
            app.posPrinter.printLine(app.userJson.getString("name"));

            app.posPrinter.printLine("--- Rapò ---");

            app.posPrinter.setAlignment(0);
            app.posPrinter.printLine("Soti : " + sotiDate);
            app.posPrinter.printLine("Pou : " + pouDate + "\n");
            app.posPrinter.printLine("Dat Rapò : " + rapportDate + "\n");

            // Alignment stays left for the row blocks and the grand totals, including the Gran
            // Total heading, which the receipt runnable centers.
            app.posPrinter.setAlignment(0);

            // An empty Rapports array goes straight to the grand totals.
            if (!rows.isEmpty()) {
                for (ReportRow row : rows) {
                    // Row values print exactly as received, with no HTG suffix, while the grand
                    // totals below add one.
                    app.posPrinter.printLine("Tiraj : " + row.getDraw());
                    app.posPrinter.printLine("Tikè : " + row.getTicketCount());
                    app.posPrinter.printLine("Tikè Genyen : " + row.getWinningTicketCount());
                    app.posPrinter.printLine("Total Vant : " + row.getTotalSales());
                    app.posPrinter.printLine("Total Pèt : " + row.getTotalPayout());
                    app.posPrinter.printLine("Balans : " + row.getBalance());
                }
            }

            app.posPrinter.printLine("---- Gran Total ----");
            app.posPrinter.printLine("Total Tikè : " + grandTotal);
            app.posPrinter.printLine("Total Tikè Genyen : " + totalWinningTickets);
            app.posPrinter.printLine("Total Tikè Anile : " + totalCanceledTickets);
            app.posPrinter.printLine("Total Vant : " + totalSales + " HTG");
            app.posPrinter.printLine("Total Pèt : " + totalPayout + " HTG");
            // The balance is sales minus payout: 5000 and 3200 print Balans : 1800 HTG.
            app.posPrinter.printLine("Balans : " + (totalSales - totalPayout) + " HTG");

            app.posPrinter.flush();
            // The feed of 15 lines comes after the flush, so the blank paper follows the last
            // printed line.
            app.posPrinter.feedLines(15);

        } catch (PrinterException pe){
            // failures while printing the report are ignored
        } catch (Resources.NotFoundException re){
            // failures while printing the report are ignored
        } catch (JSONException je){
            // failures while printing the report are ignored
        }
    }
}
