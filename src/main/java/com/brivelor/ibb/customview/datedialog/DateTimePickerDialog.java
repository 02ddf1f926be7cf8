/*
 * Puts a DateTimePicker inside an AlertDialog with cancel and OK buttons. Each change the picker
 * reports is copied into a Calendar as year, month, day, hour and minute, with seconds set to
 * zero. Pressing OK passes that Calendar's millisecond value to the registered listener. The
 * cancel button has a null listener, so it only closes the dialog.
 */
package com.brivelor.ibb.customview.datedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mivevel.ibb.R;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private DateTimePicker mDateTimePicker;
	private OnDateTimeSetListener mOnDateTimeSetListener;
	/**
	 * Starts at the current time but is overwritten with the constructor's date. Until the picker
	 * reports a change, its seconds and milliseconds are still those of the date passed in.
	 */
	private Calendar mDate = Calendar.getInstance();

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	public DateTimePickerDialog(Context context, long date, boolean jastDay) {
		super(context);
		mDateTimePicker = new DateTimePicker(context, date);

		mDateTimePicker.setJustDay(jastDay);

		setView(mDateTimePicker);
		mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {

			@Override
			public void onDateTimeChanged(DateTimePicker view, int year,
					                      int month, int day, int hour, int minute) {
				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, month);
				mDate.set(Calendar.DATE, day);
				mDate.set(Calendar.HOUR_OF_DAY, hour);
				mDate.set(Calendar.MINUTE, minute);
				mDate.set(Calendar.SECOND, 0);
				updateTitle(mDate.getTimeInMillis());
			}
		});

		setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.dateDialog_cancel), (DialogInterface.OnClickListener) null);

		setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.dateDialog_ok), this);
		// This runs after the listeners are attached, so the initial value is set even if the
		// picker never fires a change.
		mDate.setTimeInMillis(date);
		updateTitle(mDate.getTimeInMillis());
	}
	

	private void updateTitle(long date) {
	}
	

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The listener is optional. Without one, pressing OK only closes the dialog and the chosen
		// time is dropped.
		if (mOnDateTimeSetListener != null) {
			mOnDateTimeSetListener.OnDateTimeSet(this, mDate.getTimeInMillis());
		}
	}
}
