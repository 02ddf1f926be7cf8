/*
 * Robolectric tests that drive the call-device screens end to end: MainActivity's discover pager,
 * the FragmentCall page with its call list, DiscoverCallDetailActivity with its popup menu, and
 * SettingCallActivity and SettingSoundActivity. Each test logs in through home and turns to a
 * device with callPage. It then clicks views and passes conditions to Host.runUntil for results
 * that arrive later, such as list rows, toasts or finishing activities. Row helpers read ListView
 * children by position, so they need the rows already laid out.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.datas.Data;
import com.brivelor.ibb.fragment.FragmentCall;
import com.mivevel.ibb.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 呼叫器: 发现页的呼叫记录与响应、呼叫详情与分享菜单、呼叫器设置 (改名、图片、提示音、删除) */
@RunWith(RobolectricTestRunner.class)
public class CallDeviceTest {
	/** 周七 (10041) 的两台呼叫器, 只由本类的测试改动 */
	private static final String BALCONY = "HY00414B59010001", STUDY = "HY00414B59010002";

	/**
	 * Before each test, Host.useStandIns runs and a media info provider is installed. The provider
	 * gives every data source a 20 ms duration and no preparation delay. Without it, the shadow
	 * MediaPlayer rejects data sources it has no info for, so any ringtone a screen plays would
	 * fail.
	 */
	@Before
	public void setUp() {
		Host.useStandIns();
		// 宿主的媒体解码: 铃声都是 20 毫秒的静音
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20, 0));
	}

	@After
	public void tearDown() {
		Host.leaveHomes();
	}

	/**
	 * Logs in, opens MainActivity from the intent Host.login returns, and waits until the discover
	 * pager has at least one page, so that callPage can index into it.
	 */
	private static MainActivity home(String account, String password) throws Exception {
		MainActivity main = Host.home(Host.login(account, password));
		ViewPager vp = (ViewPager) main.findViewById(R.id.id_vp);
		Host.runUntil("the Discover pages", () -> vp.getAdapter().getCount() > 0);
		return main;
	}

	/** 发现页翻到该呼叫器的一页 */
	static FragmentCall callPage(MainActivity main, String did) throws Exception {
		ViewPager vp = (ViewPager) main.findViewById(R.id.id_vp);
		// The page index is the device's position in Data.mTabDiscoverListBeans, so the pager is
		// taken to follow that list's order. An id that is not in the list runs past the end and
		// get throws IndexOutOfBoundsException.
		int index = 0;
		while (!did.equals(Data.mTabDiscoverListBeans.get(index).getDid())) {
			index++;
		}
		vp.setCurrentItem(index);
		// instantiateItem returns the adapter's fragment for that position. The wait that follows
		// makes sure its view exists before callers look up children in it.
		FragmentCall page = (FragmentCall) vp.getAdapter().instantiateItem(vp, index);
		Host.runUntil("the call page", () -> page.getView() != null);
		return page;
	}

	private static ListView calls(FragmentCall page) {
		return (ListView) page.getView().findViewById(R.id.callList);
	}

	/**
	 * getChildAt counts only laid-out children, so row 0 is the first visible row. It matches
	 * adapter position 0 only while the list is scrolled to the top.
	 */
	private static String text(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.callingText)).getText().toString();
	}

	/**
	 * disponseLayout is the per-row action button that the tests click to answer or finish a call,
	 * and whose VISIBLE or GONE state they assert.
	 */
	private static View button(ListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.disponseLayout);
	}

	/** 点设备大图, 打开呼叫详情 (FragmentCall 的方式) */
	static DiscoverCallDetailActivity detail(MainActivity main, FragmentCall page) throws Exception {
		page.getView().findViewById(R.id.big_device_img).performClick();
		// Robolectric records the intent from the image click instead of launching it. The
		// activity is built from getNextStartedActivity and run through setup, which creates,
		// starts and resumes it.
		return Robolectric.buildActivity(DiscoverCallDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void waitToast(String text) throws Exception {
		// Only the latest toast is matched. A test that expects the same text a second time calls
		// ShadowToast.reset first; otherwise the earlier toast would satisfy the wait at once.
		Host.runUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 详情右上角的菜单: 分享截图三项、分享设备给好友和设置 */
	private static ListView menu(DiscoverCallDetailActivity d) {
		d.findViewById(R.id.main_right_icon).performClick();
		// The menu lives in a PopupWindow reached through the application's shadow. Pinning the
		// count at five keeps the indexes the tests use meaningful: 2 for sharing to a friend and
		// 4 for settings.
		ListView menu = (ListView) shadowOf(d.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView_select);
		assertEquals(5, menu.getAdapter().getCount());
		return menu;
	}

	private static void choose(ListView menu, int item) {
		// A fresh row view comes from the adapter, and the index is passed as both position and
		// id. This fires the OnItemClickListener without the row being laid out.
		menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
	}

	/** 张三的客厅呼叫器: 最新的 3 条记录, 响应正在呼叫的一条, 再到详情里完成它, 并把详情截图分享给微信好友 */
	@Test
	public void callsAreListedAndAnswered() throws Exception {
		MainActivity main = home("zhangsan", "123456");
		FragmentCall page = callPage(main, "HY00014B59010001");
		ListView calls = calls(page);
		Host.runUntil("the calls", () -> calls.getChildCount() > 0);
		// The three rows are, newest first, an unanswered call, a call being answered and a
		// finished call. Only the unanswered row shows its action button.
		assertEquals(3, calls.getChildCount());
		assertEquals("正在呼叫", text(calls, 0));
		assertEquals("李四 响应中", text(calls, 1));
		assertEquals("李四 完成", text(calls, 2));
		assertEquals(View.VISIBLE, button(calls, 0).getVisibility());
		assertEquals(View.GONE, button(calls, 1).getVisibility());

		// Answering row 0 switches it to the answering state under the signed-in user's name, and
		// its response label changes to the finish text.
		button(calls, 0).performClick();
		Host.runUntil("the answer", () -> "张三 响应中".equals(text(calls, 0)));
		assertEquals("完成", ((TextView) calls.getChildAt(0).findViewById(R.id.responseText)).getText().toString());

		DiscoverCallDetailActivity d = detail(main, page);
		ListView history = (ListView) d.findViewById(R.id.callDetailList);
		Host.runUntil("the call history", () -> history.getChildCount() > 0);
		assertEquals("客厅呼叫器", ((TextView) d.findViewById(R.id.tx_TopBarTitle)).getText().toString());
		// The history adapter holds five entries. Its child count is used only to wait for layout.
		assertEquals(5, history.getAdapter().getCount());
		assertEquals("张三 响应中", text(history, 0));
		assertEquals(View.VISIBLE, history.getChildAt(0).findViewById(R.id.linearLayout2).getVisibility());
		// Clicking the first history row's button finishes that call, and the button becomes GONE.
		button(history, 0).performClick();
		Host.runUntil("the finish", () -> "张三 完成".equals(text(history, 0)));
		assertEquals(View.GONE, button(history, 0).getVisibility());

		ListView menu = menu(d);
		assertEquals("分享给微信好友", ((TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.text)).getText().toString());
		// The last request is kept so that a new one can be detected by reference. Item 2 must
		// send to a single chat, the session scene.
		BaseReq before = WXAPIFactory.getLastReq();
		choose(menu, 2);
		Host.runUntil("the WeChat request", () -> WXAPIFactory.getLastReq() != before);
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.getLastReq()).scene);
	}

	/** 详情右上角菜单 -> 设置: 改名后详情的标题随之改变; 删除后设备离开发现页 */
	@Test
	public void callDeviceIsRenamedAndDeleted() throws Exception {
		MainActivity main = home("zhouqi", "zq1234");
		// This account starts with two discover pages; after the deletion below, one should be
		// left.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.id_vp)).getAdapter().getCount());
		DiscoverCallDetailActivity d = detail(main, callPage(main, BALCONY));
		// Item 4 starts settings for a result, which is how the new name reaches the detail
		// screen.
		choose(menu(d), 4);
		Intent toSettings = shadowOf(d).getNextStartedActivityForResult().intent;
		SettingCallActivity settings = Robolectric.buildActivity(SettingCallActivity.class, toSettings).setup().get();
		assertEquals(BALCONY, ((TextView) settings.findViewById(R.id.deviceNum)).getText().toString());

		settings.findViewById(R.id.customName_layout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.customEditName)).setText("阳台的呼叫器");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("修改成功");
		// The two activities are built separately, so Robolectric does not deliver the result
		// between them. The test hands SettingCallActivity's result intent to the detail screen
		// itself, and the title only changes through that result.
		shadowOf(d).receiveResult(toSettings, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		assertEquals("阳台的呼叫器", ((TextView) d.findViewById(R.id.tx_TopBarTitle)).getText().toString());

		settings.findViewById(R.id.deleteDeviceLayout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ViewPager vp = (ViewPager) main.findViewById(R.id.id_vp);
		// Confirming the deletion shrinks the pager to one page, and the bean left in the list
		// must be the study device. The settings screen finishes and starts MainActivity.
		Host.runUntil("the device leaves the home", () -> vp.getAdapter().getCount() == 1);
		assertEquals(STUDY, Data.mTabDiscoverListBeans.get(0).getDid());
		assertTrue(settings.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Opens SettingCallActivity directly, with the device id in the did extra, without going
	 * through the detail menu.
	 */
	private static SettingCallActivity settings(MainActivity main, String did) {
		return Robolectric.buildActivity(SettingCallActivity.class,
				new Intent(main, SettingCallActivity.class).putExtra("did", did)).setup().get();
	}

	/** 设备图片: 从相册选图、裁剪后上传; 提示音: 提示音页选“铃声3”保存; 再次登录, 发现页的设备带着这个提示音 */
	@Test
	public void pictureAndSoundAreSet() throws Exception {
		MainActivity main = home("zhouqi", "zq1234");
		SettingCallActivity settings = settings(main, STUDY);
		settings.findViewById(R.id.img).performClick();
		// Item 1 of the picture dialog chooses the album. The album and crop screens are each
		// started for a result, and their results are fed back in order: first a file uri, then a
		// 200 by 200 bitmap in the data extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(settings).getNextStartedActivityForResult().intent;
		shadowOf(settings).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/1.jpg")));
		Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		waitToast("修改成功");

		SettingSoundActivity sound = Robolectric.buildActivity(SettingSoundActivity.class,
				new Intent(main, SettingSoundActivity.class).putExtra("did", STUDY)).setup().get();
		ListView sounds = (ListView) sound.findViewById(R.id.setting_sound_listlayout);
		// Row 2 is read below, so the wait needs at least three laid-out rows.
		Host.runUntil("the sounds", () -> sounds.getChildCount() > 2);
		assertEquals("铃声3", ((TextView) sounds.getChildAt(2).findViewById(R.id.setting_sound_cell_title)).getText().toString());
		sounds.performItemClick(sounds.getChildAt(2), 2, 2);
		Host.runUntil("the mark", () -> sounds.getChildAt(2).findViewById(R.id.setting_sound_cell_select).getVisibility() == View.VISIBLE);
		// main_right_text saves the choice; the sound page finishing marks the save as done.
		sound.findViewById(R.id.main_right_text).performClick();
		Host.runUntil("the sound saved", sound::isFinishing);
		SettingCallActivity again = settings(main, STUDY);
		// A newly built settings screen shows the chosen sound under a label text different from
		// the sound list's title.
		assertEquals("Ring 3", ((TextView) again.findViewById(R.id.customMusic)).getText().toString());
		// 再改名 (原名确认): 提示音不变
		ShadowToast.reset();
		again.findViewById(R.id.customName_layout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("修改成功");

		home("zhouqi", "zq1234");
		// Logging in again reloads Data.mTabDiscoverListBeans. This device is expected last in the
		// list, with the chosen sound's resource name in vc.
		assertEquals("R.raw.p_003", Data.mTabDiscoverListBeans.get(Data.mTabDiscoverListBeans.size() - 1).getVc());
	}

	/** 设置页选铃声确认, 再打开铃声框不换铃声又确认: 照常保存 */
	@Test
	public void aRingtoneIsConfirmedTwice() throws Exception {
		SettingCallActivity settings = settings(home("zhouqi", "zq1234"), STUDY);
		settings.findViewById(R.id.customMusic_layout).performClick();
		AlertDialog rings = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Ring item 2 is picked before the private mp player is switched to EMULATE. In that mode,
		// using the player in an invalid state, such as after release, throws
		// IllegalStateException.
		shadowOf(rings).clickOnItem(2);
		// 宿主的播放器如真机: 释放后再用抛 IllegalStateException
		shadowOf((MediaPlayer) ReflectionHelpers.getField(settings, "mp")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Each confirm must end in the save toast: the first after picking a ring, the second
		// after reopening the dialog without choosing one. The reset between them keeps the first
		// toast from ending the second wait.
		rings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("修改成功");
		ShadowToast.reset();
		settings.findViewById(R.id.customMusic_layout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("修改成功");
	}

	/** 没有网络时保存提示音: 提示设置失败, 加载框关闭, 留在提示音页 */
	@Test
	public void aSoundSavedWithoutNetworkFails() throws Exception {
		MainActivity main = home("zhouqi", "zq1234");
		SettingSoundActivity sound = Robolectric.buildActivity(SettingSoundActivity.class,
				new Intent(main, SettingSoundActivity.class).putExtra("did", STUDY)).setup().get();
		// The outage begins after the sound screen has loaded, so only the save request meets it.
		Host.serverUnreachable();
		sound.findViewById(R.id.main_right_text).performClick();
		waitToast("提示音设置失败，请重试");
		// The latest dialog is the loading dialog. It must be dismissed, and the sound page must
		// stay open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(sound.isFinishing());
	}

	/** 空名称: 云端拒绝, 设置页提示修改失败, 再改名时仍是原名 */
	@Test
	public void anEmptyNameIsRefused() throws Exception {
		SettingCallActivity settings = settings(home("zhouqi", "zq1234"), STUDY);
		settings.findViewById(R.id.customName_layout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.customEditName)).setText("");
		// The empty name is sent, refused by the server and reported with a failure toast. The
		// reopened dialog still holds the old name, so the stored name is unchanged after a
		// refusal.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("修改失败");
		settings.findViewById(R.id.customName_layout).performClick();
		EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.customEditName);
		assertEquals("书房呼叫器", name.getText().toString());
	}

	/** 在发现页响应后, 还停在“正在呼叫”的详情页再响应同一呼叫: 云端拒绝, 提示操作失败 */
	@Test
	public void aCallCannotBeAnsweredTwice() throws Exception {
		MainActivity main = home("zhouqi", "zq1234");
		FragmentCall page = callPage(main, STUDY);
		DiscoverCallDetailActivity d = detail(main, page);
		ListView history = (ListView) d.findViewById(R.id.callDetailList);
		ListView calls = calls(page);
		// Both lists are loaded before any click, so the detail list still shows the call as
		// ringing with its button visible.
		Host.runUntil("both lists", () -> history.getChildCount() > 0 && calls.getChildCount() > 0);
		assertEquals(View.VISIBLE, button(history, 0).getVisibility());

		// Answering from the pager changes only the pager's list. The detail row is not refreshed,
		// so its second answer is refused with an error toast and the row stays in the ringing
		// state.
		button(calls, 0).performClick();
		Host.runUntil("the answer", () -> "周七 响应中".equals(text(calls, 0)));
		button(history, 0).performClick();
		waitToast("操作失败，请重试");
		assertEquals("正在呼叫", text(history, 0));
	}
}
