/*
 * Date picker callback that formats the chosen date with RapoActivity.formatDate and writes it
 * onto the activity's end-date button, dateFinButton.
 */
package app.lotto.background;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.example.lotto.RapoActivity;

public class RapoEndDateListener implements DatePickerDialog.OnDateSetListener {
    public final RapoActivity activity;

    public RapoEndDateListener(RapoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months start at 0, so month + 1 passes the calendar month: March arrives as 2
        // and is formatted as 3.
        String formattedDate = this.activity.formatDate(day, month + 1, year);
        this.activity.dateFinButton.setText(formattedDate);
    }
}
