/*
 * Drives the content-comments screen end to end. A second account sets its profile, publishes a
 * post and comments on it through OtherPhone.post. The logged-in user then opens the screen with
 * that post as its "content" extra. The test reads the list back through its adapter to check the
 * existing comment, the empty-input toast, the new comment going first with the input cleared, and
 * that a recycled row drops the previous row's avatar.
 */
package com.brivelor.ibb.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Host;
import com.brivelor.ibb.OtherPhone;
import com.brivelor.ibb.activity.GroupContentCommentsActivity;
import com.brivelor.ibb.bean.Content;
import com.brivelor.ibb.server.CloudServer;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 依赖回忆 (issue 7) 的内容与评论接口: PublishContent, GetContentInfo, GetComments, CommentContent */
@RunWith(RobolectricTestRunner.class)
public class GroupContentCommentsTest {

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	/**
	 * Renders rows the way the list shows them: getView is called with no convertView for each
	 * position, and each entry joins the username text with the comment text.
	 */
	private static List<String> comments(GroupContentCommentsActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.group_contentcomment_listview);
		ListAdapter adapter = list.getAdapter();
		List<String> shown = new ArrayList<String>();
		// Header rows come first in the adapter and footers last, so the loop starts after the
		// headers and stops before the footers, leaving only comment rows.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			shown.add(((TextView) row.findViewById(R.id.comment_comment_username_tx)).getText()
					+ "" + ((TextView) row.findViewById(R.id.comment_comment_tx)).getText());
		}
		return shown;
	}

	/** 好友动态的评论页: 列出已有评论; 空评论提示; 发表后提示成功, 新评论列在最前 (回收的行不留上一条的头像) */
	@Test
	public void aCommentAdded() throws Exception {
		// 好友严三十 (有头像) 的手机发了一条动态, 自己先评论了一句
		OtherPhone.post("SetUserInfo", "id=16023&at=yansanshi&nm=严三十&ic=" + CloudServer.fileUrl("memory_4.png"));
		// The server's reply carries the new post's id as "cid", which the comment and lookup
		// calls below need.
		String cid = JSON.parseObject(OtherPhone.post("PublishContent", "id=16023&lv=0&type=1&txt=院子里的月季开了"))
				.getString("cid");
		OtherPhone.post("CommentContent", "id=16023&cid=" + cid + "&txt=今年开得早");
		Host.login("kongershiba", "123456");
		// 群页的动态列表项交给评论页的 content
		Content content = JSON.parseObject(OtherPhone.post("GetContentInfo", "id=16021&cid=" + cid), Content.class);
		GroupContentCommentsActivity screen = Robolectric.buildActivity(GroupContentCommentsActivity.class,
				new Intent().putExtra("content", content)).setup().get();
		// Comments load asynchronously, so the test waits for one row instead of asserting right
		// away.
		Host.runUntil("the comments", () -> comments(screen).size() == 1);
		assertEquals("[严三十 : 今年开得早]", comments(screen).toString());

		// Clears earlier toasts so the next assertion sees only the toast from sending an empty
		// comment.
		ShadowToast.reset();
		screen.findViewById(R.id.tx_send_comment).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.ed_commit_comment)).setText("真好看");
		screen.findViewById(R.id.tx_send_comment).performClick();
		// The success toast is asserted only after the second row has appeared.
		Host.runUntil("the new comment", () -> comments(screen).size() == 2);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[孔二十八 : 真好看, 严三十 : 今年开得早]", comments(screen).toString());
		assertEquals("", ((EditText) screen.findViewById(R.id.ed_commit_comment)).getText().toString());

		ListView list = (ListView) screen.findViewById(R.id.group_contentcomment_listview);
		// Header count plus one is the older comment, whose author has a picture; the row is built
		// fresh so its icon starts without a bitmap.
		View yan = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		ImageView icon = (ImageView) yan.findViewById(R.id.comment_user_icon);
		// The avatar loads in the background, so wait until the icon holds a bitmap.
		Host.runUntil("严三十's picture", () -> icon.getDrawable() instanceof BitmapDrawable);
		// Reuses that row as convertView for the new comment's position; the icon must then no
		// longer show the older author's bitmap.
		list.getAdapter().getView(list.getHeaderViewsCount(), yan, list);
		assertFalse(icon.getDrawable() instanceof BitmapDrawable);
	}
}
