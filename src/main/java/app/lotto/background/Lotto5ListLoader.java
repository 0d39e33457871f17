/*
 * Subclasses Gson's TypeToken to capture the ArrayList<TicketBet> type; the constructor ignores
 * its activity argument.
 */
package app.lotto.background;

import com.example.lotto.Lotto5Activity;

import com.google.gson.reflect.TypeToken;
import model.TicketBet;

import java.util.ArrayList;

public class Lotto5ListLoader extends TypeToken<ArrayList<TicketBet>> {
    public Lotto5ListLoader(Lotto5Activity activity) {
    }
}
