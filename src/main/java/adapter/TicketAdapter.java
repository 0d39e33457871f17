/*
 * Shows each TicketBet as one row with its game name, its number zero-padded to that game's width,
 * its option and its stake in HTG, using the game id as an index into two parallel tables.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.lotto.R;

import java.util.ArrayList;

import model.TicketBet;

/**
 * Lists the fiche's bets: game, number, option and stake.
 */
public class TicketAdapter extends ArrayAdapter<TicketBet> {
    /**
     * GAMES and DIGITS are indexed by the same game id, so entry i of GAMES names the game whose
     * numbers DIGITS[i] pads; index 0 is the fallback for unknown ids.
     */
    public static final String[] GAMES = {"", "Bolèt", "Mariyaj", "Loto 3", "Loto 4", "Loto 5"};
    /**
     * Mariyaj has 4 digits because MariageActivity stores its two 2-digit numbers as first * 100 +
     * second, so 3 and 40 become 340 and print as "0340".
     */
    public static final int[] DIGITS = {1, 2, 4, 3, 4, 5};

    public TicketAdapter(Context context, ArrayList<TicketBet> bets) {
        super(context, R.layout.row_ticket, bets);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_ticket, parent, false);
        }
        TicketBet bet = getItem(position);
        // Any id outside 1 to 5 maps to index 0, which shows a blank game name and pads to one
        // digit. For game 1 the format becomes "%02d", so a stored 7 prints as "07".
        int game = bet.getGameId() >= 1 && bet.getGameId() <= 5 ? bet.getGameId() : 0;
        ((TextView) view.findViewById(R.id.row_game)).setText(GAMES[game]);
        ((TextView) view.findViewById(R.id.row_number)).setText(String.format("%0" + DIGITS[game] + "d", bet.getNumber()));
        ((TextView) view.findViewById(R.id.row_option)).setText(String.valueOf(bet.getGameOption()));
        ((TextView) view.findViewById(R.id.row_amount)).setText(bet.getBet() + " HTG");
        return view;
    }
}
