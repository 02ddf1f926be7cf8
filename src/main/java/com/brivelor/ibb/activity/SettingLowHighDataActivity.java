/*
 * Lets the user pick a low and a high value from two wheel pickers and returns the pair to the
 * caller. onCreate reads the option lists, current selections, time-format flag and type from the
 * launching intent. initView then binds the views and initData fills the pickers, so both must run
 * after those fields are set and in that order. On save, the chosen indices map back to list
 * values and the database is asked for an ID matching the pair under the given type. Only a
 * nonzero ID ends the screen with RESULT_OK carrying low, high and type.
 */
package com.brivelor.ibb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.db.DbHandler;
import com.mivevel.ibb.R;

import java.util.ArrayList;

public class SettingLowHighDataActivity extends BaseActivity {

	/**
	 * Values expected in the "type" extra; each one selects which DbHandler lookup checks the
	 * chosen pair on save.
	 */
	public static final int DEF_TYPE_TIME = 101;
	public static final int DEF_TYPE_HEART = 102;
	public static final int DEF_TYPE_BREATH = 103;

	private String nav_title = "";

	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private TextView tx_TopBarTitle; // 标题栏
	private TextView main_right_text;

	private NumberPicker low_spinner;
	private NumberPicker high_spinner;

	/**
	 * Option lists copied from the "begins" and "ends" extras; a picker position is an index into
	 * these lists.
	 */
	private ArrayList<Integer> low_datas = new ArrayList<Integer>();
	private ArrayList<Integer> high_datas = new ArrayList<Integer>();

	/**
	 * Values to preselect; if a value is not found in its list, index 0 is shown.
	 */
	private int sel_low = 0;
	private int sel_high = 0;
	private boolean show_time = false;

	private int act_type = 0;

	@Override
	public int getContentViewResourceID() {
		return R.layout.setting_lowhigh_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			nav_title = title;
		}

		ArrayList<Integer> begins = getIntent().getIntegerArrayListExtra(
				"begins");
		ArrayList<Integer> ends = getIntent().getIntegerArrayListExtra("ends");

		// A missing or empty extra leaves the list empty, and initData then leaves that picker
		// unconfigured.
		if (begins != null && begins instanceof ArrayList && begins.size() > 0) {
			low_datas.addAll(begins);
		}
		if (ends != null && ends instanceof ArrayList && ends.size() > 0) {
			high_datas.addAll(ends);
		}

		sel_low = getIntent().getIntExtra("low", 0);
		sel_high = getIntent().getIntExtra("high", 0);
		show_time = getIntent().getBooleanExtra("time", false);
		act_type = getIntent().getIntExtra("type", 0);

		initView();
		initData();
	}

	private void initView() {
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);

		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(nav_title);

		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setText(getString(R.string.setting_Sound_save));
		main_right_text.setVisibility(View.VISIBLE);

		main_right_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Picker values are list indices, not the values themselves, because initData sets
				// the range 0..size-1 and shows strings in place of the numbers.
				int lowidx = low_spinner.getValue();
				int highidx = high_spinner.getValue();

				int lowvalue = 0;
				// With an empty list the picker was never configured, so the value falls back to 0
				// instead of reading past the end.
				if (lowidx < low_datas.size()) {
					lowvalue = low_datas.get(lowidx);
				}

				int highvalue = 0;
				if (highidx < high_datas.size()) {
					highvalue = high_datas.get(highidx);
				}

				// A type outside the three constants keeps actionID at 0, so saving then always
				// shows the error toast.
				int actionID = 0;
				if (act_type == DEF_TYPE_TIME) {
					actionID = DbHandler.share().getTimeConditionID(lowvalue,
							highvalue);
				} else if (act_type == DEF_TYPE_HEART) {
					actionID = DbHandler.share().getHeartActionID(lowvalue,
							highvalue);
				} else if (act_type == DEF_TYPE_BREATH) {
					actionID = DbHandler.share().getBreathActionID(lowvalue,
							highvalue);
				}

				// An ID of 0 means no matching entry for this pair; the screen stays open so the
				// user can choose again.
				if (actionID == 0) {
					Toast.makeText(SettingLowHighDataActivity.this,
							getString(R.string.setting_push_lowhigh_wrong), Toast.LENGTH_LONG)
							.show();
				} else {

					Intent intent = new Intent();
					intent.putExtra("low", lowvalue);
					intent.putExtra("high", highvalue);
					intent.putExtra("type", act_type);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		low_spinner = (NumberPicker) findViewById(R.id.setting_lowhigh_low);
		high_spinner = (NumberPicker) findViewById(R.id.setting_lowhigh_high);

		// Stops the picker's inner text field from taking focus, so values change only by
		// scrolling, not by typing.
		low_spinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		high_spinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
	}

	private void initData() {
		if (low_datas.size() > 0) {
			// The range is set before setDisplayedValues so the array length matches the max-min+1
			// entries the picker expects.
			low_spinner.setMinValue(0);
			low_spinner.setMaxValue(low_datas.size() - 1);

			int selidx = 0;
			String[] lowDisplayValues = new String[low_datas.size()];
			for (int idx = 0; idx < low_datas.size(); idx++) {
				Integer oneint = low_datas.get(idx);
				String onestr;
				// In time mode each value is shown as an hour, e.g. 7 becomes "07:00"; otherwise
				// it is shown as plain digits.
				if (show_time) {
					onestr = String.format("%02d:00", oneint);
				} else {
					onestr = String.format("%d", oneint);
				}
				lowDisplayValues[idx] = onestr;
				// If a value appears twice, the later index wins because the loop keeps
				// overwriting selidx; e.g. sel_low 7 in [6,7,8] gives index 1.
				if (sel_low == oneint) {
					selidx = idx;
				}
			}
			low_spinner.setDisplayedValues(lowDisplayValues);
			low_spinner.setValue(selidx);
		}

		if (high_datas.size() > 0) {
			high_spinner.setMinValue(0);
			high_spinner.setMaxValue(high_datas.size() - 1);
			int selidx = 0;
			String[] highDisplayValues = new String[high_datas.size()];
			for (int idx = 0; idx < high_datas.size(); idx++) {
				Integer oneint = high_datas.get(idx);
				String onestr;
				if (show_time) {
					onestr = String.format("%02d:00", oneint);
				} else {
					onestr = String.format("%d", oneint);
				}
				highDisplayValues[idx] = onestr;
				if (sel_high == oneint) {
					selidx = idx;
				}
			}
			high_spinner.setDisplayedValues(highDisplayValues);
			high_spinner.setValue(selidx);
		}
	}

}
