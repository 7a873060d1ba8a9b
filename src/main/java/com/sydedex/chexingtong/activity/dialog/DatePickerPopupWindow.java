/*
 * Lets the user pick a day and hands it back to the starting activity as yyyy-MM-dd text. onCreate
 * reads the incoming text through the same formatter that onClick later uses to write the result,
 * so input and output share one format. Between the two calls, the picker itself holds the only
 * state.
 */
package com.sydedex.chexingtong.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.sydedex.chexingtong.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker shown as an activity. Starts on the "date" extra (yyyy-MM-dd); OK finishes with
 * result 503 and the chosen date under "dialog_date", cancel finishes with no result.
 */
public class DatePickerPopupWindow extends Activity implements View.OnClickListener {

	private DatePicker mDatePicker;
	/**
	 * One formatter serves both the parse in onCreate and the format in onClick, and both run on
	 * the main thread.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_time_select);
		mDatePicker = (DatePicker) findViewById(R.id.datePicker_id);
		Button okBtn = (Button) findViewById(R.id.date_picker_dialog_ok_id);
		Button cancelBtn = (Button) findViewById(R.id.date_picker_dialog_cancel_id);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// Text that does not parse leaves the picker on today's date.
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dateFormat.parse(getIntent().getStringExtra("date")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.MONTH is zero-based, as updateDate expects, so a March input passes month 2
		// unchanged.
		mDatePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_picker_dialog_ok_id:
			Calendar calendar = Calendar.getInstance();
			// Starts from the current time, so the hour and minute fields are not reset. The
			// yyyy-MM-dd pattern writes only the date part, so they never reach the result.
			calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(),
					mDatePicker.getDayOfMonth());
			Intent intent = new Intent();
			intent.putExtra("dialog_date", dateFormat.format(calendar.getTime()));
			setResult(503, intent);
			finish();
			break;
		case R.id.date_picker_dialog_cancel_id:
			finish();
			break;
		default:
			break;
		}
	}
}
