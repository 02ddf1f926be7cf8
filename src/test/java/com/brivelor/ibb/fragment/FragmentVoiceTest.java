/*
 * Opens the home's voice page and checks its timed tasks: the list shows two rows, each with time,
 * text and an on/off switch read back through the drawable's source resource. Switching with the
 * server unreachable flips the switch at once and then back with a failure toast; switching again
 * with Host restored persists, which a second home confirms. The detail activity is also built
 * directly from a bare intent.
 */
package com.brivelor.ibb.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.activity.SpeechDetailActivity;
import com.mivevel.ibb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentVoiceTest {

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	/** 打开首页, 语音管家页列出定时任务 */
	private ListView voicePage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.login("zhangsan", "123456")).setup().get();
		// The voice page's list exists only once its fragment view is created, so its presence is
		// waited for first.
		Host.runUntil("the voice steward's page", () -> main.findViewById(R.id.speechList) != null);
		ListView list = (ListView) main.findViewById(R.id.speechList);
		Host.runUntil("its timings", () -> list.getChildCount() > 0);
		return list;
	}

	private static int switchOf(ListView list, int row) {
		// Robolectric records which resource a drawable came from, so the switch state is compared
		// as a drawable resource id.
		return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.speecell_switch)).getDrawable()).getCreatedFromResId();
	}

	/** 首页语音管家页: 定时任务 (只列前两条); 服务器连不上时开关恢复并提示; 点开关关掉一条, 再打开首页读回 */
	@Test
	public void aTimingIsSwitchedOff() throws Exception {
		ListView list = voicePage();
		assertEquals(2, list.getChildCount());
		assertEquals("07:00", ((TextView) list.getChildAt(0).findViewById(R.id.speecell_time)).getText().toString());
		assertEquals("起床啦，记得先喝一杯温水", ((TextView) list.getChildAt(0).findViewById(R.id.speecell_des)).getText().toString());
		assertEquals(R.drawable.yunyan_on, switchOf(list, 0));
		assertEquals(R.drawable.yunyan_off, switchOf(list, 1));

		Host.serverUnreachable();
		list.getChildAt(0).findViewById(R.id.speecell_switch).performClick();
		// The switch flips to off right away, before any answer.
		assertEquals(R.drawable.yunyan_off, switchOf(list, 0));
		// After the failed request the switch returns to on.
		Host.runUntil("the switch back", () -> switchOf(list, 0) == R.drawable.yunyan_on);
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		// Host is restored so the next click can succeed.
		Host.useStandIns();

		list.getChildAt(0).findViewById(R.id.speecell_switch).performClick();
		assertEquals(R.drawable.yunyan_off, switchOf(list, 0));
		// A short pause before reopening, so the change is stored before the second home reads the
		// timings.
		Thread.sleep(500);

		// A new home reads the list afresh, so both rows now show off.
		ListView again = voicePage();
		assertEquals(R.drawable.yunyan_off, switchOf(again, 0));
		assertEquals(R.drawable.yunyan_off, switchOf(again, 1));
	}

	/** 语音管家详情没有入口, 由它的 Intent 打开: 只有标题栏 */
	@Test
	public void theDetailScreenStartsByItsIntent() {
		SpeechDetailActivity detail = Robolectric.setupActivity(SpeechDetailActivity.class);
		// Started with no extras, the detail screen has an empty title and a hidden right icon.
		assertEquals("", ((TextView) detail.findViewById(R.id.tx_TopBarTitle)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.main_right_icon).getVisibility());
	}
}
