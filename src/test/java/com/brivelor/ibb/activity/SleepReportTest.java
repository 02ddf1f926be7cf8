/*
 * Exercises the sleep report screens under Robolectric: it logs in through Host, waits for the
 * home's device lists, opens a day's report, a sub-report built locally from a SleepReportBean, or
 * a day from the history tab, and checks texts, visibilities, dialogs and the score handed back in
 * the result intent. The helpers report and historyDay start an activity and then wait until its
 * data has arrived, so the assertions run on a loaded screen. Device lists in Data and
 * MyApplication are static and outlive a test, which is why home clears them first and tearDown
 * leaves the homes.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.SleepReportBean;
import com.brivelor.ibb.bean.SleepReportLeaveBean;
import com.brivelor.ibb.datas.Data;
import com.brivelor.ibb.tools.ScreenShotView;
import com.mivevel.ibb.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 睡眠报告、子报告和历史页某一天 (云端由设备记录的各夜算出报告) */
@RunWith(RobolectricTestRunner.class)
public class SleepReportTest {

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	/** 离开首页: 之前的测试的首页不再随清掉的设备重排 */
	@After
	public void tearDown() {
		Host.leaveHomes();
	}

	/** 登录, 首页取到关注的 devices 台设备后返回 (先清掉之前的测试留在进程里的设备) */
	private static MainActivity home(String account, String password, int devices) throws Exception {
		// Both lists must be emptied before logging in, because the wait below compares exact
		// sizes; stale entries from an earlier test would push the count past devices and the wait
		// would never be met.
		Data.mTabDiscoverListBeans.clear();
		MyApplication.share_devices.clear();
		MainActivity main = Host.home(Host.login(account, password));
		// The wait ends only when both static lists hold exactly devices entries, so a partial
		// load does not count.
		Host.runUntil("the devices", () -> Data.mTabDiscoverListBeans.size() == devices && MyApplication.share_devices.size() == devices);
		return main;
	}

	/** daysAgo 天前的零点 */
	private static Calendar day(int daysAgo) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over month and year, so daysAgo 1 on the first of a month gives the
		// last day of the previous month.
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// This set overload clears hour, minute and second, but MILLISECOND keeps the current
		// value, so two calls can differ by up to 999 ms.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		return c;
	}

	/** 如 SleepDetailActivity 打开报告: did 和那天 */
	private static SleepReportActivity report(String did, int daysAgo) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SleepReportActivity.class);
		i.putExtra("did", did);
		i.putExtra("day", day(daysAgo));
		SleepReportActivity r = Robolectric.buildActivity(SleepReportActivity.class, i).setup().get();
		// The result intent is the signal that the report has been handled; only after it is set
		// is the loading dialog expected to close.
		Host.runUntil("the report", () -> shadowOf(r).getResultIntent() != null);
		Host.runUntil("the dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		return r;
	}

	/** 历史页打开的某天, 等报告到来 */
	private static AboutHiYoActivity historyDay(Intent i) throws Exception {
		AboutHiYoActivity a = Robolectric.buildActivity(AboutHiYoActivity.class, i).setup().get();
		// Either view becoming visible ends the wait, so the helper works both for days with
		// records and for days showing not-enough-data.
		Host.runUntil("the day's report", () -> a.findViewById(R.id.scroll).isShown() || a.findViewById(R.id.tv_not_enough_data).isShown());
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 报告列表的一行 "项目 数值" */
	private static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		// Left and right texts are joined by one space, which is the form the row assertions use,
		// for example "睡眠时长 7.5小时".
		return ((TextView) v.findViewById(R.id.textview_left)).getText() + " " + ((TextView) v.findViewById(R.id.textview_right)).getText();
	}

	private static String dialogTitle() {
		// Reads the title view of whichever dialog was shown last, so it must be called right
		// after the click that opens it.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.slp_report_alert_title)).getText().toString();
	}

	@Test
	public void aReportShowsTheNightsNumbersAndExplainsThem() throws Exception {
		home("lisi01", "abc123", 1);
		SleepReportActivity r = report("HY00024B59030002", 1);
		Calendar d = day(1);
		// Calendar.MONTH is zero-based, hence the +1; for March 5 the expected title is
		// "3月5日睡眠报告".
		assertEquals((d.get(Calendar.MONTH) + 1) + "月" + d.get(Calendar.DAY_OF_MONTH) + "日睡眠报告", text(r, R.id.tx_TopBarTitle));
		ListView list = (ListView) r.findViewById(R.id.list);
		// Seven rows are listed; row 3 is not asserted here.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("睡眠时长 7.5小时", row(list, 0));
		assertEquals("呼吸均值 13次/分", row(list, 1));
		assertEquals("心跳均值 63次/分", row(list, 2));
		assertEquals("离床次数 2次", row(list, 4));
		assertEquals("黄金睡眠时间 1.5小时", row(list, 5));
		assertEquals("黄金睡眠率 20%", row(list, 6));
		// 75 is the night's score passed back to the caller under "result_value"; -1 would mean
		// the extra is missing.
		assertEquals(75, shadowOf(r).getResultIntent().getIntExtra("result_value", -1));

		// getChildAt only sees rows that have been laid out, so the test waits until row 4 exists
		// before clicking it.
		Host.runUntil("the rows", () -> list.getChildCount() > 4);
		list.performItemClick(list.getChildAt(4), 4, 4);
		assertEquals("离床次数", dialogTitle());
	}

	@Test
	public void aSubReportScoresTheNightItIsGivenAndSharesItsScreen() throws Exception {
		SleepReportBean night = new SleepReportBean();
		Calendar d = day(1);
		// Offsets are minutes after yesterday's midnight: 22:40 into bed, 23:20 asleep, 30:20
		// (06:20 the next day) awake, 30:35 out of bed, giving 40 minutes to fall asleep and 7
		// hours of sleep.
		night.goBed_time.setTimeInMillis(d.getTimeInMillis() + (22 * 60 + 40) * 60000L);
		night.goSlp_time.setTimeInMillis(d.getTimeInMillis() + (23 * 60 + 20) * 60000L);
		night.endSlp_time.setTimeInMillis(d.getTimeInMillis() + (30 * 60 + 20) * 60000L);
		night.endBed_time.setTimeInMillis(d.getTimeInMillis() + (30 * 60 + 35) * 60000L);
		// Each character becomes one list entry, so the night has twelve results, two of them "0",
		// matching the expected abnormal count of 2.
		for (char c : "222022220222".toCharArray()) {
			night.sleep_results.add(String.valueOf(c));
		}
		// A single empty leave bean is enough to produce "离床次数：1".
		night.sleep_leaves.add(new SleepReportLeaveBean());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SleepSubReportActivity.class);
		i.putExtra("did", "HY00024B59030002");
		i.putExtra("report", night);
		SleepSubReportActivity s = Robolectric.buildActivity(SleepSubReportActivity.class, i).setup().get();

		assertEquals("睡眠报告", text(s, R.id.tx_TopBarTitle));
		// 入睡用了 40 分钟
		assertEquals("13", text(s, R.id.slpsub_startsleep_score));
		assertEquals("满分15分", text(s, R.id.slpsub_startsleep_scorehint));
		assertEquals("入睡：22:40~23:20", text(s, R.id.slpsub_startsleep_text));
		// 两次异常、一次离床
		assertEquals("24", text(s, R.id.slpsub_sleepprocess_score));
		assertEquals("异常次数：2", text(s, R.id.slpsub_sleepprocess_text));
		assertEquals("离床次数：1", text(s, R.id.slpsub_sleepprocess_text2));
		// 睡了 7 小时
		assertEquals("25", text(s, R.id.slpsub_sleeplength_score));
		assertEquals("睡眠：23:20~06:20", text(s, R.id.slpsub_sleeplength_text));

		// The right icon opens a popup whose list has one share entry; its rows exist only after
		// layout, hence the wait on the child count.
		s.findViewById(R.id.main_right_icon).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView_select);
		Host.runUntil("the menu", () -> menu.getChildCount() == 1);
		assertEquals("分享截屏到记忆", ((TextView) menu.getChildAt(0).findViewById(R.id.text)).getText().toString());
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		// The screenshot is posted by starting MemoryPublishContentActivity with the shared temp
		// file path as SELECT_PHOTO_PATH.
		Host.runUntil("the memory post", () -> shadowOf(s).peekNextStartedActivity() != null);
		Intent post = shadowOf(s).getNextStartedActivity();
		assertEquals(MemoryPublishContentActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(ScreenShotView.TEMP_SHARE_FILE_NAME, post.getStringExtra("SELECT_PHOTO_PATH"));
	}

	@Test
	public void aHistoryDayShowsWhatWasAbnormalAndItsSuggestion() throws Exception {
		// This account follows four devices.
		MainActivity main = home("zhangsan", "123456", 4);
		main.findViewById(R.id.tab_three).performClick();
		// The enter button exists only after the History tab's view is created, so its presence
		// marks the tab as ready.
		Host.runUntil("the History tab", () -> main.findViewById(R.id.enter) != null);
		ViewPager devices = (ViewPager) main.findViewById(R.id.viewpager);
		// Two presses move the device pager two pages to the right; the current page's label is
		// found through the tag equal to its item index.
		main.findViewById(R.id.viewpager_right).performClick();
		main.findViewById(R.id.viewpager_right).performClick();
		assertEquals("卧室睡眠仪", ((TextView) devices.findViewWithTag(devices.getCurrentItem())).getText().toString());
		// 日期滚轮往前拨一天
		main.findViewById(R.id.np_date).findViewById(Resources.getSystem().getIdentifier("decrement", "id", "android")).performClick();
		main.findViewById(R.id.enter).performClick();

		// Enter starts the day view with the selected device's did; the started intent is then
		// built into a real AboutHiYoActivity.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("HY00014B59030001", open.getStringExtra("did"));
		AboutHiYoActivity a = historyDay(open);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_heart_tooslow).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_breath_toofast).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_heart_toofast).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_breath_tooslow).getVisibility());
		a.findViewById(R.id.tv_heart_tooslow).performClick();
		assertEquals("心率过缓：", dialogTitle());

		a.findViewById(R.id.suggestion).performClick();
		// The suggestion link starts CollectDetailActivity, which is built from the intent the day
		// view started.
		CollectDetailActivity c = Robolectric.buildActivity(CollectDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("改善建议", text(c, R.id.tx_TopBarTitle));
		String advice = text(c, R.id.tv_suggestion_content);
		// Only the start of the advice is compared: one line per abnormality, then the overall
		// quality line.
		assertTrue(advice, advice.startsWith("出现心率过缓，建议专业问诊\n\n出现呼吸过快，建议专业问诊\n\n\n您的睡眠质量一般\n"));
	}

	/** 历史页: 不能选今天, 设备翻到头时提示 */
	@Test
	public void theHistoryTabRefusesTodayAndStopsAtItsEnds() throws Exception {
		// With one device the pager is at both ends at once, so left and right each show their end
		// toast.
		MainActivity main = home("lisi01", "abc123", 1);
		main.findViewById(R.id.tab_three).performClick();
		Host.runUntil("the History tab", () -> main.findViewById(R.id.enter) != null);
		main.findViewById(R.id.viewpager_left).performClick();
		assertEquals("上面没有啦", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.viewpager_right).performClick();
		assertEquals("下面没有啦", ShadowToast.getTextOfLatestToast());
		// The date picker still holds today, so enter is refused with a toast and starts nothing.
		main.findViewById(R.id.enter).performClick();
		assertEquals("选择时间不能超过今天。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** 没有网络时打开历史页的某天: 提示网络出问题, 加载框关闭 */
	@Test
	public void aHistoryDayWithoutNetworkClosesItsLoading() throws Exception {
		// Logging in happens before the server is made unreachable; only the day view's request is
		// meant to fail.
		Host.login("lisi01", "abc123");
		Host.serverUnreachable();
		// Clearing earlier toasts makes the wait below end only on a toast from this activity.
		ShadowToast.reset();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AboutHiYoActivity.class);
		i.putExtra("did", "HY00024B59030002");
		i.putExtra("day", day(1));
		Robolectric.buildActivity(AboutHiYoActivity.class, i).setup();
		Host.runUntil("the failure", () -> ShadowToast.getLatestToast() != null);
		assertEquals("网络出问题了.", ShadowToast.getTextOfLatestToast());
		// The loading dialog must be closed on the failure path too.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 没有记录的一天: 报告和历史页都只显示数据不足; 没有异常的一夜不给改善建议 */
	@Test
	public void aDayWithoutRecordsShowsNotEnoughDataAndANormalNightNoSuggestion() throws Exception {
		home("lisi01", "abc123", 1);
		// Four days ago has no records, so the report hides its list and top area and returns a
		// score of 0.
		SleepReportActivity r = report("HY00024B59030002", 4);
		assertTrue(r.findViewById(R.id.tv_not_enough_data).isShown());
		assertEquals(View.GONE, r.findViewById(R.id.list).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.ll_top).getVisibility());
		assertEquals(0, shadowOf(r).getResultIntent().getIntExtra("result_value", -1));

		Intent i = new Intent(RuntimeEnvironment.getApplication(), AboutHiYoActivity.class);
		i.putExtra("did", "HY00024B59030002");
		i.putExtra("day", day(4));
		AboutHiYoActivity empty = historyDay(i);
		assertTrue(empty.findViewById(R.id.tv_not_enough_data).isShown());
		assertEquals(View.GONE, empty.findViewById(R.id.scroll).getVisibility());

		// putExtra replaces the earlier "day" extra, so the same intent now opens two days ago, a
		// night without abnormalities.
		i.putExtra("day", day(2));
		AboutHiYoActivity normal = historyDay(i);
		for (int id : new int[] { R.id.tv_heart_toofast, R.id.tv_heart_tooslow, R.id.tv_breath_toofast, R.id.tv_breath_tooslow, R.id.suggestion }) {
			assertEquals(View.GONE, normal.findViewById(id).getVisibility());
		}
	}
}
