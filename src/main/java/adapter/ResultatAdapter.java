/*
 * Shows each ResultRow as one list row: the date and short name on the first text view, and the
 * drawn numbers, exactly as stored, on the second.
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

import model.ResultRow;

/**
 * Lists each draw's date, abbreviation and numbers.
 */
public class ResultatAdapter extends ArrayAdapter<ResultRow> {
    public ResultatAdapter(Context context, ArrayList<ResultRow> results) {
        super(context, R.layout.row_resultat, results);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated only when there is no recycled one; either way both texts are
        // rewritten, so a reused row never keeps an old draw's values.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_resultat, parent, false);
        }
        ResultRow row = getItem(position);
        ((TextView) view.findViewById(R.id.row_draw)).setText(row.date + "  " + row.shortName);
        ((TextView) view.findViewById(R.id.row_figures)).setText(row.numbers);
        return view;
    }
}
