/*
 * Subclasses Gson's TypeToken to capture the ArrayList<TicketBet> type; the constructor ignores
 * its activity argument.
 */
package app.lotto.background;

import com.example.lotto.MariageActivity;

import com.google.gson.reflect.TypeToken;
import model.TicketBet;

import java.util.ArrayList;

public class MariageListLoader extends TypeToken<ArrayList<TicketBet>> {
    public MariageListLoader(MariageActivity activity) {
    }
}
