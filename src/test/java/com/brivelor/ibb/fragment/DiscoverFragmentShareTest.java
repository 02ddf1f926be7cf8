/*
 * Shares a screenshot of the home from the left icon's popup menu to WeChat. setUp waits until the
 * home pager holds the account's four devices; share opens the menu, checks the chosen row's
 * label, clicks it, and waits until WXAPIFactory records a new request, which is returned for
 * inspection. Menu item 1 sends to a chat session and item 0 to the timeline, both with the shared
 * screenshot file.
 */
package com.brivelor.ibb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.tools.ScreenShotView;
import com.mivevel.ibb.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentShareTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.useStandIns();
		main = Robolectric.buildActivity(MainActivity.class, Host.login("zhangsan", "123456")).setup().get();
		// Waiting for four pages means the screenshot is taken of a loaded home.
		Host.runUntil("the home's devices", () -> ((ViewPager) main.findViewById(R.id.id_vp)).getAdapter().getCount() == 4);
	}

	/** 点首页左上角打开分享菜单, 点第 item 项, 等截屏发到微信 */
	private SendMessageToWX.Req share(int item, String text) throws Exception {
		// The previous request is kept so that the wait below ends on any new request object,
		// compared by reference.
		Object before = WXAPIFactory.getLastReq();
		main.findViewById(R.id.main_left_icon).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView list = (ListView) menu.getContentView().findViewById(R.id.listView_select);
		// The row is built through the adapter rather than read from the laid-out list, so it is
		// available at once.
		View row = list.getAdapter().getView(item, null, list);
		assertEquals(text, ((TextView) row.findViewById(R.id.text)).getText().toString());
		list.performItemClick(row, item, 0);
		// Choosing an entry is expected to dismiss the menu.
		assertTrue(!menu.isShowing());
		Host.runUntil("the screenshot sent to WeChat", () -> WXAPIFactory.getLastReq() != before);
		return (SendMessageToWX.Req) WXAPIFactory.getLastReq();
	}

	/** 首页截屏发给微信好友和朋友圈 */
	@Test
	public void aScreenshotIsSharedToWeChat() throws Exception {
		SendMessageToWX.Req req = share(1, "分享给微信好友");
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		String path = ((WXImageObject) req.message.mediaObject).imagePath;
		assertEquals(ScreenShotView.TEMP_SHARE_FILE_NAME, path);
		// The image must be a real, non-empty file at the temp share path, and a thumbnail must be
		// attached.
		assertTrue(new File(path).length() > 0);
		assertTrue(req.message.thumbData.length > 0);

		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(0, "分享到朋友圈").scene);
	}
}
