/*
 * Loads the current user's pending friend-add requests from the server and shows them in a list.
 * onCreate sets up the views and adapter, then getCheckFriendsList posts the user id. callBack
 * parses the reply into checkList and sends an arg1 status code to mHandler, which either
 * refreshes the adapter or shows a toast. checkList is shared between the callback and the
 * handler, and each successful parse replaces it with a new list rather than refilling it.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.adapter.GroupCheckFriendsAddAdapter;
import com.brivelor.ibb.bean.CheckFriend;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GroupCheckFriendsAddActivity extends Activity {

	private Context mContext;
	
	private ListView mListview;
	
	private ImageView main_left_icon, main_right_icon;
	
	private TextView tx_TopBarTitle;
	
	private HttpPostData mHttpPostData;
	
	private List<CheckFriend> checkList = new ArrayList<CheckFriend>();
	
	/**
	 * Status codes carried in Message.arg1 from callBack to mHandler; GET_EMPTY means the request
	 * succeeded but returned no entries.
	 */
	public static final int GET_EMPTY = 1001;

	public static final int GET_SUCCESS = 1000;
	
	public static final int GET_FIAL =  -1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// initData runs before initView because the adapter is built with mContext; the request
		// goes out last, after mAdapter exists for mHandler to update.
		setContentView(R.layout.activity_group_checkfriendadd_layout);
		initData();
		initView();
		getCheckFriendsList();
		super.onCreate(savedInstanceState);
	}
	
	GroupCheckFriendsAddAdapter mAdapter = null;
	private void initView(){
		

		/** 找到view 布局 */
		mListview = (ListView) findViewById(R.id.mListview);
		
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);

		main_right_icon.setVisibility(View.GONE);
		main_left_icon.setImageResource(R.drawable.img_back_on);
		tx_TopBarTitle.setText(getString(R.string.friend_add));
		
		
		
		/** 初始化适配器 */
		mAdapter = new GroupCheckFriendsAddAdapter(mContext,checkList);
		mListview.setAdapter(mAdapter);
		
		
		/** 返回 */
		main_left_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		

	}


	private void initData(){
		mContext = this;
		mHttpPostData = HttpPostData.getInstance();
	}

	
	
	
	
	/**
	 * Nothing is requested when no user is logged in, so the list stays empty and no toast
	 * appears.
	 */
	private void getCheckFriendsList() {
		if (MyApplication.APP_USER != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", MyApplication.APP_USER.getId());
			mHttpPostData.asyncUploadStr(Config.host_GetNotCheckAddFriends, ParamsUtils.toPostStr(map), callBack);
		}
	}

	

	HttpRequestResultCallback callBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
		
			MyLog.i("ccccc", resultStr);
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			Message msg = null;
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				// A z value of 1 marks a successful reply; any other value, or a malformed body
				// that throws JSONException, ends as GET_FIAL.
				int z = jsonObject.getInt("z");
				if (z == 1) {
					String li = jsonObject.getString("li");
					checkList = JSON.parseArray(li, CheckFriend.class);
					msg = new Message();
					// Example: a reply with z 1 and li "[]" parses to an empty list and yields
					// GET_EMPTY, so the user sees the no-requests toast instead of an empty
					// refresh.
					if (checkList != null && checkList.size() > 0) {
						msg.arg1 = GET_SUCCESS;
					} else {
						msg.arg1 = GET_EMPTY;
					}
				} else {
					msg = new Message();
					msg.arg1 = GET_FIAL;
				}
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				msg = new Message();
				msg.arg1 = GET_FIAL;
				mHandler.sendMessage(msg);
			}

		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {

			Message msg = new Message();
			msg.arg1 = GET_FIAL;
			mHandler.sendMessage(msg);

		}

	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// mHandler was created with the activity, so the adapter and toasts are touched on
			// that thread whichever thread the callback ran on.
			switch (msg.arg1) {

			case GET_SUCCESS:
				mAdapter.update(checkList);
				break;
			case GET_EMPTY:
				Toast.makeText(mContext, getString(R.string.no_friends_request), Toast.LENGTH_SHORT).show();
				break;
			case GET_FIAL:
				Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}
	};
}
