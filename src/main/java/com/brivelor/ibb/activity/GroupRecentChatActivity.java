/*
 * Lists recent chat contacts stored through DaoHelper, opens a chat when a row is tapped, and
 * offers delete from a popup on long press. initData must run before initView, which queries the
 * DAO for all records and pushes them into the adapter. A long press records the row in delContent
 * and shows the popup. The popup's button deletes that record from the store and, only when that
 * succeeds, from the list.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivelor.ibb.adapter.GroupRecentChatAdapter;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.bean.RecentContactFriends;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.tools.MyLog;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.List;

public class GroupRecentChatActivity extends Activity implements View.OnClickListener {

	private ImageView main_right_icon, main_left_icon;
	private TextView tx_TopBarTitle;
	private List<RecentContactFriends> mRFriends = new ArrayList<RecentContactFriends>();
	private DaoHelper<RecentContactFriends> renfDao;
	private PopupWindow pop;
	private ListView mListview;
	private GroupRecentChatAdapter mAdapter;
	/**
	 * Row chosen by the last long press; the popup's delete button reads it.
	 */
	private RecentContactFriends delContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_recentchat_layout);
		initData();
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		mListview = (ListView) findViewById(R.id.mListview);
		mAdapter = new GroupRecentChatAdapter(this, mRFriends);
		mListview.setAdapter(mAdapter);
		// The adapter starts with the empty initial list and is updated once the stored records
		// are loaded.
		mRFriends = renfDao.queryForAll();
		mAdapter.update(mRFriends);

		// list item 长按PopuWindow菜单显示
		Button del = new Button(this);
		del.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		del.setGravity(Gravity.CENTER);
		del.setText(getResources().getString(R.string.memory_delete));
		del.setTextSize(15);
		del.setTextColor(Color.WHITE);
		del.setBackgroundResource(R.drawable.bg_delbutton);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
				if (delContent != null) {
					// The list changes only when the store reports success, so the two stay in
					// step.
					if (renfDao.delete(delContent)) {
						mRFriends.remove(delContent);
						mAdapter.update(mRFriends);
					}
				}
			}
		});
		LinearLayout group = new LinearLayout(this);
		group.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		group.setOrientation(LinearLayout.HORIZONTAL);
		group.addView(del);
		// A touch on the popup content dismisses it; returning false leaves the event unconsumed.
		group.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				MyLog.e("tag", v.getX() + ":" + v.getY());
				if (pop != null) {
					if (pop.isShowing()) {
						pop.dismiss();
					}
				}
				return false;
			}
		});
		WindowManager mWm = getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		mWm.getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		int defultheight = 1920;
		int defultWidth = 1080;
		// Sizes the popup as 200 by 100 on a 1080 by 1920 screen, scaled to the real one: at 720
		// by 1280 it is 133 by 66 pixels, because the casts truncate.
		pop = new PopupWindow(group, (int) (200 * ((float) width / defultWidth)), (int) (100 * ((float) height / defultheight)), true);
		pop.setAnimationStyle(R.style.popupstyle);
		pop.setOutsideTouchable(true);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupRecentChatActivity.this, FriendChatActivity.class);
				Bundle bundle = new Bundle();
				Friend f = new Friend();
				// Builds a Friend from the stored record, using the record's id as uid, and passes
				// it under "chat".
				RecentContactFriends rf = mRFriends.get(position);
				f.setAt(rf.getAt());
				f.setIc(rf.getIc());
				f.setNm(rf.getNm());
				f.setRemark(rf.getRemark());
				f.setUid(rf.getId());
				bundle.putSerializable("chat", f);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Shifts the popup right by half the spare screen width from the row's left edge
				// and lifts it above the row with a 5-pixel gap; returning true keeps the tap
				// listener from also firing.
				pop.showAsDropDown(view, (width - pop.getWidth()) / 2, -view.getHeight() - pop.getHeight() - 5);
				delContent = mRFriends.get(position);
				return true;
			}
		});

		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setOnClickListener(this);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.chat_message));
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.memory_publish_navigationbar_left));

	}

	private void initData() {
		renfDao = new DaoHelper<RecentContactFriends>(this, RecentContactFriends.class);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon registers this listener, so any click here closes the screen.
		finish();
	}
}
