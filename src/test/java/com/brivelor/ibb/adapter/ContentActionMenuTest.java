/*
 * Likes content through the content menu and then checks the likes list. like builds a
 * GroupContentAdapter over a single Content, an inner HolderOnClickListener bound to that content,
 * and a ContentActionPopupWindow wired back to that listener, then clicks the report entry and
 * returns the resulting toast. After a like the memory page is refreshed by pulling down, and the
 * post's liker text opens MemoryContentLikesActivity. A second like of the same cid is refused.
 */
package com.brivelor.ibb.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.activity.MemoryContentLikesActivity;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.fragment.MemoryFragmentTest;
import com.brivelor.ibb.popupwindow.ContentActionPopupWindow;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 好友动态的内容菜单 (ContentActionPopupWindow, 由 GroupContentAdapter 的"更多"打开) 里的赞 (content_report_layout),
 * 然后在回忆页看赞过的人。陈默 (chenmo) 赞自己的内容: 种子 cid 6 "窗外的桂花开了。", cid 5 "第一次用回忆记录生活。"。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContentActionMenuTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.useStandIns();
		// Opens the home on the memory page and waits for posts, using MemoryFragmentTest's
		// helper.
		main = MemoryFragmentTest.open("chenmo", "mem123");
	}

	/** 内容 content 的菜单里点"举报"项 (它发的是 SetLike), 返回提示 */
	private String like(Content content) throws Exception {
		List<Content> contents = new ArrayList<Content>();
		contents.add(content);
		GroupContentAdapter adapter = new GroupContentAdapter(contents, main, main);
		// The listener is an inner class of the adapter, so it is created through the adapter
		// instance and carries the content it acts on.
		GroupContentAdapter.HolderOnClickListener listener = adapter.new HolderOnClickListener(content);
		ContentActionPopupWindow menu = new ContentActionPopupWindow(main, listener);
		// The menu and listener refer to each other; the position 0 matches the only entry in
		// contents.
		listener.setmPopupWindow(menu);
		listener.setPosition(0);
		// Clearing old toasts makes the wait end only on this like's answer.
		ShadowToast.reset();
		menu.getContentView().findViewById(R.id.content_report_layout).performClick();
		Host.runUntil("the like", () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static Content content(String cid) {
		Content c = new Content();
		c.setCid(cid);
		return c;
	}

	@Test
	public void aLikeAndTheLikesList() throws Exception {
		Content content = content("6");
		assertEquals("赞成功", like(content));
		// The same Content object was handed to the listener, so its like count is updated in
		// place.
		assertEquals(1, content.getLks());

		final ListView list = (ListView) main.findViewById(R.id.contentListView);
		// The page still shows its earlier data; pulling down reloads it so the new liker appears.
		MemoryFragmentTest.pullToRefresh(list);
		Host.runUntil("the liker", () -> "陈默".equals(((TextView) MemoryFragmentTest.post(list, "窗外的桂花开了。")
				.findViewById(R.id.content_tx_cmts)).getText().toString()));
		MemoryFragmentTest.post(list, "窗外的桂花开了。").findViewById(R.id.content_tx_cmts).performClick();
		MemoryContentLikesActivity likes = Robolectric.buildActivity(MemoryContentLikesActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView people = (ListView) likes.findViewById(R.id.likesListview);
		Host.runUntil("the likes list", () -> people.getChildCount() == 1);
		assertEquals("陈默", ((TextView) people.getChildAt(0).findViewById(R.id.like_user_name)).getText().toString());
	}

	/** 同一内容只能赞一次 (z 39) */
	@Test
	public void aSecondLikeIsRefused() throws Exception {
		// Each call uses a fresh Content with the same cid, so the refusal does not depend on a
		// local like count.
		assertEquals("赞成功", like(content("5")));
		assertEquals("已赞", like(content("5")));
	}
}
