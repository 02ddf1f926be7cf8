/*
 * Lets the user choose friends and share a device with them. onCreate looks up the device by its
 * "did" extra for the title and the request, then fills a grid whose first cell is an "add" entry.
 * Tapping that cell opens SelectFriendsActivity, and its result replaces the friend list. The
 * share action joins the chosen friends' uids into a comma-separated string and posts it with the
 * user id and device id. The callback forwards the z result to mHandler, which either toasts
 * success and finishes or toasts failure.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.adapter.SelectFriendsGridViewAdapter;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("HandlerLeak")
public class ShareDevieToFriendsActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	private GridView friendGridView;
	private SelectFriendsGridViewAdapter adapter;
	private ArrayList<Friend> friendsList = null;
	private ImageView main_right_icon,main_left_icon;
	private TextView tx_TopBarTitle,main_right_text;
	private DiscoverListBean intentData;
	/**
	 * Request code that ties the SelectFriendsActivity result back to onActivityResult.
	 */
	public static final int REQUESTCODE = 1004;
	private String name = "";
	private HttpPostData mHttpPostData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_device_layout);
		MyApplication.getInstance().addActivity(this);
		mHttpPostData = HttpPostData.getInstance();
		String tmpdid = getIntent().getStringExtra("did");
		if (tmpdid != null) {
			intentData = MyApplication.share_devices.get(tmpdid);
		}
		// initView must come before initData, because initData sets the adapter on friendGridView,
		// which initView looks up.
		initView();
		initData();
	}
	
	private void initData(){
		// The list starts with one selected "add" entry; tapping it opens the friend picker.
		friendsList = new ArrayList<Friend>();
		Friend bean = new Friend();
		bean.setType("add");
		bean.setNm(getString(R.string.add));
		bean.setSelected(true);
		friendsList.add(bean);
		adapter = new SelectFriendsGridViewAdapter(this, friendsList);
		friendGridView.setAdapter(adapter);
		friendGridView.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
	}
	
	private void initView() {
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_text = (TextView) findViewById(R.id.main_right_text);
		
		main_right_icon.setVisibility(View.GONE);
		main_right_text.setVisibility(View.VISIBLE);
		main_right_text.setText("分享");
		main_right_text.setOnClickListener(this);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		if (intentData != null) {
			// Concatenating with "" gives the text "null" when getNm returns null, instead of
			// throwing.
			name = intentData.getNm() + "";
		}
		tx_TopBarTitle.setText(getString(R.string.tx_forward) + "-" + name);
		friendGridView = (GridView) findViewById(R.id.friendsGridView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Friend friend = friendsList.get(position);
		String type = friend.getType();
		if ("add".equals(type)) {
			Intent friendIntent = new Intent(this,
					SelectFriendsActivity.class);
			// The current list is passed only when it holds more than the single add entry, so the
			// picker can start from the earlier selection.
			if (friendsList != null && friendsList.size() > 1) {
				friendIntent.putExtra("friends", friendsList);
			}
			startActivityForResult(friendIntent, REQUESTCODE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if (REQUESTCODE == requestCode) {
				switch (resultCode) {
				case RESULT_OK:
					// The adapter receives the returned list itself, while friendsList becomes a
					// separate copy of it used for clicks and getIds.
					ArrayList<Friend> tempArray = new ArrayList<>();
					@SuppressWarnings("unchecked")
					ArrayList<Friend> friends = (ArrayList<Friend>) data
							.getSerializableExtra("friends");
					tempArray.addAll(friends);
					adapter.updata(friends);
					friendsList = new ArrayList<>();
					friendsList.addAll(tempArray);
					break;
				default:
					break;
				}
			}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.main_right_text:
			String  ids = getIds();
			// An empty id string means no entry has a usable uid, so a toast asks the user to pick
			// friends and nothing is sent.
			if (ids.length()> 0) {
				// Without a logged-in user no request is sent and no message is shown.
				if (MyApplication.APP_USER != null) {
					Map<String, String> map = new HashMap<>();
					map.put("userid", MyApplication.APP_USER.getId());
					map.put("seq", intentData.getDid());
					map.put("otherids", ids);
					mHttpPostData.asyncUploadStr(Config.host_shareAttentionDevice, ParamsUtils.toPostStr(map), shareAttentionDevice);
				}
			}else {
				Toast.makeText(this, "请选择好友！", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds a comma-separated uid string, skipping null, empty and "null" ids; for example, uids
	 * "7", null and "9" give "7,9".
	 */
	private String getIds(){
		String ids = "";
		for (Friend friend:friendsList) {
			 String id = friend.getUid();
			 if (id != null && !"".equals(id) && !"null".equals(id)) {
				 ids = ids + id + ",";
			}
		}
		// The trailing comma is dropped; if no uid was appended, the result is empty.
		return (ids == "")?"":ids.substring(0, ids.length()-1);
	}
	
	protected static final int GETF_FAIL = 0;
	HttpRequestResultCallback shareAttentionDevice = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			JSONObject jsonObject;
			Message msg = new Message();
			try {
				jsonObject = (JSONObject) jsonTokener.nextValue();
				// A z equal to 1 means the share succeeded; any other value is reported as
				// failure.
				int z = jsonObject.getInt("z");
				if (z == 1) {
					msg.what = GETF_SUEECSS;
				}else {
					msg.what = GETF_FAIL;
				}
			} catch (Exception e) {
				msg.arg1 = GETF_FAIL;
			}
			mHandler.sendMessage(msg);
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.what = GETF_FAIL;
			mHandler.sendMessage(msg);
		}
	};
	
	protected static final int GETF_SUEECSS = 1;
	/**
	 * The handler belongs to the activity's thread, so the toasts and finish run there even when
	 * the request callback does not.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETF_FAIL:
				Toast.makeText(ShareDevieToFriendsActivity.this, "分享设备失败！", Toast.LENGTH_LONG).show();
				break;
			case GETF_SUEECSS:
				Toast.makeText(ShareDevieToFriendsActivity.this, "分享设备成功！", Toast.LENGTH_LONG).show();
				finish();
			default:
				break;
			}
		};
	};
}
