/*
 * Robolectric tests of the camera flow that starts on the home pager. openCamera logs in with
 * devices, taps play on the device's page, builds CameraDetailActivity from the recorded intent,
 * and waits until the Monitor view's private mFrame bitmap is set. From there the popup menu leads
 * to sharing and to SettingCamActivity, whose quality, WiFi, name and delete entries are followed
 * through further recorded intents. Each screen is built by start, which first checks that the
 * intent targets the expected class. The main and camera fields carry the current test's home and
 * live view.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.datas.Data;
import com.mivevel.ibb.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tutk.IOTC.Monitor;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 摄像头: 首页的摄像头页打开实时画面, 菜单里分享与设置 (清晰度、WiFi、改名、删除); 账号 tianbashisi 的两台摄像头 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	private static final String BALCONY = "801081CAMUID0000000000084";
	private static final String GARAGE = "801081CAMUID0000000000086";
	/**
	 * Set by openCamera, and set again when a test reopens the home.
	 */
	private MainActivity main;
	/**
	 * The live view's controller, kept so that a test can pause, stop and destroy it.
	 */
	private ActivityController<CameraDetailActivity> camera;

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	@After
	public void tearDown() {
		Host.leaveHomes();
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// Asserting the target class first turns a click that opened some other screen into a
		// plain assertion failure.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** 首页上该设备的那一页 */
	private static Fragment page(MainActivity main, String did) throws Exception {
		ViewPager pages = (ViewPager) main.findViewById(R.id.id_vp);
		// The loop keeps the last matching position; if no bean matches, index stays -1.
		int index = -1;
		for (DiscoverListBean bean : Data.mTabDiscoverListBeans) {
			if (did.equals(bean.getDid())) {
				index = Data.mTabDiscoverListBeans.indexOf(bean);
			}
		}
		// Passing false switches the page without animation. The condition is already true, so
		// Host.runUntil returns as soon as it first checks it, and the fragment is fetched after
		// that call.
		pages.setCurrentItem(index, false);
		Host.runUntil("the page", () -> true);
		return (Fragment) ((FragmentStatePagerAdapter) pages.getAdapter()).instantiateItem(pages, index);
	}

	private static Bitmap frame(CameraDetailActivity detail) {
		// The private mFrame is null until the first frame arrives. Its width follows the chosen
		// quality: 320 after the low setting.
		return ReflectionHelpers.getField((Monitor) detail.findViewById(R.id.monitor), "mFrame");
	}

	/** 登录, 在首页点摄像头页的播放按钮, 等实时画面出来 */
	private CameraDetailActivity openCamera(String did) throws Exception {
		main = Host.homeWithDevices("tianbashisi", "123456");
		page(main, did).getView().findViewById(R.id.play_video_img).performClick();
		camera = start(CameraDetailActivity.class, shadowOf(main).getNextStartedActivity());
		CameraDetailActivity detail = camera.get();
		Host.runUntil("the live view", () -> frame(detail) != null);
		return detail;
	}

	/** 右上角菜单的一项: 0 记忆, 1 朋友圈, 2 微信好友, 3 设置 */
	private static void menu(CameraDetailActivity detail, int item) {
		detail.findViewById(R.id.main_right_icon).performClick();
		ListView list = (ListView) shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
		// The view argument is null, so the click listener has to work from the position alone.
		list.performItemClick(null, item, item);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static ListView wifiList(Activity wifi) throws Exception {
		ListView list = (ListView) wifi.findViewById(R.id.mWifiListView);
		// Exactly four rows are expected, the networks the camera reports; at first, row 0 is the
		// checked current network.
		Host.runUntil("the camera's networks", () -> list.getChildCount() == 4);
		return list;
	}

	private static boolean checked(ListView list, int row) {
		return ((CheckBox) list.getChildAt(row).findViewById(R.id.wifi_checkbox)).isChecked();
	}

	private static void setWifi(ListView list, int row, String password) throws Exception {
		// The reset makes the wait below end on the answer to this request, not on an earlier
		// toast. The row click opens the password dialog, which is then filled in and confirmed.
		ShadowToast.reset();
		list.performItemClick(list.getChildAt(row), row, row);
		((EditText) dialog().findViewById(R.id.wifi_password)).setText(password);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.runUntil("the camera's answer", () -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void qualityAndWifiAreSetOnTheCameraAndReadBack() throws Exception {
		CameraDetailActivity detail = openCamera(BALCONY);
		menu(detail, 3);
		ActivityController<SettingCamActivity> settings = start(SettingCamActivity.class,
				shadowOf(detail).getNextStartedActivity());

		settings.get().findViewById(R.id.customQuality_layout).performClick();
		SettingCameraQualityActivity quality = start(SettingCameraQualityActivity.class,
				shadowOf(settings.get()).getNextStartedActivity()).get();
		quality.findViewById(R.id.cameraquality5_layout).performClick();
		// cameraquality5 is the low setting; the wait proves the live frames shrink to 320 pixels
		// wide. After a pause and resume, the settings screen's quality label must read low.
		Host.runUntil("a frame at the low quality", () -> frame(detail).getWidth() == 320);
		settings.pause().resume();
		assertEquals("低", ((TextView) settings.get().findViewById(R.id.customQuality)).getText().toString());

		settings.get().findViewById(R.id.customWIFI_layout).performClick();
		Intent wifiIntent = shadowOf(settings.get()).getNextStartedActivity();
		ActivityController<SettingCameraWifiActivity> wifi = start(SettingCameraWifiActivity.class, wifiIntent);
		ListView list = wifiList(wifi.get());
		assertEquals("TP-LINK_5A3C", ((TextView) list.getChildAt(1).findViewById(R.id.wifi_name)).getText().toString());
		assertTrue(checked(list, 0));
		// 离开一下再回来, 仍收到摄像头的应答
		wifi.pause().resume();
		// 密码太短, 摄像头不接受
		setWifi(list, 1, "123");
		// The three-character password is refused and the check marks stay where they were. The
		// valid password then moves the check from row 0 to row 1.
		assertEquals("操作失败，请重试", ShadowToast.getTextOfLatestToast());
		setWifi(list, 1, "tplink2024");
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertFalse(checked(list, 0));
		assertTrue(checked(list, 1));
		settings.pause().resume();
		// After a resume, the settings screen shows the newly joined network's name.
		assertEquals("TP-LINK_5A3C", ((TextView) settings.get().findViewById(R.id.customWIFI)).getText().toString());

		// Reusing the saved intent builds a new WiFi screen, which lists the networks again and
		// must keep row 1 checked.
		list = wifiList(start(SettingCameraWifiActivity.class, wifiIntent).get());
		assertFalse(checked(list, 0));
		assertTrue(checked(list, 1));
	}

	@Test
	public void theLiveViewSharesToWeChatAndLeavesItsLastFrameOnTheHome() throws Exception {
		CameraDetailActivity detail = openCamera(BALCONY);
		// The last request is kept so that a new one is detected by reference. Item 2 must use the
		// session scene, and its image object must point at a file that exists.
		BaseReq before = WXAPIFactory.getLastReq();
		menu(detail, 2);
		Host.runUntil("the request to WeChat", () -> WXAPIFactory.getLastReq() != before);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(new File(((WXImageObject) req.message.mediaObject).imagePath).isFile());

		// 离开实时画面时存下最后一帧, 首页摄像头页显示它
		detail.findViewById(R.id.main_left_icon).performClick();
		// The back icon finishes the live view. Destroying its controller is followed by the last
		// frame being saved under external storage in ibb/images, named from the part of the
		// device id that starts at CAMUID.
		assertTrue(detail.isFinishing());
		camera.pause().stop().destroy();
		File last = new File(Environment.getExternalStorageDirectory(), "ibb/images/CAMUID0000000000084.jpg");
		Host.runUntil("the last frame saved", last::isFile);
		// 下次进入应用
		Host.leaveHomes();
		// main is replaced after Host.leaveHomes, so the thumbnail check runs on a freshly loaded
		// home.
		main = Host.homeWithDevices("tianbashisi", "123456");
		assertNotNull(((ImageView) page(main, BALCONY).getView().findViewById(R.id.thumb_img)).getDrawable());
	}

	/** 系统内存不足时释放了摄像头, 画面仍开着: 点监听、按住说话、打开设置都不崩溃 */
	@Test
	public void afterLowMemoryTheButtonsDoNotCrash() throws Exception {
		CameraDetailActivity detail = openCamera(BALCONY);
		// waitDialog is a static field of CameraDetailActivity. After onLowMemory, the test
		// cancels it and then uses the listen toggle, a down and up touch pair on the talk button,
		// and the settings item; it passes if none of them throws and settings is still started.
		detail.onLowMemory();
		// 按返回收起释放摄像头时的等待框
		CameraDetailActivity.waitDialog.cancel();
		detail.findViewById(R.id.turnOn).performClick();
		View speak = detail.findViewById(R.id.speak_bt);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		menu(detail, 3);
		assertEquals(SettingCamActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsRenameTheCameraAndDeleteItFromTheHome() throws Exception {
		CameraDetailActivity detail = openCamera(GARAGE);
		menu(detail, 3);
		Intent settingsIntent = shadowOf(detail).getNextStartedActivity();
		SettingCamActivity settings = start(SettingCamActivity.class, settingsIntent).get();

		settings.findViewById(R.id.customName_layout).performClick();
		((EditText) dialog().findViewById(R.id.customEditName)).setText("车库监控");
		// The reset lets the wait below end on the rename's own answer.
		ShadowToast.reset();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.runUntil("the rename answer", () -> ShadowToast.getLatestToast() != null);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The result is handed over by hand, with the settings screen's own code and intent; the
		// detail title changes only through that result.
		shadowOf(detail).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertEquals("车库监控", ((TextView) detail.findViewById(R.id.tx_TopBarTitle)).getText().toString());

		// 拍照换图片: 相机把照片存进点拍照时记下的文件, 结果里没有 URI, 裁剪的是那个文件
		// (宿主里没有媒体库, 打开相机那步走不通, 这里直接交回相机的结果; 2 即 CROP)
		settings.getSharedPreferences("ibbTemp", Context.MODE_PRIVATE).edit().putString("bigIcon", "1.jpg").commit();
		// The result intent carries no uri. The crop request's data must be built from the bigIcon
		// name in the ibbTemp preferences joined to external storage, so 1.jpg becomes a file uri
		// for the external directory's 1.jpg.
		settings.onActivityResult(2, Activity.RESULT_OK, new Intent());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "1.jpg")),
				shadowOf(settings).getNextStartedActivityForResult().intent.getData());

		// 删除: 回到的首页重新载入, 没有这台摄像头了
		settings.findViewById(R.id.deleteDeviceLayout).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the deletion finishes settings and starts MainActivity; the last wait checks
		// that Host.onHome no longer finds the garage camera.
		Host.runUntil("the delete answer", settings::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		Host.runUntil("the home without the camera", () -> !Host.onHome(GARAGE));
	}
}
