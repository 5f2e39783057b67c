/*
 * Shows a date picker barred from earlier days and a 24-hour time picker; on confirm it builds a
 * Calendar from both, refuses a moment before now with a toast, and otherwise returns the
 * formatted string and closes. No result is set until a confirm succeeds, so backing out leaves
 * the caller with the default cancelled result.
 */
package com.torremex.www.denizspa.ordering;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.torremex.www.denizspa.BaseBlackActivity;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.utils.UtilityHelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks when a scheduled order is wanted; returns "StartDate" as yyyy-MM-ddTHH:mm. A time that
 * has passed is refused.
 */
public class DateTimeActivity extends BaseBlackActivity {

    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_time);
        initBackToolBar(R.string.ChooseYourDateTime_st);
        datePicker = findViewById(R.id.datePicker);
        timePicker = findViewById(R.id.timePicker);
        // Changes only the display; getHour() returns 0 to 23 either way.
        timePicker.setIs24HourView(true);
        // Bars past days only; a past time on today's date can still be picked and is caught in
        // the click handler.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        Button confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = Calendar.getInstance();
                // Calendar months are zero-based like DatePicker.getMonth(), so the month passes
                // through unchanged; seconds are zeroed but milliseconds keep the value from
                // getInstance().
                chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute(), 0);
                // Because seconds are zeroed, the current minute fails: at 14:30:20, choosing
                // 14:30 gives 14:30:00, which is before now and refused, while 14:31 passes.
                if (chosen.before(Calendar.getInstance())) {
                    UtilityHelper.showToast(DateTimeActivity.this, getString(R.string.ChooseYourDateTimeDesc_st));
                    return;
                }
                Intent result = new Intent();
                // %< reuses the same Calendar for every field and Locale.US keeps ASCII digits; a
                // month index of 2 prints as 03 and 9:05 as T09:05.
                result.putExtra("StartDate", String.format(Locale.US, "%tY-%<tm-%<tdT%<tH:%<tM", chosen));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
