/*
 * Shows each ReportRow as one list row: the draw on the first text view, and its ticket, winner,
 * sales, payout and balance figures on the second.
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

import model.ReportRow;

/**
 * Lists the report's rows, one draw each.
 */
public class RapoAdapter extends ArrayAdapter<ReportRow> {
    public RapoAdapter(Context context, ArrayList<ReportRow> rows) {
        super(context, R.layout.row_rapo, rows);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view means there is no recycled row to reuse, so one is inflated from row_rapo; a
        // recycled row just has both texts overwritten.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_rapo, parent, false);
        }
        // The figures text has two lines, tickets and winners first, then a newline, then sales,
        // payout and balance, e.g. "Tikè : 12  Genyen : 2\nVant : 500  Pèt : 300  Balans : 200".
        ReportRow row = getItem(position);
        ((TextView) view.findViewById(R.id.row_draw)).setText(row.getDraw());
        ((TextView) view.findViewById(R.id.row_figures)).setText("Tikè : " + row.getTicketCount()
                + "  Genyen : " + row.getWinningTicketCount() + "\nVant : " + row.getTotalSales()
                + "  Pèt : " + row.getTotalPayout() + "  Balans : " + row.getBalance());
        return view;
    }
}
