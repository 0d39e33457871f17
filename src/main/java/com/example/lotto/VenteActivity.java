/*
 * Adds Bolèt, Loto 3 and Loto 4 bets to the bet list kept as JSON in the "list" preferences, and
 * shows how many bets it holds and their total stake. The static loadBets and saveBet do a
 * read-append-rewrite of that one list, which the other sale screens reuse. Buttons open the other
 * screens, replay the last ticket through App, and choose a paired Bluetooth printer.
 */
package com.example.lotto;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import model.TicketBet;

/**
 * The sale screen: adds Bolèt, Loto 3 and Loto 4 bets to the list saved under "List_key", and opens
 * the other screens.
 */
public class VenteActivity extends Activity {
    public EditText numberText, optionText, amountText;
    public TextView totalText;
    public Button addButton, ficheButton, mariageButton, lotto5Button, replayButton, rapoButton, resultatButton,
            ticketButton, printerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vente);
        numberText = (EditText) findViewById(R.id.et_number);
        optionText = (EditText) findViewById(R.id.et_option);
        amountText = (EditText) findViewById(R.id.et_amount);
        totalText = (TextView) findViewById(R.id.tv_total);
        addButton = (Button) findViewById(R.id.btn_add);
        ficheButton = (Button) findViewById(R.id.btn_fiche);
        mariageButton = (Button) findViewById(R.id.btn_mariage);
        lotto5Button = (Button) findViewById(R.id.btn_lotto5);
        replayButton = (Button) findViewById(R.id.btn_replay);
        rapoButton = (Button) findViewById(R.id.btn_rapo);
        resultatButton = (Button) findViewById(R.id.btn_resultat);
        ticketButton = (Button) findViewById(R.id.btn_ticket);
        printerButton = (Button) findViewById(R.id.btn_printer);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBet();
            }
        });
        // Each of these buttons only starts its screen. This screen stays underneath, and onResume
        // refreshes the total when it comes back.
        openOnClick(ficheButton, FicheActivity.class);
        openOnClick(mariageButton, MariageActivity.class);
        openOnClick(lotto5Button, Lotto5Activity.class);
        openOnClick(rapoButton, RapoActivity.class);
        openOnClick(resultatButton, ResultatActivity.class);
        openOnClick(ticketButton, TicketActivity.class);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().loadLastTicket();
            }
        });
        printerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePrinter();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showTotal();
    }

    /**
     * Sums the stakes of the saved list, e.g. stakes 10 and 25 show "2 boul - 35 HTG". An empty or
     * missing list shows "0 boul - 0 HTG".
     */
    public void showTotal() {
        int total = 0;
        ArrayList<TicketBet> bets = loadBets(this, new TypeToken<ArrayList<TicketBet>>() {}.getType());
        for (TicketBet bet : bets) {
            total += bet.bet;
        }
        totalText.setText(bets.size() + " boul - " + total + " HTG");
    }

    public void openOnClick(Button button, final Class<?> screen) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VenteActivity.this, screen));
            }
        });
    }

    // The number's digits give the game: 2 Bolèt, 3 Loto 3, 4 Loto 4.
    public void addBet() {
        String number = numberText.getText().toString();
        String option = optionText.getText().toString();
        String amount = amountText.getText().toString();
        // The typed length picks the game id: 2 gives 1, 3 gives 3, 4 gives 4, and any other
        // length gives 0, which is rejected. A leading zero is lost when parsing, so "07" is
        // stored as 7 and shown padded again.
        int game = number.length() == 2 ? 1 : number.length() == 3 ? 3 : number.length() == 4 ? 4 : 0;
        if (game == 0 || amount.isEmpty()) {
            Toast.makeText(this, "Mete yon boul 2, 3 oswa 4 chif ak yon miz.", Toast.LENGTH_SHORT).show();
            return;
        }
        saveBet(this, new TypeToken<ArrayList<TicketBet>>() {}.getType(), new TicketBet(game, Integer.parseInt(number),
                option.isEmpty() ? 0 : Integer.parseInt(option), Integer.parseInt(amount), 0));
        // Only the number is cleared, so the option and stake stay filled for the next bet.
        numberText.setText("");
        showTotal();
    }

    public void choosePrinter() {
        final ArrayList<String> names = new ArrayList<>();
        // Without a Bluetooth adapter the list stays empty, and the dialog shows no devices.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                names.add(device.getName());
            }
        }
        // names is final so the click listener can map the chosen index back to the same device
        // name.
        new AlertDialog.Builder(this).setTitle("Enprimant").setItems(names.toArray(new String[names.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen device's name is saved under "SGL_PRINTER_BLTH" in the
                        // "blthPrinter" preferences.
                        SharedPreferences.Editor editor = getSharedPreferences("blthPrinter", MODE_PRIVATE).edit();
                        editor.putString("SGL_PRINTER_BLTH", names.get(which));
                        editor.apply();
                        Toast.makeText(VenteActivity.this, names.get(which), Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    /**
     * The bets saved under "List_key", read with the list type the calling screen names.
     */
    public static ArrayList<TicketBet> loadBets(Context context, Type type) {
        // With no saved list, the preference is "" and Gson returns null for it. The check below
        // turns that into an empty list, so callers never get null.
        ArrayList<TicketBet> bets = new Gson().fromJson(context.getSharedPreferences("list", Context.MODE_PRIVATE).getString("List_key", ""), type);
        return bets == null ? new ArrayList<TicketBet>() : bets;
    }

    public static void saveBet(Context context, Type type, TicketBet bet) {
        // The whole list is read, extended by one and written back as a single JSON string. apply
        // updates the in-memory preferences at once, so a read right after already sees the new
        // bet.
        ArrayList<TicketBet> bets = loadBets(context, type);
        bets.add(bet);
        SharedPreferences.Editor editor = context.getSharedPreferences("list", Context.MODE_PRIVATE).edit();
        editor.putString("List_key", new Gson().toJson(bets));
        editor.apply();
    }
}
