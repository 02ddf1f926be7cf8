/*
 * Lets the user pick friends from a list fetched from the server and returns the chosen ones to
 * the calling activity. onCreate reads any earlier picks from the intent extra "friends" and posts
 * the user id to the friends endpoint. The HTTP callback parses the reply and passes a status code
 * to mHandler in msg.arg1. The handler assigns sort letters, sorts the list and pushes it to the
 * adapter, and the side bar jumps to a letter's first row. Row taps keep selectFriends in step
 * with the checkboxes, and confirm or back returns that list plus one extra "add" entry.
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
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.adapter.SelectFriendsListviewAdapter;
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

public class SelectFriendsActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	protected static final String TAG = "SelectFriendsActivity";
	private ListView friend_member_list;
	private Dialog mDialog;
	private Context context;
	private HttpPostData mHttpPostData;
	/**
	 * Status codes travel in msg.arg1, not msg.what, from getFriendsCallback to mHandler.
	 */
	protected static final int GETF_FAIL = 0;
	protected static final int GETF_SUEECSS = 1;
	protected static final int GETF_EMPTY = 2;
	/**
	 * onItemClick indexes this list by row position, so it must be the same list, in the same
	 * order, that the adapter shows.
	 */
	private ArrayList<Friend> friendsList = new ArrayList<Friend>();
	private SelectFriendsListviewAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SideBar sidebar;
	private TextView dialog;
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private TextView main_right_text;
	/**
	 * Starts with the pre-selected friends matched by getStatus, then follows checkbox toggles;
	 * setResults returns it.
	 */
	private ArrayList<Friend> selectFriends = new ArrayList<Friend>();
	/**
	 * Null when the caller sent no "friends" extra, which is why mHandler tests for null before
	 * matching.
	 */
	private ArrayList<Friend> intentFriends = new ArrayList<Friend>();

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case GETF_SUEECSS:
				// filledData returns a new list holding the same Friend objects, now with sort
				// letters set, so the side bar sections exist before the adapter sees the data.
				friendsList = filledData(friendsList);
				MyLog.i(TAG, friendsList.toString());
				// 根据a-z进行排序
				Collections.sort(friendsList, pinyinComparator);
				ArrayList<Friend> argsList = new ArrayList<Friend>();
				// Pre-selected friends are marked only when the caller passed some.
				if (intentFriends == null || intentFriends.size() <= 0) {
					argsList = friendsList;
				} else {
					argsList = getStatus(friendsList);
				}
				// The adapter gets friendsList itself, the same reference onItemClick reads by
				// position.
				adapter.updateListView(friendsList);
				break;
			case GETF_FAIL:
				// msg.obj holds the user-facing text set by the callback; the empty-string
				// concatenation turns a null into the text "null".
				Toast.makeText(context, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			case GETF_EMPTY:
				Toast.makeText(context, "" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	HttpRequestResultCallback getFriendsCallback = new HttpRequestResultCallback() {
		public void requestSuccess(String urlStr, String resultStr) {
			JSONObject jsonObject;
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			Message msg = new Message();
			try {
				// A "z" value of 1 means success, and the array under "li" is then parsed by
				// fastjson into Friend objects; for example {"z":1,"li":[]} yields an empty list
				// and GETF_EMPTY.
				jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				if (z == 1) {
					String frinds_str = jsonObject.getString("li");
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
			} catch (JSONException e) {
				msg.arg1 = GETF_FAIL;
				msg.obj = "解析有误";
				MyLog.e(TAG, "JSONException 解析有误 " + e.toString());

			}
			// A message is sent in every branch, including a parse failure, so the user always
			// gets either the list or a toast.
			mHandler.sendMessage(msg);
		}

		// Any network failure, whatever its codes, is reported as GETF_FAIL with a fixed text; the
		// codes are only logged.
		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.arg1 = GETF_FAIL;
			msg.obj = "网络异常";
			MyLog.e(TAG, httpResponseCode + "");
			MyLog.e(TAG, errMsg + "");
			mHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.select_friends_layout);
		// inidata only starts the asynchronous fetch, and the adapter created by initView gets the
		// result later through mHandler.
		inidata();
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		friend_member_list = (ListView) findViewById(R.id.friend_member_list);
		sidebar = (SideBar) findViewById(R.id.sidebar);
		// 用于两边标题栏
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_text = (TextView) findViewById(R.id.main_right_text);
		// 右侧图片隐藏，使用文本
		main_right_icon.setVisibility(View.GONE);
		main_right_text.setVisibility(View.VISIBLE);
		main_right_text.setText(getString(R.string.confirm));
		// 监听
		main_left_icon.setOnClickListener(this);
		main_right_text.setOnClickListener(this);
		mDialog = DialogFactory.createDialogForLoadingSameStyle(this);
		friend_member_list.setOnItemClickListener(this);
		adapter = new SelectFriendsListviewAdapter(SelectFriendsActivity.this,
				friendsList);
		friend_member_list.setAdapter(adapter);
		dialog = (TextView) findViewById(R.id.dialog);
		sidebar.setTextView(dialog);
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection returns -1 when no row has that letter, so touching a
				// letter with no names leaves the scroll position unchanged.
				if (!TextUtils.isEmpty(s) && adapter.getCount() > 0) {
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						friend_member_list.setSelection(position);
					}
				}
			}
		});
		
		
	}

	private void inidata() {
		// getSerializableExtra yields null when the caller sent no "friends" extra.
		intentFriends = (ArrayList<Friend>) getIntent().getSerializableExtra("friends");
		
		context = this;
		mHttpPostData = HttpPostData.getInstance();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// With no logged-in user no request is made, and the list stays empty.
		if (MyApplication.APP_USER != null) {
			Map<String, String> values = new HashMap<String, String>();
			values.put("id", MyApplication.APP_USER.getId());
			mHttpPostData.asyncUploadStr(Config.host_getfriends,
					ParamsUtils.toPostStr(values), getFriendsCallback);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's ViewHolder comes from the view tag; the new checkbox state is stored in the
		// adapter's static map, keyed by position, so it survives row recycling.
		SelectFriendsListviewAdapter.ViewHolder holder = (SelectFriendsListviewAdapter.ViewHolder) view.getTag();
		holder.checkbox.toggle();
		SelectFriendsListviewAdapter.getIsSelected().put(position, holder.checkbox.isChecked());
		Friend bean = friendsList.get(position);
		
		if (holder.checkbox.isChecked()) {
		// The contains check stops a friend from being added twice when its row is toggled on
		// again.
		if (!selectFriends.contains(bean)) {
				selectFriends.add(bean);
			}
		} else {
			if (selectFriends.contains(bean)) {
				selectFriends.remove(bean);
			}
		}

	}
	
	
	/**
	 * Matches by name only, so every loaded friend whose name equals a passed-in name is marked
	 * selected and added to selectFriends; the same list object is returned.
	 */
	private ArrayList<Friend> getStatus(ArrayList<Friend> friendsList) {
		for (int i = 0; i < intentFriends.size(); i++) {
			Friend friend = intentFriends.get(i);
			for (Friend bean : friendsList) {
				if (bean.getNm().equals(friend.getNm())) {
					bean.setSelected(true);
					selectFriends.add(bean);
				}
			}
		}
		return friendsList;
	}

	private ArrayList<Friend> filledData(ArrayList<Friend> list) {
		ArrayList<Friend> mSortList = new ArrayList<Friend>();

		for (Friend f : list) {
			Friend sortModel = f;
			// A friend with an empty name falls back to the getAt value, so the sort letter is
			// taken from that value instead.
			if (TextUtils.isEmpty(f.getNm())) {
				f.setNm(f.getAt());
			}
			String pinyin = characterParser.getSelling(f.getNm());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// If getSelling's result starts with 'z', the letter is 'Z'; a result starting with
			// anything outside A–Z gets '#'.
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}

	@Override
	public void onClick(View v) {
		// The back icon finishes without setting a result, while the confirm text returns the
		// selection.
		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.main_right_text:
			setResults();

			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// setResults() finishes the activity after setting the result
		setResults();
	}

	/**
	 * Appends a synthetic selected Friend of type "add" as the last entry before returning the
	 * list under "friends" with RESULT_OK; each call appends another such entry.
	 */
	private void setResults() {
		Friend bean = new Friend();
		bean.setType("add");
		bean.setNm("添加");
		bean.setSelected(true);
		selectFriends.add(bean);
		Intent intent = new Intent();
		intent.putExtra("friends", selectFriends);
		setResult(RESULT_OK, intent);
		finish();
	}
}
