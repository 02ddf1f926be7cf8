/*
 * Shows the people who liked one content item, whose id comes from the launching intent's "cid"
 * extra. onCreate reads cid, takes the shared HttpPostData, sends a single request and then builds
 * the list and its adapter. httpCallBack parses the reply and reports the outcome to mHandler as a
 * Message whose arg1 holds a result code. The handler either appends the parsed ContentLike
 * entries to mListData and refreshes the adapter, or shows a toast.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.brivelor.ibb.adapter.MemoryContentLikesAdapter;
import com.brivelor.ibb.bean.ContentLike;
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

/***
 * 赞过此人
 */
public class MemoryContentLikesActivity extends Activity {

	private static final String TAG = "MemoryContentLikesActivity";

	/**
	 * Result codes carried in Message.arg1 from httpCallBack to mHandler; only arg1 selects the
	 * handler branch.
	 */
	private static final int REQUEST_SUCCESS = 100;
	private static final int REQUEST_FAIL = -100;
	private static final int REQUEST_EMPTY = 101;

	private Context mContext;
	private Intent mIntent;

	private TextView tx_TopBarTitle;
	private ImageView main_left_icon, main_right_icon;

	private ListView likesListview;
	private MemoryContentLikesAdapter mAdapter;
	/**
	 * The list given to the adapter; the handler appends to it rather than replacing it, so
	 * entries from each success message pile up.
	 */
	private List<ContentLike> mListData = new ArrayList<ContentLike>();
	private HttpPostData mHttpPostData;

	private String cid;

	/**
	 * Does the list and toast work on this handler's Looper, whatever thread the HTTP callback
	 * runs on.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case REQUEST_SUCCESS:
				// Only requestSuccess sets REQUEST_SUCCESS, and it always puts the parsed
				// List<ContentLike> in obj, so this cast matches.
				List<ContentLike> tListData = (List<ContentLike>) msg.obj;
				mListData.addAll(tListData);
				mAdapter.update(mListData);
				break;
			case REQUEST_FAIL:
				showToast(getString(R.string.request_fail));
				break;
			// A reply with z = 1 and an empty "li" array ends here and leaves the list unchanged.
			case REQUEST_EMPTY:
				showToast(getString(R.string.no_more_data));
				break;
			}
			super.handleMessage(msg);
		}
	};

	HttpRequestResultCallback httpCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			try {
				// 服务器返回数据
				JSONTokener jsonTokener = new JSONTokener(resultStr);
				// The cast expects the top-level JSON value to be an object; getInt throws
				// JSONException when "z" is missing, which is caught below.
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int code = jsonObject.getInt("z");

				// 请求成功
				if (code == 1) {
					String li = jsonObject.getString("li");
					// fastjson maps each element of the "li" JSON array text to a ContentLike.
					List<ContentLike> likesList = JSON.parseArray(li, ContentLike.class);
					Message msg = new Message();
					// For example "li":"[]" gives size 0, so arg1 becomes REQUEST_EMPTY and obj
					// stays unset.
					if (likesList.size() > 0) {
						msg.arg1 = REQUEST_SUCCESS;
						msg.obj = likesList;
					} else {
						msg.arg1 = REQUEST_EMPTY;
						MyLog.e(TAG, "返回数据为空");
					}

					mHandler.sendMessage(msg);
				} else {
					// 请求失败
					Message msg = new Message();
					msg.arg1 = REQUEST_FAIL;
					mHandler.sendMessage(msg);
					MyLog.e(TAG, "请求失败");
				}
			} catch (JSONException e) {
				// A reply that cannot be parsed is shown to the user just like a server-side
				// failure.
				Message msg = new Message();
				msg.arg1 = REQUEST_FAIL;
				mHandler.sendMessage(msg);
				MyLog.e(TAG, "解析失败" + e.getMessage());
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			// errCode, httpResponseCode and errMsg are not used; the user gets the same failure
			// toast.
			Message msg = new Message();
			msg.arg1 = REQUEST_FAIL;
			mHandler.sendMessage(msg);
			MyLog.e(TAG, "网络请求失败");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_memory_contentlikes_layout);
		MyApplication.getInstance().addActivity(this);

		mIntent = getIntent();
		if (mIntent != null) {
			// Without the extra, cid stays null and postData sends the text "null" through "" +
			// cid.
			cid = mIntent.getStringExtra("cid");
		}

		// initData must run first because postData uses mHttpPostData and showToast uses mContext.
		initData();
		postData();
		initView();

		super.onCreate(savedInstanceState);
	}

	// 请求数据
	private void postData() {
		// With no logged-in user no request is sent and the list stays empty, with no message
		// shown.
		if (MyApplication.APP_USER != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", MyApplication.APP_USER.getId());
			params.put("cid", "" + cid);
			// lid is sent empty and cnt fixed at "100"; this activity sends only this one request.
			params.put("lid", "");
			params.put("cnt", "100");
			mHttpPostData.asyncUploadStr(Config.host_getLikes,
					ParamsUtils.toPostStr(params), httpCallBack);
		}
	}

	private void initView() {
		likesListview = (ListView) this.findViewById(R.id.likesListview);

		// 获取titlebar控件
		main_left_icon = (ImageView) this.findViewById(R.id.main_left_icon);
		main_right_icon = (ImageView) this.findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		main_left_icon.setImageResource(R.drawable.memory_publish_navigationbar_left);
		main_left_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tx_TopBarTitle = (TextView) this.findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(R.string.memory_likes_people);

		// The adapter gets mListData, the same list the handler appends to before calling update.
		mAdapter = new MemoryContentLikesAdapter(mContext, mListData);
		likesListview.setAdapter(mAdapter);
	}

	private void initData() {
		mHttpPostData = HttpPostData.getInstance();
		mContext = this;
	}

	private void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}
}
