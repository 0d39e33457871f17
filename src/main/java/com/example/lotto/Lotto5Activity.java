/*
 * Reads a 5-digit number, an optional option and a stake, appends them to the shared bet list as a
 * game-5 bet, and closes. The list is read and rewritten through VenteActivity.saveBet, using the
 * list type from Lotto5ListLoader.
 */
package com.example.lotto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.lotto.background.Lotto5ListLoader;
import model.TicketBet;

/**
 * Adds a 5-digit Loto 5 bet (game 5) with its option to the saved list.
 */
public class Lotto5Activity extends Activity {
    public EditText numberText, optionText, amountText;
    public Button addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lotto5);
        numberText = (EditText) findViewById(R.id.et_number);
        optionText = (EditText) findViewById(R.id.et_option);
        amountText = (EditText) findViewById(R.id.et_amount);
        addButton = (Button) findViewById(R.id.btn_add);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberText.getText().toString();
                String option = optionText.getText().toString();
                String amount = amountText.getText().toString();
                // Length is checked on the text, not on the parsed value, so "01234" passes. It is
                // stored as 1234, and TicketAdapter pads it back to "01234". A blank option is
                // allowed, but a blank stake is not.
                if (number.length() != 5 || amount.isEmpty()) {
                    Toast.makeText(Lotto5Activity.this, "Mete yon boul 5 chif ak yon miz.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A blank option is stored as 0. The last constructor argument is always 0 for
                // bets added here.
                VenteActivity.saveBet(Lotto5Activity.this, new Lotto5ListLoader(Lotto5Activity.this).getType(),
                        new TicketBet(5, Integer.parseInt(number), option.isEmpty() ? 0 : Integer.parseInt(option),
                                Integer.parseInt(amount), 0));
                // finish returns to the opener. When that is VenteActivity, its onResume recounts
                // the total, so the new bet shows at once.
                finish();
            }
        });
    }
}
