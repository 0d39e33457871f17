package app.lotto.background;

import com.example.lotto.Lotto5Activity;

import loader.BaseListLoader;
import model.TicketBet;

import java.util.ArrayList;

/**
 * Loader for Lotto5Activity lists; the constructor keeps no reference to the activity.
 */
public class Lotto5ListLoader extends BaseListLoader<ArrayList<TicketBet>> {
    public Lotto5ListLoader(Lotto5Activity activity) {
    }
}
