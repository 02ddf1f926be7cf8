/*
 * Shows one day's sleep report for a device. onCreate reads a device id and a Calendar day from
 * the intent and posts a request. The HTTP callback parses the JSON reply and passes a message to
 * report_handler, which fills a list of seven metric rows and a score circle, or switches to a
 * no-data view. Each row's type is also an index into contents, so tapping a row opens the
 * matching explanation. A drop-down menu shares a screenshot through WeChat, and the static
 * getScoreColor maps a score to a green or red shade.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.PopAdapterBean;
import com.brivelor.ibb.bean.SleepReportItemBean;
import com.brivelor.ibb.bean.MiveVelSleepReport;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppTools;
import com.brivelor.ibb.tools.ImageUtils;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.ScreenShotView;
import com.brivelor.ibb.tools.UIHelper;
import com.brivelor.ibb.tools.weiXinUtil;
import com.brivelor.ibb.view.CicleView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mivevel.ibb.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class SleepReportActivity extends BaseActivity {

	private final static String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final int THUMB_SIZE = 150;

	private IWXAPI api;
	private RelativeLayout bar;
	private TextView tx_TopBarTitle;
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private PopupWindow popupwindow;
	private List<PopAdapterBean> popWindowList = null;
	private com.brivelor.ibb.adapter.MyAdapter popWindowAdapter = null;
	private Dialog load_Dialog = null;
	HttpPostData httpPostData;
	/**
	 * Parses the reply as MiveVelSleepReport and hands it to report_handler rather than touching
	 * views here. It also sets the activity result, so the caller receives "result_value": the
	 * grade when getZ() is 1, or 0 when it is 44.
	 */
	HttpRequestResultCallback sleeReportCallback = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MiveVelSleepReport report = JSON.parseObject(resultStr,
					MiveVelSleepReport.class);
			Message message = report_handler.obtainMessage();
			Intent data = new Intent();
			// Only codes 1 and 44 set a message type; any other code sends a message with what
			// left at 0, which the handler ignores apart from dismissing the loading dialog.
			switch (report.getZ()) {
			case 1:
				message.what = SLEEPDATA_FINISH;
				message.obj = report;
				data.putExtra("result_value", report.getGrade());
				break;
			case 44:
				message.what = SLEEPDATA_NODATA;
				data.putExtra("result_value", 0);
				break;

			default:
				break;
			}
			// Result code 10086 equals REQUESTCODE. For an unrecognised getZ() the intent carries
			// no "result_value".
			setResult(10086, data);
			message.sendToTarget();
			// 成功
			MyLog.e("tag", report.toString());

		}

		// Network or server failures are reported as message 20021, which the handler shows as a
		// toast.
		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode,
				String errMsg) {
			Message message = report_handler.obtainMessage();
			message.what = 20021;
			message.sendToTarget();
		}

	};

	public final static int REQUESTCODE = 10086;
	public final static int SLEEPDATA_FINISH = 20011;
	public final static int SLEEPDATA_NODATA = 20012;

	private CicleView cicleView;
	private TextView not_enough_data;
	private View ll_top;
	private ListView listView;
	List<SleepReportItemBean> beans;
	ViewGroup.LayoutParams layoutParams;
	int grade = 0;
	private MyAdapter adapter;
	/**
	 * Row type codes 0 to 6, in the same order as the entries of contents, so bean.type picks the
	 * explanation text shown when that row is tapped.
	 */
	int allSleep = 0;
	int avgBreath = 1;
	int avgHit = 2;
	int bodyact = 3;
	int leaveBed = 4;
	int goldSleep = 5;
	int goldAll = 6;

	@SuppressLint("DefaultLocale")
	private void upDateDate(MiveVelSleepReport report) {
		beans.clear();
		beans.add(new SleepReportItemBean("睡眠时长", String.format("%.1f",
				(report.getAllsleep() / 60f / 60f))
				+ "小时", allSleep));
		beans.add(new SleepReportItemBean("呼吸均值", report.getItembreaths()
				.getBreathavg()
				+ "次/分", avgBreath));
		beans.add(new SleepReportItemBean("心跳均值", report.getItemhits()
				.getHitavg()
				+ "次/分", avgHit));
		beans.add(new SleepReportItemBean("体动次数", report.getBodyact() + "次",
				bodyact));
		beans.add(new SleepReportItemBean("离床次数", report.getLeavebed() + "次",
				leaveBed));
		beans.add(new SleepReportItemBean("黄金睡眠时间", String.format("%.1f",
				(report.getGoldsleep() / 60f / 60f))
				+ "小时", goldSleep));
		// Golden-sleep share as a whole percentage, e.g. goldsleep 9000 of allsleep 27000 gives
		// 33.33, formatted "33%". The float cast avoids integer division.
		beans.add(new SleepReportItemBean("黄金睡眠率", String.format("%.0f",
				((float) report.getGoldsleep() / report.getAllsleep()) * 100)
				+ "%", goldAll));
		grade = report.getGrade();
	}

	@Override
	public int getContentViewResourceID() {
		return R.layout.sleepreport_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 弹出框分享时使用
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);

		load_Dialog = DialogFactory.createDialogForLoadingSameStyle(this, "正在获取报告...");

		httpPostData = HttpPostData.getInstance();
		initView();
		initForTest();
		initData();

	}

	/**
	 * Sizes the top block to 280/1280 of the second value from getScreenSize: for example, 1920
	 * gives 420 px. Also makes the score circle square, creates the row list and its adapter, and
	 * wires row taps to explanation dialogs.
	 */
	private void initForTest() {
		ll_top = findViewById(R.id.ll_top);
		layoutParams = ll_top.getLayoutParams();
		layoutParams.height = (int) (AppTools.getScreenSize(this)[1] * 280 / 1280f);
		ll_top.setLayoutParams(layoutParams);

		not_enough_data = (TextView) findViewById(R.id.tv_not_enough_data);

		cicleView = (CicleView) findViewById(R.id.slpdetail_souce);
		layoutParams = cicleView.getLayoutParams();
		layoutParams.height = cicleView.fixSize(200);
		layoutParams.width = cicleView.fixSize(200);
		cicleView.setLayoutParams(layoutParams);

		listView = (ListView) findViewById(R.id.list);
		beans = new ArrayList<SleepReportItemBean>();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's type selects the entry of contents, so the seven type codes must stay
				// within the array's bounds.
				SleepReportItemBean bean = beans.get(position);
				String title = bean.getLeft();
				String content = contents[bean.type];

				DialogFactory.createDialogForSleepReportAlert(SleepReportActivity.this, title, content).show();

			}
		});
	}

	/**
	 * Lists the entries of beans as left/right text pairs. getItem returns the position rather
	 * than the bean, so callers index beans themselves.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold;
			// Inflates a row only when no recycled view exists, and caches its two TextViews in a
			// ViewHold tag to avoid repeated lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.slp_report_item, null);
				hold = new ViewHold();
				hold.left = (TextView) convertView
						.findViewById(R.id.textview_left);
				hold.right = (TextView) convertView
						.findViewById(R.id.textview_right);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			hold.left.setText(beans.get(position).getLeft());
			hold.right.setText(beans.get(position).getRight());
			return convertView;
		}

		public class ViewHold {
			public TextView left;
			public TextView right;
		}

	}

	/**
	 * Explanation texts indexed by row type 0 to 6: sleep duration, breathing, heart rate, body
	 * movement, leaving bed, golden sleep and golden-sleep ratio.
	 */
	String[] contents = new String[] {
			"不同年龄段的人的最佳睡眠时间都是不同的：\n60岁以上老年人，每天睡5.5~7小时为佳；\n30~60岁成年人，每天睡7小时左右为佳；\n13~29岁青年人，每天睡8小时左右为佳。",
			"通过对整晚的所有呼吸数据(大约3秒钟一条)\n经过特定的算法，依据相关统计学理论，计算出来的加权均值。\n呼吸率表示一分钟内呼吸的次数。成人平静时的呼吸率约为每分钟12~20次，睡眠时呼吸率将有所下降。呼吸过速指呼吸率超过20次/分，常见于发热、疼痛、贫血、甲状腺功能亢进及心力衰竭等。呼吸过缓指呼吸率低于12次/分，呼吸过缓常见于镇静剂过量、以及颅内压增高等。呼吸暂停常见于打鼾患者，严重者表现为睡眠中反复憋醒、睡醒后头痛、血压升高；夜间心绞痛、心律紊乱，甚至猝死。发现此问题者需及时就医。",
			"通过对整晚的所有心跳数据(大约3秒钟一条)\n经过特定的算法，依据相关统计学理论，计算出来的加权均值。\n心率表示一分钟内心脏跳动的次数。正常人安静时的心率：成年男性约为60-80次/分；女性约为70~90次/分；入睡状态时心率减少，男性为50~70次/分，女性为60~70次/分。睡眠中心率过低或过高表示身体可能出现高血压，心脏疾病等问题，心跳骤停可能引发睡眠中猝死的危险。长期熬夜，喝酒，抽烟等不良生活习惯容易导致心率失常。",
			"睡眠时的体动次数反应人的睡眠-觉醒状态，监测体动次数有助于对特殊人群的睡眠形式进行评估，能够辅助诊断失眠、周期性腿动、睡眠呼吸暂停综合征等不同形式的睡眠障碍。",
			"睡眠时离床次数反应夜间因各种原因起夜的次数。睡眠过程中多次清醒离床严重影响睡眠质量，可能反应身体的前列腺、肾功能问题。此外，睡前的饮食、睡眠环境也将影响离床次数。",
			"也叫作深度睡眠，是睡眠的一个部分。最佳睡眠时间为晚上11点至次日6点，而晚上11点至次日3点为睡眠黄金时间。此时肝脏的代谢最为旺盛。若长期错过这段睡眠黄金时间，将会发生睡眠障碍，导致身体机能紊乱。",
			"指黄金睡眠时间占全部睡眠时间的百分比。" };

	/**
	 * Binds the top bar. The back icon finishes the activity, and the right icon toggles the share
	 * menu, shifted left by a quarter of the bar width. The right icon starts out invisible.
	 */
	private void initView() {
		bar = (RelativeLayout) findViewById(R.id.bar);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					// A new PopupWindow and item list are built on every open.
					initmPopupWindowView();
					int width = bar.getWidth() / 4;
					popupwindow.showAsDropDown(main_right_icon, -width, 0);
				}
			}
		});
		main_right_icon.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.popwindow_view,
				null, false);
		// 创建PopupWindow实例
		int width = bar.getWidth() / 2 + 120;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;

		popupwindow = new PopupWindow(customView, width, height, true);

		popupwindow.setOutsideTouchable(true);

		// 自定义view添加触摸事件
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					// Clearing the field makes the next tap on the right icon build a fresh window
					// instead of toggling this one.
					popupwindow = null;
				}
				return false;
			}
		});
		// 这里必须要设置一下
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		ListView listview = (ListView) customView
				.findViewById(R.id.listView_select);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					if ("nao".equals(
							popWindowList.get(position).getType().trim())) {
						shareImage("nao");
					} else if ("weixin".equals(popWindowList.get(position)
							.getType().trim())) {
						shareImage("weixin");
					} else if ("friend".equals(popWindowList.get(position)
							.getType().trim())) {
						shareImage("friend");
					} else if ("share".equals(popWindowList.get(position)
							.getType().trim())) {
						// "share" and "setting" need the device id from the intent; when it is
						// absent the tap only closes the menu.
						String tmpdid = intentData.getDid();
						if (tmpdid != null) {
							Intent shareToFriends = new Intent(
									SleepReportActivity.this,
									ShareDevieToFriendsActivity.class);
							shareToFriends.putExtra("did", tmpdid);
							startActivity(shareToFriends);
						}
					} else if ("setting".equals(popWindowList.get(position)
							.getType().trim())) {
						String tmpdid = intentData.getDid();
						if (tmpdid != null) {
							Intent settingCall = new Intent(
									SleepReportActivity.this,
									SettingSleepActivity.class);
							settingCall.putExtra("did", tmpdid);
							// Opened for a result, so onActivityResult can update the title with
							// the renamed device.
							startActivityForResult(settingCall, REQUESTCODE);
						}
					}
				if (popupwindow != null) {
					popupwindow.dismiss();
				}
				}
		});

		// The menu holds two entries, timeline ("friend") and chat ("weixin"); their type strings
		// must match those tested in the click handler.
		popWindowList = new ArrayList<PopAdapterBean>();
		PopAdapterBean bean = new PopAdapterBean("friend",
				R.drawable.share_friend, getString(R.string.shareToFriends));
		popWindowList.add(bean);

		bean = new PopAdapterBean("weixin", R.drawable.share_weixin, getString(R.string.shareToChat));
		popWindowList.add(bean);

		popWindowAdapter = new com.brivelor.ibb.adapter.MyAdapter(this, popWindowList);
		listview.setAdapter(popWindowAdapter);
	}

	/**
	 * WeChat targets require the WeChat app, while "nao" works without it. Once installation is
	 * confirmed, a screenshot is taken, and the callback sends it to WeChat or opens the publish
	 * screen with it.
	 */
	private void shareImage(final String type) {
		boolean flag = api.isWXAppInstalled();
		if (!flag && !type.equals("nao")) {
			Toast.makeText(this, R.string.tip_wx_notinstall, Toast.LENGTH_SHORT).show();
		} else {
			UIHelper.addScreenShot(SleepReportActivity.this, new ScreenShotView.OnScreenShotListener() {

				@SuppressLint("NewApi")
				@Override
				public void onComplete(Bitmap bm) {
					String mCutImagePath = ScreenShotView.TEMP_SHARE_FILE_NAME;
					if (type.equals("friend") || type.equals("weixin")) {
						WXImageObject imgObj = new WXImageObject();
						imgObj.setImagePath(mCutImagePath);

						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;

						// Loads the screenshot from the shared temp path, scales it to a 150x150
						// thumbnail, and recycles the full bitmap once it has been scaled.
						Bitmap bmp = BitmapFactory.decodeFile(mCutImagePath);
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
						bmp.recycle();
						msg.thumbData = weiXinUtil.bmpToByteArray(thumbBmp, true); // 设置缩略图

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						// "friend" posts to the WeChat timeline, and "weixin" sends to a chat
						// session.
						if (type.equals("friend")) {
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
						} else {
							req.scene = SendMessageToWX.Req.WXSceneSession;
						}
						api.sendReq(req);
					} else if (type.equals("nao")) {
						Intent intent = new Intent(SleepReportActivity.this, MemoryPublishContentActivity.class);
						intent.putExtra("SELECT_PHOTO_PATH", mCutImagePath);
						try {
							// Writes the captured bitmap at quality 100 to the temp path passed in
							// the intent before the publish screen opens. A write failure is only
							// logged, and the screen still starts.
							ImageUtils.saveImageToSD(SleepReportActivity.this, ScreenShotView.TEMP_SHARE_FILE_NAME,
									bm, 100);
						} catch (IOException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				}
			});
		}
	}

	private String buildTransaction(final String type) {
		// Gives each WeChat request a unique tag, e.g. "img" followed by the current milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	// 设置页返回后更新标题
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the settings screen updates the title, and it expects the intent to
		// carry "deviceName".
		if (REQUESTCODE == requestCode) {
			switch (resultCode) {
			case RESULT_OK:
				String name = data.getStringExtra("deviceName");
				tx_TopBarTitle.setText(name);
			}
		}
	}

	private DiscoverListBean intentData;
	private Calendar cur_day;

	@SuppressLint("DefaultLocale")
	private void initData() {
		if (main_left_icon != null) {
			main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		}
		if (main_right_icon != null) {
			main_right_icon.setImageDrawable(getResources().getDrawable(R.drawable.more_button_status));
		}
		String tmpdid = getIntent().getStringExtra("did");
		if (tmpdid != null) {
			intentData = MyApplication.share_devices.get(tmpdid);
		}
		cur_day = (Calendar) getIntent().getSerializableExtra("day");
		if (cur_day != null && cur_day instanceof Calendar && intentData != null
				&& intentData instanceof DiscoverListBean) {
			// Calendar.MONTH is zero-based, hence +1. For example, MONTH 2 and day 5 give "3", the
			// month label, "5", the day label, then the report label.
			String titleStr = String.format("%d%s%d%s%s", cur_day.get(Calendar.MONTH) + 1,
					getString(R.string.slpreport_title_month), cur_day.get(Calendar.DAY_OF_MONTH),
					getString(R.string.slpreport_title_day), getString(R.string.slpreport_title_report));
			tx_TopBarTitle.setText(titleStr);
			// 获取睡眠报告数据
			load_Dialog.show();
			getSleepReport();
		}
	}

	private void getSleepReport() {
		// Sends uid, the device id as "seq" and the day as Unix seconds. No request is made
		// without a logged-in user.
		if (MyApplication.APP_USER != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", MyApplication.APP_USER.getId());
			map.put("seq", intentData.getDid());
			map.put("day", cur_day.getTimeInMillis() / 1000 + "");
			httpPostData.asyncUploadStr(Config.host_GetSleepReportMiveVel, ParamsUtils.toPostStr(map),
					sleeReportCallback);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler report_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SLEEPDATA_FINISH:
				upDateDate((MiveVelSleepReport) msg.obj);
				initReportView();
				break;
			case SLEEPDATA_NODATA:
				initNoDataView();
				break;
			case 20021:
				Toast.makeText(SleepReportActivity.this, "网络出问题了.", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			if (load_Dialog != null && load_Dialog.isShowing()) {
				load_Dialog.dismiss();
			}
		}
	};

	/**
	 * Refreshes the list from beans and draws the grade that upDateDate stored.
	 */
	private void initReportView() {
		adapter.notifyDataSetChanged();
		cicleView.setValue(grade);
	}

	/**
	 * Hides the score block and the list, and shows the not-enough-data text instead.
	 */
	private void initNoDataView() {
		ll_top.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		not_enough_data.setVisibility(View.VISIBLE);
	}

	/**
	 * 根据当前分数计算颜色：不低于中值时取绿色系，低于中值时取红色系
	 */
	public static int getScoreColor(double curScore, double totalScore,
			double midScore, int alpha) {
		final float minGreenR = 100.0f, minGreenG = 219.0f, minGreenB = 151.0f;
		final float maxGreenR = 159.0f, maxGreenG = 247.0f, maxGreenB = 196.0f;
		final float maxRedR = 247.0f, maxRedG = 159.0f, maxRedB = 158.0f;
		final float minRedR = 220.0f, minRedG = 100.0f, minRedB = 101.0f;
		double curColR, curColG, curColB;

		// The scale is 0 at midScore, 1 at totalScore, and negative below the mid value. For total
		// 100 and mid 60, a score of 80 gives 0.5 and a score of 40 gives -0.5.
		double curScale = (curScore - midScore) / (totalScore - midScore);

		// At or above mid, the colour moves from light green toward darker green: a score of 80
		// gives RGB (129, 233, 173) after truncation. Below mid, the negative scale pulls the red
		// down from 220/100/101: a score of 40 gives (206, 70, 72).
		if (curScore >= midScore) {
			curColR = maxGreenR - (maxGreenR - minGreenR) * curScale;
			curColG = maxGreenG - (maxGreenG - minGreenG) * curScale;
			curColB = maxGreenB - (maxGreenB - minGreenB) * curScale;
		} else {
			curColR = minRedR + (maxRedR - minRedR) * curScale;
			curColG = minRedG + (maxRedG - minRedG) * curScale;
			curColB = minRedB + (maxRedB - minRedB) * curScale;
		}

		return Color.argb(alpha, (int) curColR, (int) curColG, (int) curColB);
	}

}
