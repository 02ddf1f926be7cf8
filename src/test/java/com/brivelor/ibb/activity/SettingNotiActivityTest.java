/*
 * Checks per-device notification rules for a call device and a sleep device, and whether the rules
 * survive reopening their screens. setUp logs in, builds MainActivity and waits until the shared
 * device map and DbHandler hold what the rule screens read. open fetches a device's rules with
 * getPushData before building a rule screen, and pick drives the range picker and hands its result
 * back. save clicks the title-bar action and waits for the screen to finish. After each save the
 * tests reopen the screen, so assertions read what was stored rather than what is still displayed.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.db.DbHandler;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.mivevel.ibb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 呼叫器、睡眠仪的通知规则: 时间段、心率范围, 保存后再打开仍在; 关闭通知删除规则 */
@RunWith(RobolectricTestRunner.class)
public class SettingNotiActivityTest {
	private static final String CALL = "HY00014B59010001", SLP = "HY00014B59030001";
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.useStandIns();
		main = Robolectric.buildActivity(MainActivity.class, Host.login("zhangsan", "123456")).setup().get();
		// Waits for all four conditions, treating an id of 0 from DbHandler as not loaded yet.
		Host.runUntil("the devices and the rule data", () -> MyApplication.share_devices.containsKey(SLP)
				&& DbHandler.share().getAppPushRespondID() != 0 && DbHandler.share().getTimeConditionID(0, 24) != 0
				&& DbHandler.share().getCallActionID() != 0);
	}

	/** 如设置页 (SettingCallActivity / SettingSleepActivity) 那样先取设备的规则, 再打开通知设置 */
	private <T extends Activity> T open(Class<T> screen, String did) throws Exception {
		// A one-element array lets the anonymous Handler set a flag that the lambda below can
		// read. Only a positive msg.what counts as the rules having arrived; otherwise the wait
		// continues.
		final boolean[] got = { false };
		MyApplication.share_devices.get(did).getPushData(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.what > 0;
			}
		});
		Host.runUntil("the device's rules", () -> got[0]);
		return Robolectric.buildActivity(screen, new Intent(main, screen).putExtra("did", did)).setup().get();
	}

	/** 点开一个范围, 选第 low 个开始值和第 high 个结束值并保存; 返回范围页 */
	private SettingLowHighDataActivity pick(Activity screen, int cell, int low, int high) {
		screen.findViewById(cell).performClick();
		// The click starts the range screen. The same intent builds SettingLowHighDataActivity and
		// is later used to route its result back to the rule screen.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		SettingLowHighDataActivity range = Robolectric.buildActivity(SettingLowHighDataActivity.class, intent).setup().get();
		((NumberPicker) range.findViewById(R.id.setting_lowhigh_low)).setValue(low);
		((NumberPicker) range.findViewById(R.id.setting_lowhigh_high)).setValue(high);
		range.findViewById(R.id.main_right_text).performClick();
		// A rejected pair leaves the range screen open and passes no result back, so the rule
		// screen keeps its previous range.
		if (range.isFinishing()) {
			shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(range).getResultIntent());
		}
		return range;
	}

	private void save(final Activity screen) throws Exception {
		screen.findViewById(R.id.main_right_text).performClick();
		Host.runUntil("the rules saved", screen::isFinishing);
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aTimeRangeRuleForTheCallDeviceIsListedWhenOpenedAgain() throws Exception {
		SettingNotiCallActivity noti = open(SettingNotiCallActivity.class, CALL);
		// With no rule saved yet, the call device shows the full-day range.
		assertEquals("00:00 ~ 24:00", text(noti, R.id.setcallnoti_timecontent));
		noti.findViewById(R.id.setcallnoti_notibtn).performClick();
		pick(noti, R.id.setcallnoti_timelayout, 1, 1);   // 08:00 ~ 20:00
		save(noti);

		noti = open(SettingNotiCallActivity.class, CALL);
		assertEquals(View.VISIBLE, noti.findViewById(R.id.setcallnoti_timelayout).getVisibility());
		assertEquals("08:00 ~ 20:00", text(noti, R.id.setcallnoti_timecontent));
	}

	/** 没有网络时打开呼叫器设置, 取不到设备的规则; 进通知设置: 时间段是默认的全天 */
	@Test
	public void withoutTheRulesTheCallDeviceShowsTheDefaultTimeRange() throws Exception {
		DiscoverFragment discover = (DiscoverFragment) main.getSupportFragmentManager().findFragmentById(R.id.mian_layout);
		Host.runUntil("this login's devices", () -> ReflectionHelpers.getField(discover, "mDatas") != null);
		// This is set only after the Discover fragment has loaded its devices, so the login works
		// normally and only the later rule fetch fails.
		Host.serverUnreachable();
		SettingCallActivity settings = Robolectric.buildActivity(SettingCallActivity.class,
				new Intent(main, SettingCallActivity.class).putExtra("did", CALL)).setup().get();
		settings.findViewById(R.id.customNoti_layout).performClick();
		// The rule screen is built from the intent the settings screen started, so it shows
		// whatever settings passed on without fetched rules.
		SettingNotiCallActivity noti = Robolectric.buildActivity(SettingNotiCallActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("00:00 ~ 24:00", text(noti, R.id.setcallnoti_timecontent));
	}

	@Test
	public void aHeartRangeNotInTheDataIsRefusedAndTurningOffDeletesTheRules() throws Exception {
		SettingNotiSleepActivity noti = open(SettingNotiSleepActivity.class, SLP);
		assertEquals("60 ~ 100", text(noti, R.id.setsleepnoti_heartcontent));
		noti.findViewById(R.id.setsleepnoti_notibtn).performClick();
		// 开始 80 高于结束 75: 没有这个范围, 留在范围页
		ShadowToast.reset();
		// Indices 3 and 0 give the inverted pair from the comment above, so pick returns a range
		// screen that is still open.
		assertFalse(pick(noti, R.id.setsleepnoti_heartlayout, 3, 0).isFinishing());
		assertEquals(noti.getString(R.string.setting_push_lowhigh_wrong), ShadowToast.getTextOfLatestToast());
		pick(noti, R.id.setsleepnoti_heartlayout, 0, 0);   // 45 ~ 75
		save(noti);

		noti = open(SettingNotiSleepActivity.class, SLP);
		assertEquals("45 ~ 75", text(noti, R.id.setsleepnoti_heartcontent));
		// Toggling notifications off and saving removes the rules. On reopening, the heart row is
		// hidden and the default range is back.
		noti.findViewById(R.id.setsleepnoti_notibtn).performClick();
		save(noti);

		noti = open(SettingNotiSleepActivity.class, SLP);
		assertEquals(View.GONE, noti.findViewById(R.id.setsleepnoti_heartlayout).getVisibility());
		assertEquals("60 ~ 100", text(noti, R.id.setsleepnoti_heartcontent));
	}
}
