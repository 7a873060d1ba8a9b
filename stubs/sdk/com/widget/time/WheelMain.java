/*
 * Stand-in for the date-wheel helper's wheels (com.widget.time, not served): a working
 * replacement over the NumberPickers year, month and day of layout timepicker.
 */
package com.widget.time;

import android.view.View;
import android.widget.NumberPicker;

import com.sydedex.chexingtong.activity.R;

import java.util.Calendar;
import java.util.Locale;

public class WheelMain {
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	/** Set by callers from ScreenInfo; NumberPicker sizes itself, so nothing reads it here. */
	public int screenheight;
	private final NumberPicker year;
	private final NumberPicker month;
	private final NumberPicker day;

	public WheelMain(View view) {
		year = (NumberPicker) view.findViewById(R.id.year);
		month = (NumberPicker) view.findViewById(R.id.month);
		day = (NumberPicker) view.findViewById(R.id.day);
	}

	/** Shows the date; month is 0-based, as Calendar.MONTH. */
	public void initDateTimePicker(int y, int m, int d) {
		year.setMinValue(START_YEAR);
		year.setMaxValue(END_YEAR);
		year.setValue(y);
		month.setMinValue(1);
		month.setMaxValue(12);
		month.setValue(m + 1);
		day.setMinValue(1);
		updateDays();
		day.setValue(d);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		year.setOnValueChangedListener(listener);
		month.setOnValueChangedListener(listener);
	}

	/** The day wheel ends at the length of the chosen month (a later day comes back to it). */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** The chosen date as yyyy-MM-dd. */
	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
	}
}
