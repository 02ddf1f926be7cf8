/*
 * Shows one friend's avatar, account and nickname, read from the "friend" intent extra. Tapping
 * the contents row opens GroupFriendsContentsActivity with the friend under "mFriend". The chat
 * button opens FriendChatActivity with the friend under "chat". Delete asks for confirmation, then
 * posts the user id and friend uid to the delete endpoint. callBack turns the reply into message 0
 * or 1 for mhandler, which on success sets result DELETE_SUCESS and closes the screen.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/***********
 * 我的好友详情
 *
 */
public class GroupFriendsDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Its value matches the key GroupFriendsContentsActivity reads, while this activity reads its
	 * own friend from "friend".
	 */
	public static final String FTAG = "mFriend";
	private Friend mFriend = null;

	private Intent mIntent = null;
	private HttpPostData mhttp;
	/** 删除好友 */// C->S oid:输入
	private Button deletefriend;
	/** 发起会话 */
	private Button friendsdetail_initiate_chat_bt;
	/** 动态 */
	private LinearLayout friendsdetail_user_content;
	/** 头像 */
	private RoundImageView friendsdetail_user_icon;
	/** IBB号 */
	private TextView friendsdetail_user_account;
	/** 名称 */
	private TextView friendsdetail_user_nickname;
	private Context mContext;
	private ImageView main_right_icon;
	private ImageView main_left_icon;
	private TextView tx_TopBarTitle;
	private Handler mhandler;
	/**
	 * Built in initData; it reports delete replies to mhandler.
	 */
	protected HttpRequestResultCallback callBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_friendsdetail_layout);
		// initData must come first, because initView reads mFriend and uses mContext for the
		// toast.
		initData();
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		friendsdetail_user_icon = (RoundImageView) findViewById(R.id.friendsdetail_user_icon);
		friendsdetail_user_account = (TextView) findViewById(R.id.friendsdetail_user_account);
		friendsdetail_user_nickname = (TextView) findViewById(R.id.friendsdetail_user_nickname);
		friendsdetail_user_content = (LinearLayout) findViewById(R.id.friendsdetail_user_content);
		friendsdetail_user_content.setOnClickListener(this);
		friendsdetail_initiate_chat_bt = (Button) findViewById(R.id.friendsdetail_initiate_chat_bt);
		friendsdetail_initiate_chat_bt.setOnClickListener(this);
		deletefriend = (Button) findViewById(R.id.delete_friend);
		deletefriend.setOnClickListener(this);

		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(R.string.group_friends_detail);
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setOnClickListener(this);
		main_right_icon.setVisibility(View.GONE);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));

		if (mFriend != null) {
			String ic = mFriend.getIc();
			// An empty value or the literal text "null" counts as no avatar, and the view keeps
			// its layout image.
			if (!TextUtils.isEmpty(ic) && !ic.equals("null")) {
				ImageLoader.getInstance().displayImage(ic,
						friendsdetail_user_icon);
			}
			friendsdetail_user_account.setText(mFriend.getAt() + "");
			friendsdetail_user_nickname.setText(mFriend.getNm2() + "");
		} else {
			Toast.makeText(mContext, getString(R.string.request_fail), Toast.LENGTH_LONG).show();

		}
	}

	@SuppressLint("HandlerLeak")
	private void initData() {
		mContext = this;
		mIntent = getIntent();
		mhttp = HttpPostData.getInstance();
		if (mIntent != null) {
			mFriend = (Friend) mIntent.getSerializableExtra("friend");

		}
		// z == 1 sends message 0. Any other z, or any exception while parsing (including a reply
		// that is not a JSON object), sends message 1. A network failure posts nothing, so the
		// screen stays as it is.
		callBack = new HttpRequestResultCallback() {

			@Override
			public void requestSuccess(String urlStr, String resultStr) {
				try {
					JSONTokener jsonTokener = new JSONTokener(resultStr);
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					int z = jsonObject.getInt("z");
					if (z == 1) {
						mhandler.sendEmptyMessage(0);
					} else {
						mhandler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void requestFail(String urlStr, int errCode,
					int httpResponseCode, String errMsg) {
			}
		};
		// Assigned after callBack but before any delete request can be sent, since requests only
		// start from the dialog after onCreate. It is created on the main thread, so the toasts
		// and finish run there.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// This result code, defined in GroupMyFriendsActivity, tells a caller that
					// started this screen for a result that the friend was removed.
					setResult(GroupMyFriendsActivity.DELETE_SUCESS);
					Toast.makeText(GroupFriendsDetailActivity.this,
							GroupFriendsDetailActivity.this
									.getString(R.string.success),
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 1:
					Toast.makeText(GroupFriendsDetailActivity.this,
							GroupFriendsDetailActivity.this
									.getString(R.string.fail),
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}

			}

		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The key "mFriend" is the one GroupFriendsContentsActivity reads to get the oid for its
		// requests.
		case R.id.friendsdetail_user_content: {
			Intent intent = new Intent(mContext,
					GroupFriendsContentsActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("mFriend", mFriend);
			intent.putExtras(mBundle);
			mContext.startActivity(intent);
			break;
		}
		case R.id.friendsdetail_initiate_chat_bt: {
			// 发起聊天
			Intent chat = new Intent(this, FriendChatActivity.class);
			Bundle bundles = new Bundle();
			bundles.putSerializable("chat", mFriend);
			chat.putExtras(bundles);
			startActivity(chat);
			break;
		}
		case R.id.delete_friend:

			// Nothing is sent unless the user confirms; cancel only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.memory_icon_delete)
					.setTitle(R.string.alter)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setMessage(getString(R.string.submitdeletefriend))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.submit),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Requires both a logged-in APP_USER and a non-null mFriend,
									// since both are dereferenced here.
									Map<String, String> map = new HashMap<String, String>();
									map.put("id",
											MyApplication.APP_USER.getId());
									map.put("oid", mFriend.getUid());
									mhttp.asyncUploadStr(Config.host_delFriend,
											ParamsUtils.toPostStr(map),
											callBack);
								}
							}).create().show();

			break;
		case R.id.main_left_icon:
			finish();
			break;
		default:
			break;
		}
	}

}
