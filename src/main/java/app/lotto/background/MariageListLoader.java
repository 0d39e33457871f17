package app.lotto.background;

import com.example.lotto.MariageActivity;

import loader.BaseListLoader;
import model.TicketBet;

import java.util.ArrayList;

/**
 * Loader for MariageActivity lists; the constructor ignores the activity it is given.
 */
public class MariageListLoader extends BaseListLoader<ArrayList<TicketBet>> {
    public MariageListLoader(MariageActivity activity) {
    }
}
