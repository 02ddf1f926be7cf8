/*
 * Tests the home's memory page for one account: publishing with a picture, an empty post, replies
 * and comments, copying and deleting, a deletion answered after the home is destroyed, recycled
 * rows, the big picture view, the no-network hint, a failed refresh, the picture entries,
 * recreation during the camera and comment drafts. open, post and pullToRefresh are public and
 * reused by ContentActionMenuTest. Child activities are built by hand from the intents the home
 * started, and their results are handed back with receiveResult, since no real activity stack
 * links them. post finds a row by text and only among laid-out rows, which is why the tall h2000dp
 * screen is configured.
 */
package com.brivelor.ibb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Host;
import com.brivelor.ibb.OtherPhone;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.activity.MemoryCommitCommentDialog;
import com.brivelor.ibb.activity.MemoryCommitCommentDialog2;
import com.brivelor.ibb.activity.MemoryContentBigImageActivity;
import com.brivelor.ibb.activity.MemoryPublishContentActivity;
import com.brivelor.ibb.activity.MemoryPublishPreviewActivity;
import com.brivelor.ibb.activity.MemorySelectPicActivity;
import com.brivelor.ibb.bean.ContentGroup;
import com.brivelor.ibb.customview.XExListView;
import com.brivelor.ibb.server.CloudServer;
import com.mivevel.ibb.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 回忆页 (首页的回忆页签): 陈默 (chenmo) 的内容, 各测试按文字找自己的那条 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MemoryFragmentTest {
	private MainActivity main;
	/**
	 * Set in setUp; aDeletionAnsweredAfterLeavingTheHome replaces both it and main with the second
	 * home's.
	 */
	private XExListView list;

	@Before
	public void setUp() throws Exception {
		Host.useStandIns();
		// The picture entries check for mounted external storage, so it is set mounted before each
		// test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = open("chenmo", "mem123");
		list = (XExListView) main.findViewById(R.id.contentListView);
	}

	/** 登录并打开回忆页, 等到内容列出 */
	public static MainActivity open(String account, String password) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.login(account, password)).setup().get();
		// Switches to the memory tab, whose list is then created.
		main.findViewById(R.id.tab_one).performClick();
		Host.runUntil("the posts", () -> {
			XExListView list = (XExListView) main.findViewById(R.id.contentListView);
			// The list is null until the tab's view exists; the wait ends once it has at least one
			// group.
			return list != null && list.getExpandableListAdapter().getGroupCount() > 0;
		});
		return main;
	}

	/** 列表中文字为 txt 的内容项, 没有则 null */
	public static View post(ListView list, String txt) {
		// Idling the main looper lets pending list updates land before the children are scanned.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.content_tx_txt);
			// The displayed text ends with a space, so txt plus one space is compared.
			if (t != null && t.getText().toString().equals(txt + " ")) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** 在列表顶部下拉后松开 */
	public static void pullToRefresh(ListView list) {
		long t = SystemClock.uptimeMillis();
		// One down at y 10, sixteen moves from y 50 to 650 in steps of 40, then an up at 650, all
		// dated from t so the gesture reads as one drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 50; y <= 650; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, 650, 0));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static File picture() throws Exception {
		File f = File.createTempFile("gallery", ".png");
		// An 80 by 60 image; the publish preview's width of 80 comes from it.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** 点内容项的"更多", 再点菜单中的一项 */
	private void menu(String txt, int item) {
		post(list, txt).findViewById(R.id.content_more_img).performClick();
		// The item is clicked in the most recent popup, the one the more button just opened.
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void aPostWithAPictureIsPublishedAndListed() throws Exception {
		TextView count = (TextView) main.findViewById(R.id.memory_contentcount_textview);
		Host.runUntil("the counts", () -> count.getText().length() > 0);
		// The count before publishing is read once the page has filled it, so the later +1 can be
		// checked.
		int before = Integer.parseInt(count.getText().toString());

		main.findViewById(R.id.memoey_add_content_layout).performClick();
		Intent toPublish = shadowOf(main).getNextStartedActivity();
		MemoryPublishContentActivity publish = Robolectric.buildActivity(MemoryPublishContentActivity.class, toPublish).setup().get();
		publish.findViewById(R.id.memory_publish_addpic_imageview).performClick();
		Intent toSelect = shadowOf(publish).getNextStartedActivity();
		MemorySelectPicActivity select = Robolectric.buildActivity(MemorySelectPicActivity.class, toSelect).setup().get();
		select.findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery result is given to the select page, which must finish; its own result is
		// then passed on to the publish page by hand.
		shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		assertTrue(select.isFinishing());
		shadowOf(publish).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

		ImageView preview = (ImageView) publish.findViewById(R.id.memory_publish_preview_imageview);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals(80, preview.getDrawable().getIntrinsicWidth());
		preview.performClick();
		MemoryPublishPreviewActivity big = Robolectric.buildActivity(MemoryPublishPreviewActivity.class,
				shadowOf(publish).getNextStartedActivity()).setup().get();
		final ImageView zoom = (ImageView) big.findViewById(R.id.mImageView);
		Host.runUntil("the preview", () -> zoom.getDrawable() != null);

		((EditText) publish.findViewById(R.id.memory_publish_edittext)).setText("今天学会了发回忆。");
		// The post is marked private before publishing.
		publish.findViewById(R.id.memory_publish_private_linearlayout).performClick();
		publish.findViewById(R.id.main_right_icon).performClick();
		Host.runUntil("the publishing", publish::isFinishing);
		assertEquals("操作成功", toast());
		// The publish result code is delivered to the home with no data.
		shadowOf(main).receiveResult(toPublish, shadowOf(publish).getResultCode(), null);

		Host.runUntil("the new post", () -> post(list, "今天学会了发回忆。") != null);
		assertEquals(View.VISIBLE, post(list, "今天学会了发回忆。").findViewById(R.id.content_im_pic).getVisibility());
		// The page's content count goes up by exactly one.
		Host.runUntil("the new count", () -> count.getText().toString().equals(String.valueOf(before + 1)));
	}

	@Test
	public void anEmptyPostIsRefused() throws Exception {
		// The right icon on the home also opens the publish page.
		main.findViewById(R.id.main_right_icon).performClick();
		MemoryPublishContentActivity publish = Robolectric.buildActivity(MemoryPublishContentActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Old toasts are cleared so the wait ends on the publish answer.
		ShadowToast.reset();
		publish.findViewById(R.id.main_right_icon).performClick();
		Host.runUntil("the answer", () -> toast() != null);
		assertEquals("操作失败，请重试", toast());
		assertFalse(publish.isFinishing());
	}

	/** 回复张三的评论: 提示和发出的回复都是张三; 再评论自己的内容 */
	@Test
	public void aReplyAndAComment() throws Exception {
		post(list, "第一次用回忆记录生活。").findViewById(R.id.item_memory_listview_comment).performClick();
		Intent toReply = shadowOf(main).getNextStartedActivity();
		MemoryCommitCommentDialog2 reply = Robolectric.buildActivity(MemoryCommitCommentDialog2.class, toReply).setup().get();
		EditText edit = (EditText) reply.findViewById(R.id.ed_commit_comment);
		// The reply box's hint names the commenter being replied to and quotes that comment.
		assertEquals("评论:张三:\"先写一句。\":", edit.getHint().toString());
		edit.setText("好的");
		reply.findViewById(R.id.tx_send_comment).performClick();
		Host.runUntil("the reply", reply::isFinishing);
		// The reply dialog's result is forwarded to the home, which then lists the reply.
		shadowOf(main).receiveResult(toReply, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		Host.runUntil("the reply listed", () -> "回复 张三:好的".equals(
				((TextView) post(list, "第一次用回忆记录生活。").findViewById(R.id.comment_tx_txt)).getText().toString()));

		// A plain comment is opened from the post's menu rather than from its comment icon.
		menu("第一次用回忆记录生活。", R.id.content_comment_layout);
		Intent toComment = shadowOf(main).getNextStartedActivity();
		MemoryCommitCommentDialog comment = Robolectric.buildActivity(MemoryCommitCommentDialog.class, toComment).setup().get();
		((EditText) comment.findViewById(R.id.ed_commit_comment)).setText("明天再写一篇。");
		comment.findViewById(R.id.tx_send_comment).performClick();
		Host.runUntil("the comment", comment::isFinishing);
		shadowOf(main).receiveResult(toComment, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		Host.runUntil("the comment listed", () -> "明天再写一篇。".equals(
				((TextView) post(list, "第一次用回忆记录生活。").findViewById(R.id.comment_tx_txt)).getText().toString()));

		// 其余两条评论在展开后列出
		View expand = post(list, "第一次用回忆记录生活。").findViewById(R.id.content_expandcomments_layout);
		assertEquals("展开其余2条评论", ((TextView) expand.findViewById(R.id.content_expandcomments_txt)).getText().toString());
		expand.performClick();
		// After expanding, each text must be visible exactly once, so neither is missing nor
		// duplicated.
		Host.runUntil("the other comments", () -> shown("回复 张三:好的", 1) && shown("先写一句。", 1));
	}

	/** 列表中显示文字为 txt 的评论恰有 n 条 */
	private boolean shown(String txt, int n) {
		int found = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.comment_tx_txt);
			// Only visible comment views among laid-out rows count.
			if (t != null && t.isShown() && t.getText().toString().equals(txt)) {
				found++;
			}
		}
		return found == n;
	}

	@Test
	public void aPostsTextIsCopiedAndThePostDeleted() throws Exception {
		menu("旧照片整理完了。", R.id.content_copytext_layout);
		ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The first clip item holds the post's text.
		assertEquals("旧照片整理完了。", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", toast());

		menu("旧照片整理完了。", R.id.content_delete_layout);
		// The row disappears first; a refresh then confirms the server no longer returns the post.
		Host.runUntil("the deletion", () -> "删除成功".equals(toast()));
		Host.runUntil("the post gone", () -> post(list, "旧照片整理完了。") == null);
		pullToRefresh(list);
		Host.runUntil("the refreshed list", () -> post(list, "窗外的桂花开了。") != null);
		assertNull(post(list, "旧照片整理完了。"));
	}

	/** 删除一条内容后, 回答到来之前退出首页 (返回键, 确定; 首页随之销毁): 回答到时不崩溃, 内容移出列表 */
	@Test
	public void aDeletionAnsweredAfterLeavingTheHome() throws Exception {
		// Another client publishes a post, so a new home is needed to list it.
		OtherPhone.post("PublishContent", "id=10070&lv=0&type=1&txt=明天去爬山。");
		// A second home from the same intent; main is replaced, and list is assigned inside the
		// wait once the new post shows.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		main = home.get();
		main.findViewById(R.id.tab_one).performClick();
		Host.runUntil("the new post", () -> (list = (XExListView) main.findViewById(R.id.contentListView)) != null
				&& post(list, "明天去爬山。") != null);
		// The group count is kept so the removal can be checked after the home is gone.
		final int posts = list.getExpandableListAdapter().getGroupCount();
		menu("明天去爬山。", R.id.content_delete_layout);
		// Back opens the exit confirmation; its positive button leaves, and the controller then
		// destroys the home while the deletion is still pending.
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		home.pause().stop().destroy();
		// The old list reference outlives the destroyed home, and its adapter must drop exactly
		// one group when the answer arrives.
		Host.runUntil("the deletion", () -> list.getExpandableListAdapter().getGroupCount() == posts - 1);
	}

	/** 列表中文字为 txt 的内容的组位置, 没有则 -1 */
	private int group(String txt) {
		// Searches the adapter's groups, not the laid-out rows, so posts scrolled out of view are
		// found too.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			if (txt.equals(((ContentGroup) list.getExpandableListAdapter().getGroup(i)).getmContent().getTxt())) {
				return i;
			}
		}
		return -1;
	}

	/** 回收的内容项: 第一条评论的人没有头像时, 不留上一条内容的评论人 (张三, 有头像) 的头像 */
	@Test
	public void aRecycledPostKeepsNoOtherCommentersPicture() throws Exception {
		// 张三 (有头像) 成为陈默的好友, 评论陈默的一条内容; 陈默评论另一条
		OtherPhone.post("SetUserInfo", "id=10001&at=zhangsan&nm=张三&ic=" + CloudServer.fileUrl("memory_4.png"));
		OtherPhone.post("AddFriends2", "id=10001&oid=10070&mes=");
		OtherPhone.post("CheckAddFriend", "id=10070&oid=10001&state=2");
		String seen = JSON.parseObject(OtherPhone.post("PublishContent", "id=10070&lv=0&type=1&txt=去看了画展。")).getString("cid");
		String kept = JSON.parseObject(OtherPhone.post("PublishContent", "id=10070&lv=0&type=1&txt=画展的票根。")).getString("cid");
		OtherPhone.post("CommentContent", "id=10001&cid=" + seen + "&txt=好看吗");
		OtherPhone.post("CommentContent", "id=10070&cid=" + kept + "&txt=留作纪念");
		pullToRefresh(list);
		Host.runUntil("the new posts", () -> group("去看了画展。") >= 0 && group("画展的票根。") >= 0);
		// A null convertView creates a new row, whose commenter picture then loads.
		View row = list.getExpandableListAdapter().getGroupView(group("去看了画展。"), false, null, list);
		ImageView icon = (ImageView) row.findViewById(R.id.item_memory_listview_comment_user_icon);
		Host.runUntil("张三's picture", () -> icon.getDrawable() instanceof BitmapDrawable);
		// The same row is passed as convertView for the other post, whose first commenter has no
		// picture, so the old picture must be cleared.
		list.getExpandableListAdapter().getGroupView(group("画展的票根。"), false, row, list);
		assertNull(icon.getDrawable());
	}

	@Test
	public void theBigPictureIsShownAndSaved() throws Exception {
		post(list, "窗外的桂花开了。").findViewById(R.id.content_im_pic).performClick();
		MemoryContentBigImageActivity big = Robolectric.buildActivity(MemoryContentBigImageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final ImageView image = (ImageView) big.findViewById(R.id.mBigImageView);
		Host.runUntil("the picture", () -> image.getDrawable() != null);
		// The seeded picture is 64 pixels wide.
		assertEquals(64, image.getDrawable().getIntrinsicWidth());
		big.findViewById(R.id.bt_save_pic).performClick();
		assertTrue(toast().startsWith("保存图片成功! /SdCard/ibb/images/"));
		// The saved file's name is the part of the toast after its last slash.
		String name = toast().substring(toast().lastIndexOf('/') + 1);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ibb/images/" + name).length() > 0);

		// 双指张开放大图片, 页面不关闭; 单击关闭
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		float before = m[Matrix.MSCALE_X];
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
		// The second pointer goes down at index 1; the moves then widen the finger gap from 120 to
		// 300 pixels.
		image.dispatchTouchEvent(Host.twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 400, 200, 500));
		for (int d = 120; d <= 300; d += 30) {
			image.dispatchTouchEvent(Host.twoFingers(t, t + d, MotionEvent.ACTION_MOVE, 200, 400, 200, 400 + d));
		}
		image.dispatchTouchEvent(Host.twoFingers(t, t + 320, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 400, 200, 700));
		// A pinch, even one ending with the first finger's up, must not close the page.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 200, 400, 0));
		image.getImageMatrix().getValues(m);
		assertTrue(m[Matrix.MSCALE_X] > before);
		assertFalse(big.isFinishing());
		t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 400, 0));
		// After the single tap, the main looper is advanced a second so delayed tap handling runs
		// before checking that the page closes.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(big.isFinishing());
	}

	@Test
	public void theNoNetworkHintLeadsToTheSettings() throws Exception {
		View hint = main.findViewById(R.id.notifynetworkunavailable);
		assertEquals(View.GONE, hint.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored below.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The broadcast names the app's package so it reaches the home's receiver.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(main.getPackageName()));
		Host.runUntil("the hint", () -> hint.getVisibility() == View.VISIBLE);
		hint.performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		// 网络恢复: 提示消失 (消息 socket 也随之重连)
		shadowOf(cm).setActiveNetworkInfo(network);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(main.getPackageName()));
		Host.runUntil("the hint gone", () -> hint.getVisibility() == View.GONE);
	}

	/** 服务器连不上时下拉刷新: 提示请求失败, 列表不停在刷新中, 再下拉又会请求 */
	@Test
	public void aFailedRefreshIsShownAndEnds() throws Exception {
		Host.serverUnreachable();
		// Two rounds show that a failed refresh ends and a later pull sends a new request; the
		// toast is cleared each round.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			pullToRefresh(list);
			Host.runUntil("the failure", () -> "请求失败！".equals(toast()));
		}
	}

	/** 头部"拍照"交给相机; "从相册选择": 没有存储卡、没选到图片时提示, 选到的图片以 SELECT_PHOTO_PATH 带到发表页并显示 */
	@Test
	public void thePictureEntriesCheckWhatTheyGet() throws Exception {
		main.findViewById(R.id.memory_camera_content_layout).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent must carry an output location.
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		View gallery = main.findViewById(R.id.memory_pic_content_layout);
		// With storage removed, the gallery entry only toasts and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		gallery.performClick();
		assertEquals("未找到SD卡，请检查存储卡", toast());
		assertNull(shadowOf(main).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		gallery.performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// A result with no data is rejected with a toast.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("选择的图片文件不正确", toast());

		File f = picture();
		gallery.performClick();
		pick = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Intent toPublish = shadowOf(main).getNextStartedActivity();
		// The chosen file's path reaches the publish page as SELECT_PHOTO_PATH.
		assertEquals(f.getPath(), toPublish.getStringExtra(MemoryPublishContentActivity.SELECT_PHOTO_PATH));
		MemoryPublishContentActivity publish = Robolectric.buildActivity(MemoryPublishContentActivity.class, toPublish).setup().get();
		assertEquals(View.VISIBLE, publish.findViewById(R.id.memory_publish_preview_imageview).getVisibility());
	}

	/** 宿主的媒体库: 新建的照片条目存为 DCIM/photo.jpg */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever is asked, the cursor has one row whose DATA column holds the same photo
			// path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { "/sdcard/DCIM/photo.jpg" });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		/**
		 * Inserting returns the given uri with "1" appended.
		 */
		public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** 拍照: 相机在前台时选图页被回收又重建 (内存紧张), 拍好的照片仍带回 */
	@Test
	public void aPhotoIsKeptWhenTheSelectPageIsRecreated() throws Exception {
		// Registered under MediaStore's authority so the select page's media store calls reach
		// this provider.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ActivityController<MemorySelectPicActivity> select = Robolectric.buildActivity(MemorySelectPicActivity.class).setup();
		select.get().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(select.get()).getNextStartedActivity();
		// The page is recreated between starting the camera and getting its result, so the photo's
		// location must survive recreation.
		select.recreate();
		shadowOf(select.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(select.get().isFinishing());
		// The path comes from the provider's DATA column.
		assertEquals("/sdcard/DCIM/photo.jpg", shadowOf(select.get()).getResultIntent().getStringExtra("photo_path"));
	}

	/** 评论框: 空的不发送; 没发出的文字作为草稿, 下次打开时还在 */
	@Test
	public void theCommentBoxKeepsADraft() throws Exception {
		menu("窗外的桂花开了。", R.id.content_comment_layout);
		Intent toComment = shadowOf(main).getNextStartedActivity();
		MemoryCommitCommentDialog comment = Robolectric.buildActivity(MemoryCommitCommentDialog.class, toComment).setup().get();
		// An empty comment is not sent, so the dialog stays open.
		comment.findViewById(R.id.tx_send_comment).performClick();
		assertFalse(comment.isFinishing());
		((EditText) comment.findViewById(R.id.ed_commit_comment)).setText("花香");
		// Tapping the surrounding layout closes the dialog without sending and keeps the text.
		comment.findViewById(R.id.commitcomment_layout).performClick();
		assertTrue(comment.isFinishing());

		// A new dialog from the same intent shows the kept draft.
		comment = Robolectric.buildActivity(MemoryCommitCommentDialog.class, toComment).setup().get();
		assertEquals("花香", ((EditText) comment.findViewById(R.id.ed_commit_comment)).getText().toString());
	}
}
