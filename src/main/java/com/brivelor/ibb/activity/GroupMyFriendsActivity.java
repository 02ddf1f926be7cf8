/*
 * Shows the signed-in user's friends as a pinyin-sorted list with an alphabet side bar, and marks
 * as selected the friends passed in through the "friends" intent extra. inidata sends the
 * friend-list request. getFriendsCallback parses the reply into friendsList and posts a code in
 * msg.arg1 to mHandler, which sorts the list, marks it and pushes it into the adapter. The request
 * is sent again when a Refresh message arrives through recvMsg, or when the detail screen returns
 * DELETE_SUCESS. selectFriends collects the matched friends and is handed on to the search screen.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MessageInterface;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.adapter.GroupMyFriendsListviewAdapter;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.customview.CharacterParser;
import com.brivelor.ibb.customview.PinyinComparator;
import com.brivelor.ibb.customview.SideBar;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GroupMyFriendsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MessageInterface {

	protected static final String TAG = "SelectFriendsActivity";
	/**
	 * Result code that, when returned to onActivityResult, makes the friend list load again.
	 */
	public static final int DELETE_SUCESS = 10086;
	private ListView friend_member_list;
	private CharacterParser characterParser;
	private SideBar sidebar;
	private HttpPostData mHttpPostData;
	private GroupMyFriendsListviewAdapter adapter;
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	/**
	 * Replaced by each successful reply and then by filledData; onItemClick indexes into it, so it
	 * must stay in the order the adapter shows.
	 */
	private ArrayList<Friend> friendsList = new ArrayList<Friend>();
	/**
	 * Holds friends matched by name in getStatus plus one "add" placeholder per tap on the right
	 * icon; it is sent to the search screen.
	 */
	private ArrayList<Friend> selectFriends = new ArrayList<Friend>();
	/**
	 * Friends from the launching intent; null or empty means nothing is pre-selected.
	 */
	private ArrayList<Friend> intentFriends = new ArrayList<Friend>();
	private PinyinComparator pinyinComparator;
	private Context context;
	private Dialog mDialog;
	private TextView tx_TopBarTitle;
	private TextView main_right_text, dialog;
	/**
	 * Codes carried in msg.arg1 to mHandler; Refresh is handled in the same switch.
	 */
	public static final int GETF_FAIL = 0; // 获取好友列表异常
	
	public static final int GETF_SUEECSS = 1; // 更新好友列表
	public static final int GETF_EMPTY = 2; // 获取好友列表空
	public static final int Refresh = 100870;
	public static final String FTAG = "friend";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_group_friends_layout);
		// Registers for recvMsg callbacks; onDestroy removes the registration.
		AppMessageCenter.getInstance().addPassage(this);
		// inidata must run before initView because it sets context, which initView hands to the
		// adapter.
		inidata();
		initView();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		AppMessageCenter.getInstance().removePassage(this);
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		friend_member_list = (ListView) findViewById(R.id.friend_member_list);
		sidebar = (SideBar) findViewById(R.id.sidebar);
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);

		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);

		main_right_icon.setImageResource(R.drawable.group_addfriend_icon);

		main_right_icon.setOnClickListener(this);
		main_left_icon.setOnClickListener(this);
		main_right_icon.setOnClickListener(this);

		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.my_friends));

		mDialog = DialogFactory.createDialogForLoadingSameStyle(this);
		friend_member_list.setOnItemClickListener(this);
		adapter = new GroupMyFriendsListviewAdapter(context, friendsList);
		friend_member_list.setAdapter(adapter);
		dialog = (TextView) findViewById(R.id.dialog);
		sidebar.setTextView(dialog);
		// Touching a letter jumps to the first friend in that section; getPositionForSection gives
		// -1 when no friend has that letter, and the list then stays where it is.
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {

				if (!TextUtils.isEmpty(s)) {

					if (adapter.getCount() > 0) {

						int position = adapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							friend_member_list.setSelection(position);
						}
					}
				}
			}
		});

	}

	private void inidata() {
		// intentFriends is null when the extra is absent, which mHandler treats as no
		// pre-selection.
		intentFriends = (ArrayList<Friend>) getIntent().getSerializableExtra("friends");
		context = this;
		mHttpPostData = HttpPostData.getInstance();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// With no signed-in user no request is sent, so the list stays empty.
		if (MyApplication.APP_USER != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", MyApplication.APP_USER.getId());
			mHttpPostData.asyncUploadStr(Config.host_getfriends,
					ParamsUtils.toPostStr(map), getFriendsCallback);
		}
	}

	/**
	 * Created with the activity on the main thread, so replies posted here can touch the views;
	 * the switch reads arg1, not what.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {

			case GETF_SUEECSS:
				// filledData returns a new list of the same Friend objects with sort letters set,
				// which the comparator sorts by.
				friendsList = filledData(friendsList);
				MyLog.i(TAG, friendsList.toString());
				// 根据a-z进行排序源数据
				Collections.sort(friendsList, pinyinComparator);
				ArrayList<Friend> selectAdd = new ArrayList<Friend>();
				// getStatus marks friends in place and returns the same list, so both branches
				// show the sorted friendsList.
				if (null == intentFriends || intentFriends.size() <= 0) {
					selectAdd = friendsList;
				} else {
					selectAdd = getStatus(friendsList);
				}

				adapter.updateListView(selectAdd);
				break;

			case GETF_FAIL:
				Toast.makeText(context, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;

			case GETF_EMPTY:
				// friendsList is the empty parsed list here; the text put in msg.obj is not shown.
				adapter.updateListView(friendsList);
				break;

			case Refresh:
				// Re-reads the intent and sends the friend-list request again.
				inidata();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Maps the reply to a code: z of 1 with a non-empty "li" array gives GETF_SUEECSS, z of 1 with
	 * an empty array gives GETF_EMPTY, any other z or a JSON error gives GETF_FAIL with text that
	 * mHandler toasts.
	 */
	HttpRequestResultCallback getFriendsCallback = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			// 处理结果数据
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			Message msg = new Message();
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				if (z == 1) {
					String frinds_str = jsonObject.getString("li");
					// friendsList is replaced here, before mHandler sorts it.
					friendsList = (ArrayList<Friend>) JSON.parseArray(
							frinds_str, Friend.class);
					MyLog.i(TAG, friendsList.toString());
					if (friendsList.size() > 0) {
						msg.arg1 = GETF_SUEECSS;
					} else {
						msg.arg1 = GETF_EMPTY;
						msg.obj = "获取好友列表为空";
					}

				} else {
					msg.arg1 = GETF_FAIL;
					msg.obj = "参数有误";
					MyLog.i(TAG, "参数有误");
				}

			} catch (JSONException JSONException) {
				msg.arg1 = GETF_FAIL;
				msg.obj = "解析有误";
				MyLog.e(TAG, "JSONException 解析有误 " + JSONException.toString());

			}
			mHandler.sendMessage(msg);
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			// A network failure takes the same toast path as a bad reply.
			Message msg = new Message();
			msg.arg1 = GETF_FAIL;
			msg.obj = "网络异常";
			MyLog.e(TAG, httpResponseCode+"");
			MyLog.e(TAG, errMsg+"");
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, GroupFriendsDetailActivity.class);
		// After a successful load, friendsList is the same sorted list the adapter shows, so
		// position picks the tapped friend.
		intent.putExtra(FTAG, friendsList.get(position));
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child that returns DELETE_SUCESS causes the same
		// request inidata sends.
		switch (resultCode) {
			case DELETE_SUCESS:
				if (MyApplication.APP_USER != null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", MyApplication.APP_USER.getId());
					mHttpPostData.asyncUploadStr(Config.host_getfriends,
							ParamsUtils.toPostStr(map), getFriendsCallback);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Compares names only: each pair of an intent friend and a listed friend with equal nm marks
	 * the listed one selected and adds it to selectFriends, so duplicates in either list add
	 * repeats.
	 */
	private ArrayList<Friend> getStatus(ArrayList<Friend> friendsListTemp) {
		for (int i = 0; i < intentFriends.size(); i++) {
			Friend bean = intentFriends.get(i);
			for (Friend destBean : friendsListTemp) {
				if (destBean.getNm().equals(bean.getNm())) {
					destBean.setSelected(true);
					selectFriends.add(destBean);
				}
			}
		}
		return friendsListTemp;
	}

	private ArrayList<Friend> filledData(ArrayList<Friend> data) {
		ArrayList<Friend> mSortList = new ArrayList<Friend>();

		for (Friend f : data) {

			Friend sortModel = new Friend();
			// A friend with no name takes getAt as its name, so the pinyin below has text to work
			// on.
			if (TextUtils.isEmpty(f.getNm())) {
				f.setNm(f.getAt());
			}
			sortModel = f;
			String pinyin = characterParser.getSelling(f.getNm());
			// Only the first pinyin character decides the section: pinyin starting with "z" gives
			// "Z", and pinyin starting with a digit or symbol gives "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	// 返回按钮与添加好友按钮的点击处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_left_icon:
				this.finish();
				break;
			case R.id.main_right_icon:
				// Appends an "add" placeholder, already selected, to selectFriends and passes the
				// list to the search screen; each tap appends another one.
				Friend frind = new Friend();
				frind.setType("add");
				frind.setNm("添加");
				frind.setSelected(true);
				selectFriends.add(frind);
				Intent intent = new Intent(this, SearchFriendsActivity.class);
				intent.putExtra("friends", selectFriends);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	@Override
	public void recvMsg(int what, Object data) {
		Message msg = new Message();
		// Only Refresh is copied into arg1; any other what leaves arg1 at its default of 0.
		if(Refresh == what){
			msg.arg1 = what;
		}
		mHandler.sendMessage(msg);
	}
}
