/*
 * Reads two 2-digit numbers and a stake and appends them to the shared bet list as one game-2 bet.
 * The pair is packed into a single number, and the screen closes afterwards.
 */
package com.example.lotto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.lotto.background.MariageListLoader;
import model.TicketBet;

/**
 * Adds a marriage of two 2-digit numbers (game 2) to the saved list.
 */
public class MariageActivity extends Activity {
    public EditText firstText, secondText, amountText;
    public Button addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mariage);
        firstText = (EditText) findViewById(R.id.et_first);
        secondText = (EditText) findViewById(R.id.et_second);
        amountText = (EditText) findViewById(R.id.et_amount);
        addButton = (Button) findViewById(R.id.btn_add);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String first = firstText.getText().toString();
                String second = secondText.getText().toString();
                String amount = amountText.getText().toString();
                // Each part must be exactly two characters, so single digits must be typed with a
                // leading zero, e.g. "05". Without that fixed width, the packing below could not
                // be split back into two numbers.
                if (first.length() != 2 || second.length() != 2 || amount.isEmpty()) {
                    Toast.makeText(MariageActivity.this, "Mete de boul 2 chif ak yon miz.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The pair is stored as first * 100 + second, so "12" and "05" become 1205, and
                // "03" and "40" become 340. The option is always 0 for this game.
                VenteActivity.saveBet(MariageActivity.this, new MariageListLoader(MariageActivity.this).getType(),
                        new TicketBet(2, Integer.parseInt(first) * 100 + Integer.parseInt(second), 0, Integer.parseInt(amount), 0));
                finish();
            }
        });
    }
}
