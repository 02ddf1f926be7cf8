/*
 * Edits one shared Calendar through three NumberPicker wheels. The date wheel shows seven days
 * with the selected day in the middle, and the hour and minute wheels set those fields directly.
 * Each change updates mDate first and then reports the full date and time to the listener, which
 * must be set before the user turns a wheel. The date wheel does not wrap; after each change it is
 * relabeled around the new day and reset to the center slot, so the user can keep moving day by
 * day in either direction.
 */
package com.brivelor.ibb.customview.datedialog;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.mivevel.ibb.R;

import java.util.Calendar;

/**
 * 日期时间选择控件：日期（以选中日为中间的一周）、小时、分钟三个滚轮
 * setJustDay(true)时只选日期
 */
public class DateTimePicker extends FrameLayout {

	private static final int DAYS_IN_DATE_SPINNER = 7; // 日期滚轮显示的天数
	/**
	 * 7 / 2 = 3, so slots 0 to 2 are the three days before, slot 3 is the selected day, and slots
	 * 4 to 6 are the days after.
	 */
	private static final int CENTER_INDEX = DAYS_IN_DATE_SPINNER / 2;

	public Calendar mDate = Calendar.getInstance(); // 当前选中的时间
	private NumberPicker mDateSpinner;
	private NumberPicker mHourSpinner;
	private NumberPicker mMinuteSpinner;
	private View mHourToMinute; // 小时与分钟之间的冒号
	private String[] mDateDisplayValues = new String[DAYS_IN_DATE_SPINNER];
	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	/** 选中时间变化的回调，month从0开始 */
	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hour, int minute);
	}

	public DateTimePicker(Context context, long date) {
		super(context);
		mDate.setTimeInMillis(date);
		init(context);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.datedialog, this);
		mDateSpinner = (NumberPicker) findViewById(R.id.np_date);
		mDateSpinner.setMinValue(0);
		mDateSpinner.setMaxValue(DAYS_IN_DATE_SPINNER - 1);
		mDateSpinner.setWrapSelectorWheel(false);
		updateDateControl();
		mDateSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 选中日重新放到中间
				mDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
				updateDateControl();
				onDateTimeChanged();
			}
		});

		mHourSpinner = (NumberPicker) findViewById(R.id.np_hour);
		mHourSpinner.setMinValue(0);
		mHourSpinner.setMaxValue(23);
		// The wheels start from mDate; with the AttributeSet constructor, mDate is the time the
		// view was created.
		mHourSpinner.setValue(mDate.get(Calendar.HOUR_OF_DAY));
		mHourSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mDate.set(Calendar.HOUR_OF_DAY, newVal);
				onDateTimeChanged();
			}
		});

		mHourToMinute = findViewById(R.id.np_htom);

		mMinuteSpinner = (NumberPicker) findViewById(R.id.np_minute);
		mMinuteSpinner.setMinValue(0);
		mMinuteSpinner.setMaxValue(59);
		mMinuteSpinner.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Minutes are shown with two digits, so 5 appears as "05".
				return String.format("%02d", value);
			}
		});
		mMinuteSpinner.setValue(mDate.get(Calendar.MINUTE));
		mMinuteSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mDate.set(Calendar.MINUTE, newVal);
				onDateTimeChanged();
			}
		});
	}

	/** 只选日期时隐藏小时和分钟 */
	public void setJustDay(boolean justDay) {
		int visibility = justDay ? View.GONE : View.VISIBLE;
		mHourSpinner.setVisibility(visibility);
		mHourToMinute.setVisibility(visibility);
		mMinuteSpinner.setVisibility(visibility);
	}

	/** 以选中日为中间，重新生成日期滚轮上的一周 */
	public void updateDateControl() {
		Calendar cal = Calendar.getInstance();
		// The loop works on a copy so the selected date in mDate is not moved.
		cal.setTimeInMillis(mDate.getTimeInMillis());
		cal.add(Calendar.DAY_OF_YEAR, -CENTER_INDEX);
		for (int i = 0; i < DAYS_IN_DATE_SPINNER; i++) {
			// Each label is month, day and the weekday name in the current locale.
			mDateDisplayValues[i] = (String) DateFormat.format("MM月dd日 EEEE", cal);
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		// The labels array length must cover the wheel's full range of seven values.
		mDateSpinner.setDisplayedValues(mDateDisplayValues);
		// Going back to the center after each change keeps the wheel away from its ends, so both
		// directions always stay open.
		mDateSpinner.setValue(CENTER_INDEX);
		mDateSpinner.invalidate();
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		mOnDateTimeChangedListener = callback;
	}

	private void onDateTimeChanged() {
		mOnDateTimeChangedListener.onDateTimeChanged(this, mDate.get(Calendar.YEAR),
				mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH),
				mDate.get(Calendar.HOUR_OF_DAY), mDate.get(Calendar.MINUTE));
	}
}
