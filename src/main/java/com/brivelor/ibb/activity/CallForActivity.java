/*
 * Shows a contact passed in the launching intent (photo, name, number) and lets the user invite
 * that contact by WeChat or SMS. onCreate reads the contact and the HTTP client before anything
 * else, and valuation registers the WeChat API that weixin later uses. Tapping the invite button
 * posts the user's id and the contact's number to the server, then opens a popup. The popup either
 * sends a WeChat app message and closes the screen, or opens the system messaging app with a
 * prefilled invitation.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.bean.ContractBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.customview.SelectPicPopupWindow;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.BitmapTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.weiXinUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 邀请好友（微信或短信）
 */
public class CallForActivity extends BaseActivity implements OnClickListener {
	private TextView tx_TopBarTitle;
	private ImageView main_left_icon, main_right_icon;
	private TextView number, name;
	private RoundImageView friendsdetail_user_icon;
	private Button friendsdetail_initiate_chat_bt;
	private TextView friendsdetail_user_account, friendsdetail_user_nickname;
	private LinearLayout main;
	private String url = "";
	private String phones = "";
	private String phoneNum = "";
	private ContractBean contractBean;
	private SelectPicPopupWindow menuWindow;

	@Override
	public int getContentViewResourceID() {
		return R.layout.add_friends_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The contact must be present: valuation, the popup handler and callForAction all
		// dereference it without a null check.
		contractBean = getIntent().getParcelableExtra("contractBean");
		// Set before any click can reach callForAction, which uses it.
		mHttpClient = HttpPostData.getInstance();
		initView();
		valuation();
	}

	@SuppressLint("NewApi")
	private void valuation() {
		// Created and registered once per screen; weixin() sends through this instance.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		String pic = "";
		if ((pic == null) || (TextUtils.isEmpty(pic))) {
			pic = contractBean.getContractPhoto();
		}
		// The URL comes from the contact's photo, so a null photo shows the bundled default
		// drawable and any other value, even an empty one, goes to the image loader.
		if (pic != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading)
					.showImageOnFail(R.drawable.loading).cacheInMemory(false)
					.cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(pic, friendsdetail_user_icon, options);
		} else {
			friendsdetail_user_icon.setImageDrawable(getResources().getDrawable(R.drawable.d));
		}
		String name = contractBean.getContractName();
		String phone = contractBean.getContractNumber();
		// Empty or null values clear the text so no layout placeholder stays visible.
		if (!TextUtils.isEmpty(name)) {
			friendsdetail_user_account.setText(name);
		} else {
			friendsdetail_user_account.setText("");
		}
		if (!TextUtils.isEmpty(phone)) {
			friendsdetail_user_nickname.setText(phone);
		} else {
			friendsdetail_user_nickname.setText("");
		}
	}

	private void initView() {
		main = (LinearLayout) findViewById(R.id.main);
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(R.string.invite_friends);
		friendsdetail_user_account = (TextView) findViewById(R.id.friendsdetail_user_account);

		friendsdetail_user_nickname = (TextView) findViewById(R.id.friendsdetail_user_nickname);
		// These two labels are fixed captions beside the contact's name and number.
		name = (TextView) findViewById(R.id.name);
		number = (TextView) findViewById(R.id.phone);
		name.setText(R.string.settingName);
		number.setText(R.string.correct_phone_number);
		friendsdetail_user_icon = (RoundImageView) findViewById(R.id.friendsdetail_user_icon);

		friendsdetail_initiate_chat_bt = (Button) findViewById(R.id.friendsdetail_initiate_chat_bt);
		friendsdetail_initiate_chat_bt.setText(R.string.invite_friends);
		friendsdetail_initiate_chat_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friendsdetail_initiate_chat_bt:
			// The report to the server is asynchronous, so the popup opens without waiting; its
			// result is only logged.
			callForAction();
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick,
					false);
			menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0); break;
		case R.id.main_left_icon:
			this.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 显示的点击事件
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissed first so the popup closes whichever option was picked.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_weixin:
				weixin();
				break;
			case R.id.btn_short_message:
				// With no contact number this branch does nothing, and the popup is already gone.
				if (!TextUtils.isEmpty(contractBean.getContractNumber())) {
					sendSMS(str, contractBean.getContractNumber());
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * The same text serves as the SMS body and the WeChat message description.
	 */
	String str = "Himomdad! I'm here! This application is good there is love! No longer have to worry about his family situation friends ~！http://www.invite.example";
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	private HttpPostData mHttpClient;
	/**
	 * Success only logs the server reply; a failure triggers nothing, so the invite flow continues
	 * either way.
	 */
	HttpRequestResultCallback addFriendsCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.d("ibb", "==========resultStr==========" + resultStr);
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {

		}
	};

	private void weixin() {

		WXAppExtendObject appdata = new WXAppExtendObject();
		// 邀请带上应用图标 (不依赖存储卡上的文件)
		Bitmap icon = Bitmap.createScaledBitmap(
				BitmapTools.drawableToBitmap2(getResources().getDrawable(R.drawable.ic_launcher)), 150, 150, true);
		appdata.fileData = weiXinUtil.bmpToByteArray(icon, false);
		appdata.extInfo = "http://www.invite.example";

		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage(icon);
		msg.title = "Heymomdad";
		msg.description = str;
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		api.sendReq(req);
		// The screen closes right after the request is handed to WeChat, whether or not it is then
		// sent.
		finish();
	}

	/**
	 * Tags the request with a time-based id, e.g. type "appdata" at millis 123456 gives
	 * "appdata123456"; a null type gives just "123456".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void sendSMS(String msg, String phoneNum) {
		// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number; sms_body
		// only prefills the text, and the user still sends it.
		Uri smsToUri = Uri.parse("smsto:" + phoneNum);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", msg);
		startActivity(intent);
	}

	private void callForAction() {
		// Assumes a user object is set on the application; a null id skips the report entirely.
		String UID = MyApplication.APP_USER.getId();
		if (UID != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", UID);
			String phone = contractBean.getContractNumber();
			// The POST body carries the user id under "id" and the contact number under "li"; no
			// request is made when the contact has no number.
			if (!TextUtils.isEmpty(phone)) {
				map.put("li", phone);
				mHttpClient.asyncUploadStr(Config.host_addFrends,
						ParamsUtils.toPostStr(map), addFriendsCallBack);
			}
		}
	}
}
