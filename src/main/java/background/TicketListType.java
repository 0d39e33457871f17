package background;

import com.example.lotto.FicheActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import model.TicketBet;

/**
 * The type of the bet list saved under "List_key".
 */
public class TicketListType extends TypeToken<ArrayList<TicketBet>> {
    /**
     * Gson reads ArrayList<TicketBet> from this subclass's type argument through getType().
     */
    public TicketListType(FicheActivity activity) {
    }
}
