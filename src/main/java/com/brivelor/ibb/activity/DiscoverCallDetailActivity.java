/*
 * Shows the call detail records of one device, named by the "did" intent extra, and offers a
 * top-bar popup menu for sharing a screenshot or opening related screens. onCreate registers the
 * WeChat API, binds the views, sets the title from MyApplication.share_devices and then asks
 * GetDiscoverCallData for the records. The dataCallBack method caches a non-empty result under TAG
 * plus did and posts it to the handler, which rebuilds the list adapter on the main thread.
 * onResume replays that cached list through the same handler message, so earlier records can
 * appear before the request answers. initView must run before initData, because initData writes
 * into the views it binds.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.adapter.CallDetailAdapter;
import com.brivelor.ibb.adapter.MyAdapter;
import com.brivelor.ibb.bean.CallDetailBean;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.PopAdapterBean;
import com.brivelor.ibb.datas.GetDiscoverCallData;
import com.brivelor.ibb.fragment.VpSimpleFragment;
import com.brivelor.ibb.tools.CacheTools;
import com.brivelor.ibb.tools.ImageUtils;
import com.brivelor.ibb.tools.ScreenShotView;
import com.brivelor.ibb.tools.UIHelper;
import com.brivelor.ibb.tools.weiXinUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mivevel.ibb.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiscoverCallDetailActivity extends BaseActivity implements View.OnClickListener, GetDiscoverCallData.DataSourceCallBack, AdapterView.OnItemClickListener {
	public static final String TAG = "DiscoverCallDetailActivity";
	private RelativeLayout bar;
	private GetDiscoverCallData callDetailData;
	private DiscoverListBean intentData;
	private String did = "";
	private String pic = "";
	private String nm = "";
	private String na = "";
	private ListView callDetailList;
	private ArrayList<CallDetailBean> callDetailDatas;
	private TextView tx_TopBarTitle;
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private CallDetailAdapter callAdapter;
	// PopWindow属性组
	private PopupWindow popupwindow;
	private List<PopAdapterBean> popWindowList = null;
	private MyAdapter popWindowAdapter = null;

	private IWXAPI api;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信APPID

	/**
	 * Edge length in pixels of the square WeChat thumbnail; the screenshot is scaled to 150 by 150
	 * whatever its aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * Request code for the settings screen, checked in onActivityResult to pick up a renamed
	 * device.
	 */
	public static final int REQUESTCODE = 10086;
	private View left_line = null;
	public static final int Request_Success = 1008611;
	public static final int Request_Fail = 1008612;

	/**
	 * Runs on the main thread, so both the cache replay in onResume and dataCallBack can post
	 * results here and the ListView is only touched here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Request_Success:
				// Each success message replaces the list and adapter outright; if obj is null the
				// old adapter stays, while an empty list installs an adapter with zero rows.
				callDetailDatas = new ArrayList<CallDetailBean>();
				ArrayList<CallDetailBean> datas = (ArrayList<CallDetailBean>) msg.obj;
				if (datas != null) {
					callDetailDatas.addAll(datas);
					callAdapter = new CallDetailAdapter(DiscoverCallDetailActivity.this, callDetailDatas, did);
					callDetailList.setAdapter(callAdapter);
					callAdapter.notifyDataSetChanged();
					// The line starts INVISIBLE in initView and is shown only once some data
					// arrives; nothing here hides it again.
					if (left_line != null && left_line instanceof View) {
						if (datas.size() > 0) {
							left_line.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int getContentViewResourceID() {
		return R.layout.discover_calldetail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API is created and registered before any share can happen, since shareImage sends
		// through this instance.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		initView();
		initData();
		getDataAction();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the same key as dataCallBack, TAG followed by the device id, so each device keeps
		// its own cached list; did is already set because getDataAction runs in onCreate.
		String tag = TAG + did;
		List<CallDetailBean> tCallDetailBeans = (List<CallDetailBean>) CacheTools.readHttpCache(MyApplication.CACHE_DIR, tag);
		if (tCallDetailBeans != null && tCallDetailBeans.size() > 0) {
			Message msg = new Message();
			msg.what = Request_Success;
			msg.obj = tCallDetailBeans;
			handler.sendMessage(msg);
		}
	}

	private void getDataAction() {
		// Sets the did field that the cache key, the adapter and the share and setting intents all
		// read.
		did = getIntent().getStringExtra("did");
		callDetailData = new GetDiscoverCallData(this);
		callDetailData.setCallBack(this);
		callDetailData.getCallDetailAction("", "", did);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initData() {
		// Looks the device up by id in the shared map; without an entry the title stays blank and
		// nm stays empty.
		intentData = MyApplication.share_devices.get(getIntent().getStringExtra("did"));
		if (intentData != null) {
			tx_TopBarTitle.setText(intentData.getNm() + "");
			nm = intentData.getNm();
		} else {
			tx_TopBarTitle.setText("");
		}
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_right_icon.setImageDrawable(getResources().getDrawable(R.drawable.more_button_status));
	}

	private void initView() {
		bar = (RelativeLayout) this.findViewById(R.id.bar);
		this.tx_TopBarTitle = (TextView) this.findViewById(R.id.tx_TopBarTitle);
		this.main_left_icon = (ImageView) this.findViewById(R.id.main_left_icon);
		main_left_icon.setOnClickListener(this);
		this.main_right_icon = (ImageView) this.findViewById(R.id.main_right_icon);
		main_right_icon.setOnClickListener(this);
		callDetailList = (ListView) this.findViewById(R.id.callDetailList);

		// Hidden until data arrives so the divider does not show over an empty list.
		left_line = this.findViewById(R.id.group_tiao);
		if (left_line != null && left_line instanceof View) {
			left_line.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.main_right_icon:
			// A second tap on the menu icon closes an open popup instead of building another one.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				break;
			}
			// The popup is rebuilt on every opening, so its items and adapter are always fresh.
			initmPopupWindowView();
			int i = bar.getWidth() / 4;
			popupwindow.showAsDropDown(main_right_icon, 0, 0);
			popupwindow.showAtLocation(bar, Gravity.RIGHT | Gravity.RIGHT, bar.getWidth() / 2, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 返回数据源
	 */
	@Override
	public void dataCallBack(ArrayList<CallDetailBean> datas) {
		// Only a non-empty result is cached, so an empty or null answer keeps the earlier cache
		// for onResume.
		if (datas != null && datas.size() > 0) {
			String tag = TAG + did;
			CacheTools.saveHttpCache(MyApplication.CACHE_DIR, tag, datas);
		}
        // The message is posted whatever the result, so an empty answer also clears the shown
        // list.
        Message msg = new Message();
        msg.what = Request_Success;
        msg.obj = datas;
        handler.sendMessage(msg);
	}

	public void initmPopupWindowView() {
		// # 获取自定义布局文件popwindow_view.xml的视图
		View customView = getLayoutInflater().inflate(R.layout.popwindow_view, null, false);
		// # 创建PopupWindow实例，宽度为bar宽度的一半加120，高度填满
		int width = bar.getWidth() / 2 + 120;
		popupwindow = new PopupWindow(customView, width, LayoutParams.MATCH_PARENT, true);
		popupwindow.setOutsideTouchable(true);
		// A background drawable is set together with outside touchability so that touches outside
		// the popup can dismiss it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// # 控制popupwindow的OnTouch，按其他地方时popupwindow消失
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				// Returning false lets the touch still reach the list rows; the field is cleared
				// so later checks see no popup.
				return false;
			}
		});

		ListView listview = (ListView) customView.findViewById(R.id.listView_select);
		listview.setOnItemClickListener(this);
		// The type string of each bean is the key that onItemClick matches on, so a new menu entry
		// needs a matching branch there.
		popWindowList = new ArrayList<PopAdapterBean>();
		PopAdapterBean bean = new PopAdapterBean("nao", R.drawable.share_nao, getString(R.string.shareToMemorry));
		popWindowList.add(bean);
		PopAdapterBean bean1 = new PopAdapterBean("friend", R.drawable.share_friend, getString(R.string.shareToFriends));
		popWindowList.add(bean1);
		PopAdapterBean bean2 = new PopAdapterBean("weixin", R.drawable.share_weixin, getString(R.string.shareToChat));
		popWindowList.add(bean2);
		PopAdapterBean bean4 = new PopAdapterBean("share", R.drawable.share2friend, getString(R.string.shareDevicesToYourFriends));
		popWindowList.add(bean4);
		PopAdapterBean bean3 = new PopAdapterBean("setting", R.drawable.tab_setting_selected, getString(R.string.setting));
		popWindowList.add(bean3);
		popWindowAdapter = new MyAdapter(DiscoverCallDetailActivity.this, popWindowList);
		listview.setAdapter(popWindowAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		// Dispatches on the trimmed type key of the tapped row; the three share types all go
		// through shareImage, and setting waits for a result.
		if ("nao".equals(popWindowList.get(position).getType().trim())) {
			shareImage("nao");
		} else if ("weixin".equals(popWindowList.get(position).getType().trim())) {
			shareImage("weixin");
		} else if ("friend".equals(popWindowList.get(position).getType().trim())) {
			shareImage("friend");
		} else if ("share".equals(popWindowList.get(position).getType().trim())) {
			Intent shareToFriends = new Intent(DiscoverCallDetailActivity.this, ShareDevieToFriendsActivity.class);
			shareToFriends.putExtra("did", did);
			startActivity(shareToFriends);
		} else if ("setting".equals(popWindowList.get(position).getType().trim())) {
			Intent settingCall = new Intent(DiscoverCallDetailActivity.this, SettingCallActivity.class);
			settingCall.putExtra("did", did);
			// Started for a result so that a rename made in settings can update this title in
			// onActivityResult.
			startActivityForResult(settingCall, REQUESTCODE);
		}
		// Closes the menu after any choice, including one that started another screen.
		if (popupwindow != null) {
			popupwindow.dismiss();
		}
	}

	private void shareImage(final String type) {
		UIHelper.addScreenShot(DiscoverCallDetailActivity.this, new ScreenShotView.OnScreenShotListener() {
			/**
			 * mCutImagePath 已经截图后生成的图片路径
			 */
			@SuppressLint("NewApi")
			@Override
			public void onComplete(Bitmap bm) {
				// Both branches work from this fixed temp file path rather than passing the bitmap
				// on directly.
				String mCutImagePath = ScreenShotView.TEMP_SHARE_FILE_NAME;
				if (type.equals("friend") || type.equals("weixin")) {
					WXImageObject imgObj = new WXImageObject();
					imgObj.setImagePath(mCutImagePath);

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					Bitmap bmp = BitmapFactory.decodeFile(mCutImagePath);
					// The full decoded image is recycled right after scaling because only the
					// small thumbnail is kept for the message.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = weiXinUtil.bmpToByteArray(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					// friend posts to the WeChat timeline; weixin sends to a single chat.
					if (type.equals("friend")) {
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					} else
						req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				} else if (type.equals("nao")) {
					Intent intent = new Intent(DiscoverCallDetailActivity.this, MemoryPublishContentActivity.class);
					intent.putExtra("SELECT_PHOTO_PATH", mCutImagePath);
					try {
						// The screenshot is written to the temp path before the publish screen
						// starts, so that screen opens this capture; a failed write is only
						// logged, and the screen still opens.
						ImageUtils.saveImageToSD(DiscoverCallDetailActivity.this, ScreenShotView.TEMP_SHARE_FILE_NAME, bm, 100);
					} catch (IOException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			}
		});
	}

	private String buildTransaction(final String type) {
		// Gives each request a unique tag, for example "img" followed by the current millisecond
		// count; a null type yields the count alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUESTCODE == requestCode) {
			switch (resultCode) {
			case RESULT_OK:
				String name = data.getStringExtra("deviceName");
				tx_TopBarTitle.setText(name);
				// Hands the result on with VpSimpleFragment.Refresh so the screen that opened this
				// one can show the new name too.
				setResult(VpSimpleFragment.Refresh, data);
				break;
			default:
				break;
			}
		}
	}
}
