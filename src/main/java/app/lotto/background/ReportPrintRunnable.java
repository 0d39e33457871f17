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

/**
 * Prints the full report, one block per draw followed by the grand totals, from a server JSON
 * object.
 */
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
            // The logo is read again on every print and stored on the shared App.
            app.logoStream = app.getResources().openRawResource(R.raw.imgfich);
            app.logoBitmap = BitmapFactory.decodeStream(app.logoStream);

            // All fields are read before anything prints, so a missing key throws JSONException
            // and nothing is printed.
            JSONArray rapports = report.getJSONArray("Rapports");
            int grandTotal = report.getInt("Grandtotal");
            int totalWinningTickets = report.getInt("GTotalTicketG");
            int totalCanceledTickets = report.getInt("GTotalTicketCanceled");
            int totalWin = report.getInt("GrandTotalV");
            int totalBet = report.getInt("GrandTotalP");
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

            // Login info is refreshed before printing, because the user name printed below comes
            // from app.userJson.
            App.refreshLoginInfo(app);

            App.getPosPrinter(app).setGrayLevel(7);
            App.getPosPrinter(app).setFontStyle(0);

            App.getPosPrinter(app).setAlignment(1);
            App.getPosPrinter(app).setBold(true);
            // The logo is enlarged by a fixed 80 by 50 pixels, for example a 300x100 image becomes
            // 380x150.
            App.getPosPrinter(app).printBitmap(app.scaleBitmap(app.logoBitmap, app.logoBitmap.getWidth() + 80, app.logoBitmap.getHeight() + 50), true);
            App.getPosPrinter(app).setAlignment(1);

            App.getPosPrinter(app).feedLines(1);
            // The size 1 is overwritten at once by 30.
            App.getPosPrinter(app).setTextSize(1);
            App.getPosPrinter(app).setTextSize(30);
            App.getPosPrinter(app).printLine(app.getString(R.string.app_name));
            App.getPosPrinter(app).setBold(false);
            App.getPosPrinter(app).setTextSize(25);

            App.getPosPrinter(app).printLine(app.shopInfo.getName());
            App.getPosPrinter(app).printLine(app.shopInfo.getSlogan());
            App.getPosPrinter(app).printLine(app.userJson.getString("name"));

            App.getPosPrinter(app).printLine("--- Rapò ---");

            App.getPosPrinter(app).setAlignment(0);
            App.getPosPrinter(app).printLine("Soti : " + sotiDate);
            App.getPosPrinter(app).printLine("Pou : " + pouDate + "\n");
            App.getPosPrinter(app).printLine("Dat Rapò : " + rapportDate + "\n");

            App.getPosPrinter(app).setAlignment(0);

            // When the list is empty, no per-draw blocks print and only the grand totals follow.
            if (!rows.isEmpty()) {
                for (ReportRow row : rows) {
                    App.getPosPrinter(app).printLine("Tiraj : " + row.getDraw());
                    App.getPosPrinter(app).printLine("Tikè : " + row.getTicketCount());
                    App.getPosPrinter(app).printLine("Tikè Genyen : " + row.getWinningTicketCount());
                    App.getPosPrinter(app).printLine("Total Vant : " + row.getTotalSales());
                    App.getPosPrinter(app).printLine("Total Pèt : " + row.getTotalPayout());
                    App.getPosPrinter(app).printLine("Balans : " + row.getBalance());
                }
            }

            App.getPosPrinter(app).printLine("---- Gran Total ----");
            App.getPosPrinter(app).printLine("Total Tikè : " + grandTotal);
            App.getPosPrinter(app).printLine("Total Tikè Genyen : " + totalWinningTickets);
            App.getPosPrinter(app).printLine("Total Tikè Anile : " + totalCanceledTickets);
            App.getPosPrinter(app).printLine("Total Vant : " + totalWin + " HTG");
            App.getPosPrinter(app).printLine("Total Pèt : " + totalBet + " HTG");
            // The balance is worked out on the device, for example sales of 5000 and payouts of
            // 3200 give 1800 HTG.
            App.getPosPrinter(app).printLine("Balans : " + (totalWin - totalBet) + " HTG");

            App.getPosPrinter(app).flush();
            // The 15 blank lines push the last line past the tear bar.
            App.getPosPrinter(app).feedLines(15);

        } catch (PrinterException pe){
            // failures while printing the report are ignored
        } catch (Resources.NotFoundException re){
            // failures while printing the report are ignored
        } catch (JSONException je){
            // failures while printing the report are ignored
        }
    }
}
