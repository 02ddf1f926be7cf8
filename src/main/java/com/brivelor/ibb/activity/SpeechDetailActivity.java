/*
 * Shows a speech detail screen whose own code only sets up the top bar: the back icon image, a
 * hidden right menu icon and an empty title.
 */
package com.brivelor.ibb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.mivevel.ibb.R;

public class SpeechDetailActivity extends BaseActivity {
	private RelativeLayout bar;
	private TextView tx_TopBarTitle;// 标题
	private ImageView main_left_icon;// 左上角返回键
	private ImageView main_right_icon;// 右上角子菜单

	@Override
	public int getContentViewResourceID() {
		return R.layout.speech_detail_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		// GONE rather than hidden, so the icon takes no space in the bar.
		main_right_icon.setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText("");
	}

}
