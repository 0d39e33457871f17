/*
 * Fetches a bank's report between two chosen dates and prints it, in full or brief form, on
 * whichever printer the device has. Both date buttons start on today, and their text is what the
 * search request sends. The parsed report is kept in reportJson, which printing requires. Printing
 * is chosen by manufacturer and model: the SUNMI printer, the iPOS group with its background
 * printer threads, or otherwise a raw or Bluetooth print through App.
 */
package com.example.lotto;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.RapoAdapter;
import app.lotto.background.PrinterResetRunnable;
import app.lotto.background.PrinterStopRunnable;
import app.lotto.background.RapoEndDateListener;
import app.lotto.background.RapoLoadCallback;
import app.lotto.background.RapoStartDateListener;
import app.lotto.background.ReceiptPrintRunnable;
import app.lotto.background.ReportPrintRunnable;
import model.ReportRow;

/**
 * The bank's report between two dates, and its full or brief print on the device's printer.
 */
public class RapoActivity extends Activity {
    public Button dateDebutButton, dateFinButton, searchButton, printButton, printBriefButton;
    public TextView totalTicketText, totalWinningTicketText, totalCanceledTicketText, totalSalesText, totalPayoutText,
            totalBalanceText;
    public ListView rapportList;
    public RapoAdapter rapportAdapter;
    public JSONObject reportJson;
    public JSONArray rapportsArray;
    public int totalWinningTickets, totalCanceledTickets, totalTickets, totalSales, totalPayout;
    public String sotiDate, pouDate, rapportDate;
    public ReportRow currentRow;
    public ArrayList<ReportRow> rows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapo);
        dateDebutButton = (Button) findViewById(R.id.btn_date_debut);
        dateFinButton = (Button) findViewById(R.id.btn_date_fin);
        searchButton = (Button) findViewById(R.id.btn_search);
        printButton = (Button) findViewById(R.id.btn_print);
        printBriefButton = (Button) findViewById(R.id.btn_print_brief);
        totalTicketText = (TextView) findViewById(R.id.tv_total_ticket);
        totalWinningTicketText = (TextView) findViewById(R.id.tv_total_gagnant);
        totalCanceledTicketText = (TextView) findViewById(R.id.tv_total_anile);
        totalSalesText = (TextView) findViewById(R.id.tv_total_vant);
        totalPayoutText = (TextView) findViewById(R.id.tv_total_pet);
        totalBalanceText = (TextView) findViewById(R.id.tv_balans);

        // year, month and day are captured once, so both date pickers always open on the day this
        // screen was created, not on the date a button now shows.
        final Calendar today = Calendar.getInstance();
        final int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH), day = today.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added for the displayed text. The pickers below
        // take the raw 0-based month, which is what DatePickerDialog expects.
        dateDebutButton.setText(formatDate(day, month + 1, year));
        dateFinButton.setText(formatDate(day, month + 1, year));
        dateDebutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(RapoActivity.this, new RapoStartDateListener(RapoActivity.this), year, month, day).show();
            }
        });
        dateFinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(RapoActivity.this, new RapoEndDateListener(RapoActivity.this), year, month, day).show();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReport();
            }
        });
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printReport(false);
            }
        });
        printBriefButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printReport(true);
            }
        });
    }

    /**
     * Gives a zero-padded year-month-day string, e.g. day 5 and month 3 give "YYYY-03-05" with the
     * four-digit year first. This is the form sent to the server.
     */
    public String formatDate(int day, int month, int year) {
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    /**
     * Fails early with a "log in first" toast when the saved login cannot be read or has no bank
     * id, so no request is sent without a bank.
     */
    public void loadReport() {
        String bankId;
        try {
            App.getInstance().loadLoginInfo();
            bankId = App.getInstance().bank.getString("id");
        } catch (JSONException e) {
            Toast.makeText(this, "Konekte anvan.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The non-cancelable wait dialog is handed to RapoLoadCallback together with this
        // activity, and that callback handles the response.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Tanpri Tann...");
        dialog.setCancelable(false);
        dialog.show();
        // The two dates are taken from the button labels as they read now, so the range is
        // whatever the date listeners last wrote there.
        String url = getString(R.string.api_server) + "rapport?bank_id=" + bankId + "&date_debut=" + dateDebutButton.getText()
                + "&date_fin=" + dateFinButton.getText();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new RapoLoadCallback(this, dialog));
    }

    // Fiche's alps / TPS / POSC-OS01 group: the POS SDK printer, and the iPOS service where App binds it (alps).
    public static boolean isIposDevice() {
        // The manufacturer is compared ignoring case, and the model is upper-cased first, so
        // "tps390" matches "TPS390".
        return Build.MANUFACTURER.equalsIgnoreCase("alps") || Build.MANUFACTURER.equalsIgnoreCase("unknow")
                || Arrays.asList("ALPS POSH5-OS01", "ALPSLL 5501L", "TPS320", "TPS390", "TPS520", "TPS570", "TPS900",
                "TPS900B", "POSC-OS01").contains(Build.MODEL.toUpperCase());
    }

    public void printReport(boolean brief) {
        // reportJson is null until a search has loaded a report, so printing is refused before the
        // first search.
        if (reportJson == null) {
            Toast.makeText(this, "Chèche rapò a anvan.", Toast.LENGTH_SHORT).show();
            return;
        }
        App app = App.getInstance();
        // The SUNMI check is case-sensitive, unlike the iPOS checks, and it is tested first, so a
        // SUNMI device never takes the iPOS path.
        if (Build.MANUFACTURER.equals("SUNMI")) {
            if (brief) {
                app.printReportSunmiBrief(reportJson);
            } else {
                app.printReportSunmi(reportJson);
            }
        } else if (isIposDevice()) {
            // Only alps devices also get App's direct iPOS print. Every device in the group, alps
            // included, then starts the printer reset and the report or receipt print on separate
            // threads.
            if (Build.MANUFACTURER.equalsIgnoreCase("alps") && brief) {
                app.printReportIposBrief(reportJson);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("alps")) {
                app.printReportIpos(reportJson);
            }
            new Thread(new PrinterResetRunnable(app)).start();
            new Thread(brief ? new ReceiptPrintRunnable(app, reportJson) : new ReportPrintRunnable(app, reportJson)).start();
        } else if (brief) {
            app.printReportRaw(reportJson);
        } else {
            app.printReportBluetooth(reportJson);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the screen stops, iPOS devices stop the printer on a background thread, so the
        // printer is not left held by this screen.
        if (isIposDevice()) {
            new Thread(new PrinterStopRunnable(App.getInstance())).start();
        }
    }
}
