/*
 * Covers the sleep device screens end to end: the live chart and alarm on the Discover page, the
 * sleep detail with its date and time picker, WeChat share and pinch zoom, and the settings screen
 * for sound, rename, picture and delete. sleepPage logs in and returns a FragmentSleep from the
 * Discover ViewPager's adapter. series reads achartengine chart data by reflection, and readings
 * loads the expected per-minute records from seed.json, resolved beside CloudServer. post sends a
 * form straight to Config.host so results can be checked against the server's stored state.
 * idleFor advances the main looper for screens that send their requests after a delay.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.Host;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.fragment.FragmentSleep;
import com.brivelor.ibb.server.CloudServer;
import com.mivevel.ibb.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 睡眠仪: 发现页的实时数据和报警、睡眠详情、睡眠仪设置 (改变状态的用 fengjiu 的两台设备) */
@RunWith(RobolectricTestRunner.class)
public class SleepDeviceTest {
	private MainActivity main;

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	/** 登录并打开首页, 返回发现页第 index 页 */
	private FragmentSleep sleepPage(String account, String password, int index) throws Exception {
		// main is kept in the field because later steps read the activities it started.
		main = Robolectric.buildActivity(MainActivity.class, Host.login(account, password)).setup().get();
		final ViewPager vp = (ViewPager) main.findViewById(R.id.id_vp);
		// The pager fills only after the login data arrives, so this waits until position index
		// exists.
		Host.runUntil("the Discover pages", () -> vp.getAdapter().getCount() > index);
		return (FragmentSleep) ((FragmentStatePagerAdapter) vp.getAdapter()).instantiateItem(vp, index);
	}

	/** 图表 (lineChar 里的 GraphicalView) 画的第 n 条曲线, 还没有则 null */
	private static XYSeries series(View lineChar, int n) throws Exception {
		// Once data is drawn, the GraphicalView is lineChar's first child. Before that the child
		// is missing or of another type, and null is returned.
		View chart = ((ViewGroup) lineChar).getChildAt(0);
		if (!(chart instanceof GraphicalView)) {
			return null;
		}
		// dataset is a private field of GraphicalView, so it is read by reflection.
		Field f = GraphicalView.class.getDeclaredField("dataset");
		f.setAccessible(true);
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) f.get(chart);
		return dataset.getSeriesCount() > n ? dataset.getSeriesAt(n) : null;
	}

	/** 种子里该设备记录的读数 {start, step, hit, bre, alt} */
	private static JSONObject readings(String did) {
		InputStream in = CloudServer.class.getResourceAsStream("seed.json");
		// The \A delimiter makes Scanner return the whole stream as one token.
		return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
				.getJSONObject("sleepReadings").getJSONObject(did);
	}

	private static int[] ints(String csv) {
		// Turns "60,62,0" into {60, 62, 0}. A blank or non-numeric item throws
		// NumberFormatException.
		return Arrays.stream(csv.split(",")).mapToInt(Integer::parseInt).toArray();
	}

	/** 直接向云端发一个请求 (核对云端保存的状态) */
	private static JSONObject post(String endpoint, String form) throws Exception {
		// The endpoint is appended to Config.host. setDoOutput makes the connection send the form
		// as the request body, and the reply is parsed as a single JSON object.
		HttpURLConnection c = (HttpURLConnection) new URL(Config.host + endpoint).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** 运行主线程消息, 让时钟走 ms 毫秒 (详情页的请求延时发出) */
	private static void idleFor(long ms) throws InterruptedException {
		// Advances the main looper in 100 ms steps and also sleeps the real thread, giving both
		// posted UI messages and background work time. ms is rounded up to whole steps, so 250
		// runs three steps.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** 点选择对话框里一个滚轮的减一按钮 (NumberPicker 的最后一个子视图) */
	private static void decrement(AlertDialog picker, int wheel) {
		ViewGroup np = (ViewGroup) picker.findViewById(wheel);
		// The last child of the wheel is taken as its decrement button, moving the wheel back one
		// value.
		np.getChildAt(np.getChildCount() - 1).performClick();
	}

	/** 详情图表里非零的心率点, 每个应是记录中该时刻的读数; 返回点数 */
	private static int checkHeart(View lineChar, JSONObject rec) throws Exception {
		int[] hit = ints(rec.getString("hit"));
		XYSeries heart = series(lineChar, 0);
		int n = 0;
		for (int i = 0; i < heart.getItemCount(); i++) {
			if (heart.getY(i) > 0) {
				// x is in seconds, so (x - start) / 60 is the minute index into hit. A point 180 s
				// after start must equal hit[3], and the delta of 0 requires an exact match.
				assertEquals(hit[(int) ((heart.getX(i) - rec.getLongValue("start")) / 60)], heart.getY(i), 0);
				n++;
			}
		}
		return n;
	}

	/** 两个时间标签 (HH:mm) 相差的分钟数 */
	private static int minutes(Activity screen, int from, int to) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("HH:mm");
		long a = f.parse(((TextView) screen.findViewById(from)).getText().toString()).getTime();
		long b = f.parse(((TextView) screen.findViewById(to)).getText().toString()).getTime();
		// Differences wrap past midnight: 23:55 to 00:10 gives (-1425 + 1440) % 1440 = 15 minutes.
		return (int) (((b - a) / 60000 + 1440) % 1440);
	}

	/** 发现页的睡眠仪页: 推送来的实时读数按记录的顺序画进心率、呼吸曲线 */
	@Test
	public void realtimeReadingsDrawTheChart() throws Exception {
		final View lineChar = sleepPage("lisi01", "abc123", 0).getView().findViewById(R.id.lineChar);
		JSONObject rec = readings("HY00024B59030002");
		final int[] hit = ints(rec.getString("hit"));
		final int[] bre = ints(rec.getString("bre"));
		// 最后两个点是记录中相邻的两条读数 (心率、呼吸都对上)
		Host.runUntil("two pushed readings", () -> {
			XYSeries h = series(lineChar, 0), b = series(lineChar, 1);
			// Tries every consecutive pair of records against points 48 and 49, requiring heart
			// and breath to match together. A heart value of 0 at point 48 means nothing has been
			// pushed yet, so the loop is skipped.
			for (int k = 0; h != null && h.getY(48) > 0 && k + 1 < hit.length; k++) {
				if (hit[k] == h.getY(48) && hit[k + 1] == h.getY(49) && bre[k] == b.getY(48) && bre[k + 1] == b.getY(49)) {
					return true;
				}
			}
			return false;
		});
	}

	/** 报警: 呼吸报警图标和响应按钮; 响应后图标、按钮消失, 云端不再有该报警 */
	@Test
	public void answeringTheAlarmClearsIt() throws Exception {
		View page = sleepPage("fengjiu", "777777", 0).getView();
		final View deal = page.findViewById(R.id.deal_button);
		Host.runUntil("the alarm", () -> deal.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, page.findViewById(R.id.alarm_icon_breath).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.alarm_icon_hreat).getVisibility());

		deal.performClick();
		Host.runUntil("the answer", () -> deal.getVisibility() == View.GONE);
		assertEquals("处理成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.findViewById(R.id.alarm_icon_breath).getVisibility());
		// Asks the server directly for this account's alarms. The device's array must be empty
		// after the answer.
		JSONObject alarms = post("GetSleepDeviceAlarm", "uid=10007&type=android");
		assertEquals(0, alarms.getJSONArray("HY00074B59030007").size());
	}

	/**
	 * 睡眠详情 (点发现页的设备图片打开): 最后一次读数前的一段; 日期时间选择换一段;
	 * 没有读数的一天只有零线; 分享菜单把截屏发给微信; 两指缩放图表的时段
	 */
	@Test
	public void aDaysSleepDetail() throws Exception {
		sleepPage("lisi01", "abc123", 0).getView().findViewById(R.id.big_device_img).performClick();
		final SleepDetailActivity detail = Robolectric.buildActivity(SleepDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final View lineChar = detail.findViewById(R.id.lineChar);
		// Each poll advances the looper by 100 ms, because the detail's request is posted with a
		// delay.
		Host.runUntil("the chart", () -> {
			idleFor(100);
			return series(lineChar, 0) != null;
		});
		JSONObject rec = readings("HY00024B59030002");
		// Minute 479 after start is taken as the last reading. Its date heads the day title, and
		// its HH:mm is the sixth time label.
		Date last = new Date((rec.getLongValue("start") + 479 * 60) * 1000);
		assertEquals("奶奶的睡眠仪", ((TextView) detail.findViewById(R.id.tx_TopBarTitle)).getText().toString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(last),
				((TextView) detail.findViewById(R.id.slpdetail_daytitle)).getText().toString());
		assertEquals(new SimpleDateFormat("HH:mm").format(last),
				((TextView) detail.findViewById(R.id.slpdetail_times6)).getText().toString());
		assertEquals(4, checkHeart(lineChar, rec));

		// 选早一小时: 那一段的 5 条读数
		detail.findViewById(R.id.slpdetail_clkcenterbg).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		decrement(picker, R.id.np_hour);
		// Moves the hour wheel back by one and confirms, so the detail should load the segment one
		// hour before the last reading.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(500);
		Calendar chosen = Calendar.getInstance();
		chosen.setTime(last);
		chosen.add(Calendar.HOUR_OF_DAY, -1);
		// Calendar.HOUR is the 12-hour field, so the expected label uses 12-hour hours.
		assertEquals(String.format("%02d:26:00", chosen.get(Calendar.HOUR)),
				((TextView) detail.findViewById(R.id.slpdetail_clk_time)).getText().toString());
		assertEquals(5, checkHeart(lineChar, rec));

		// 前一天没有读数
		detail.findViewById(R.id.slpdetail_clkcenterbg).performClick();
		picker = ShadowAlertDialog.getLatestAlertDialog();
		decrement(picker, R.id.np_date);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(500);
		// chosen already holds one hour earlier. Going back one more day mirrors the date wheel's
		// decrement.
		chosen.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(chosen.getTime()),
				((TextView) detail.findViewById(R.id.slpdetail_daytitle)).getText().toString());
		assertEquals(0, checkHeart(lineChar, rec));

		// 分享菜单: 发给微信好友
		detail.findViewById(R.id.main_right_icon).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView_select);
		// Menu row 1 targets a WeChat chat. The wait accepts only a request whose transaction
		// starts with img.
		shadowOf(menu).performItemClick(1);
		Host.runUntil("the WeChat request", () -> WXAPIFactory.getLastReq() instanceof SendMessageToWX.Req
				&& ((SendMessageToWX.Req) WXAPIFactory.getLastReq()).transaction.startsWith("img"));
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.getLastReq()).scene);

		// 两指张开放大一倍的时段, 再张开一次, 捏拢到四分之三: 5 分钟 -> 10 -> 20 -> 15
		View chart = ((ViewGroup) lineChar).getChildAt(0);
		// Each row gives the x passed at pointer down, the x passed at pointer up, and the
		// expected minutes. The span scales by down over up: 5×100/50=10, 10×100/50=20,
		// 20×75/100=15.
		for (float[] p : new float[][] { { 100, 50, 10 }, { 100, 50, 20 }, { 75, 100, 15 } }) {
			chart.dispatchTouchEvent(Host.twoFingers(0, 0, MotionEvent.ACTION_POINTER_DOWN, 0, 0, p[0], 0));
			chart.dispatchTouchEvent(Host.twoFingers(0, 0, MotionEvent.ACTION_POINTER_UP, 0, 0, p[1], 0));
			assertEquals((int) p[2], minutes(detail, R.id.slpdetail_times1, R.id.slpdetail_times6));
		}
	}

	/**
	 * 睡眠仪设置 (睡眠详情右上角菜单的 "设置"): 进通知设置; 名称为空、与已有设备重名时不提交; 改名、换图片保存到云端;
	 * 删除后回到首页, 云端不再关注该设备
	 */
	@Test
	public void renamePictureAndDelete() throws Exception {
		sleepPage("fengjiu", "777777", 1).getView().findViewById(R.id.big_device_img).performClick();
		// 先选好报警提示音 (铃声3), 改名、换图后仍是它 (宿主的媒体解码: 铃声是 20 毫秒的静音)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20, 0));
		SettingSoundActivity sound = Robolectric.buildActivity(SettingSoundActivity.class,
				new Intent(main, SettingSoundActivity.class).putExtra("did", "HY00074B59030008")).setup().get();
		ListView sounds = (ListView) sound.findViewById(R.id.setting_sound_listlayout);
		Host.runUntil("the sounds", () -> sounds.getChildCount() > 2);
		// Row 2 is the third sound, the one named in the comment above.
		sounds.performItemClick(sounds.getChildAt(2), 2, 2);
		sound.findViewById(R.id.main_right_text).performClick();
		Host.runUntil("the sound saved", sound::isFinishing);
		SleepDetailActivity detail = Robolectric.buildActivity(SleepDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// 还没有读数: 没有最后一次睡眠, 详情停在现在, 加载框关闭
		Dialog loading = ReflectionHelpers.getField(detail, "load_Dialog");
		Host.runUntil("the detail loaded", () -> {
			idleFor(100);
			return !loading.isShowing();
		});
		long selected = ((Calendar) ReflectionHelpers.getField(detail, "sel_time")).getTimeInMillis();
		// With no readings, the selected time stays within one day of now.
		assertTrue(Math.abs(System.currentTimeMillis() - selected) < 86400000L);
		detail.findViewById(R.id.main_right_icon).performClick();
		shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView_select)).performItemClick(3);
		final SettingSleepActivity setting = Robolectric.buildActivity(SettingSleepActivity.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		TextView name = (TextView) setting.findViewById(R.id.customName);
		assertEquals("书房睡眠仪", name.getText().toString());
		assertEquals("HY00074B59030008", ((TextView) setting.findViewById(R.id.deviceNum)).getText().toString());
		setting.findViewById(R.id.customsleep_Noti_layout).performClick();
		Intent noti = shadowOf(setting).getNextStartedActivity();
		assertEquals(SettingNotiSleepActivity.class.getName(), noti.getComponent().getClassName());
		assertEquals("HY00074B59030008", noti.getStringExtra("did"));
		// Each pair is the typed name and its expected toast: an empty name, the account's other
		// device name, then a new accepted name. Each step waits for its own toast before the next
		// dialog opens.
		for (String[] c : new String[][] { { "", "设备名称不能为空!" }, { "爷爷的睡眠仪", "设备名字需唯一!" }, { "客房睡眠仪", "修改成功" } }) {
			setting.findViewById(R.id.customName_layout).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.customEditName)).setText(c[0]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.runUntil(c[1], () -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals("客房睡眠仪", name.getText().toString());
		// The new name is also put in the result intent for the screen that started settings.
		assertEquals("客房睡眠仪", shadowOf(setting).getResultIntent().getStringExtra("deviceName"));
		// The rename keeps the sound chosen before it.
		assertEquals("R.raw.p_003", MyApplication.share_devices.get("HY00074B59030008").getVc());

		// 拍照: 相机把照片存进点拍照时记下的文件, 结果里没有 URI, 裁剪的是那个文件
		// (宿主里没有媒体库, 打开相机那步走不通, 这里直接交回相机的结果; 2 即 CROP)
		setting.getSharedPreferences("ibbTemp", Context.MODE_PRIVATE).edit().putString("bigIcon", "1.jpg").commit();
		setting.onActivityResult(2, Activity.RESULT_OK, new Intent());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "1.jpg")),
				shadowOf(setting).getNextStartedActivityForResult().intent.getData());

		// 换图片: 从相册选, 裁剪后上传
		setting.findViewById(R.id.img).performClick();
		// Item 1 of the picture dialog is the album option, which starts an activity for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(setting).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// A real JPEG on disk gives the album result a readable file URI.
		File file = new File(setting.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(setting).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(setting).getNextStartedActivityForResult().intent;
		ShadowToast.reset();
		// The crop result carries the bitmap in the data extra. Toasts were reset before it, so
		// the wait matches only the upload's toast.
		shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Host.runUntil("the upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The renamed device is entry 1 of the slp array, and its picture must now be an http URL.
		JSONObject device = post("GetDeviceInfo", "id=10007").getJSONArray("slp").getJSONObject(1);
		assertEquals("客房睡眠仪", device.getString("nm"));
		assertTrue(device.getString("pic").startsWith("http://"));

		setting.findViewById(R.id.deleteDeviceLayout).performClick();
		// Confirms the delete dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.runUntil("the delete", setting::isFinishing);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		// Only the account's other sleep device is still followed.
		JSONArray left = post("GetDeviceInfo", "id=10007").getJSONArray("slp");
		assertEquals(1, left.size());
		assertEquals("HY00074B59030007", left.getJSONObject(0).getString("did"));
	}
}
