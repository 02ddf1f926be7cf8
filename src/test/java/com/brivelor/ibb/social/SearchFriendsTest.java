/*
 * Exercises adding friends: searching by account or phone, importing the phone's contacts, and
 * sending invites by SMS or WeChat. Contacts is registered as the contacts provider so the app
 * reads a fixed address book. openSearch reaches the search screen through the friend list's add
 * icon. next checks which activity was started last and builds it, and invite opens the invite
 * popup and clicks one of its items. Server results are awaited with Host.runUntil before
 * asserting.
 */
package com.brivelor.ibb.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.OtherPhone;
import com.brivelor.ibb.activity.CallForActivity;
import com.brivelor.ibb.activity.ContractActivity;
import com.brivelor.ibb.activity.GroupMyFriendsActivity;
import com.brivelor.ibb.activity.SearchFriendsActivity;
import com.mivevel.ibb.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendsTest {

	/** 手机通讯录 (宿主的联系人): 本次需要的几个号码 */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns the same four rows for every query, whatever the uri, projection or
			// selection. The numbers come in several formats: with a country code and dashes,
			// plain, a landline, and with spaces.
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			c.addRow(new Object[] { "曹二十九", "+86 139-0001-6022" });
			c.addRow(new Object[] { "严三十", "13900016023" });
			c.addRow(new Object[] { "单位座机", "010-12345678" });
			c.addRow(new Object[] { "金阿姨", "139 1234 5678" });
			return c;
		}

		/**
		 * The provider is read-only; the other overrides do nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	/** 如 app: 我的好友右上角的添加好友 */
	private static ActivityController<SearchFriendsActivity> openSearch(String account) throws Exception {
		Host.login(account, "123456");
		GroupMyFriendsActivity friends = Robolectric.setupActivity(GroupMyFriendsActivity.class);
		// The add icon at the top right of the friend list starts the search screen, whose intent
		// is then used to build it.
		friends.findViewById(R.id.main_right_icon).performClick();
		return Robolectric.buildActivity(SearchFriendsActivity.class, shadowOf(friends).getNextStartedActivity()).setup();
	}

	/**
	 * Fails the test if the last started activity is not of the expected class; otherwise it
	 * builds that activity from the same intent.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 点邀请好友 (发出添加请求), 在弹出的菜单里选一项 */
	private static void invite(CallForActivity callFor, int item) {
		callFor.findViewById(R.id.friendsdetail_initiate_chat_bt).performClick();
		// The popup last shown by the application is the one the invite button just opened.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(item).performClick();
	}

	/** 按账号查找: 输错一次提示未找到; 按手机号查到一人时打开邀请页; 找到后显示其名字和手机号, 点邀请好友, 对方收到好友请求 */
	@Test
	public void aPersonFoundByAccountAndAdded() throws Exception {
		SearchFriendsActivity search = openSearch("shiershiliu").get();
		EditText input = (EditText) search.findViewById(R.id.inputNum);
		ShadowToast.reset();
		search.findViewById(R.id.searchBtn).performClick(); // 空的: 不查找
		// An empty search shows no toast at all.
		assertNull(ShadowToast.getLatestToast());
		input.setText("zhangershiq");
		search.findViewById(R.id.searchBtn).performClick();
		// Any toast means the server has answered.
		Host.runUntil("the answer", () -> ShadowToast.getLatestToast() != null);
		assertEquals("未找到", ShadowToast.getTextOfLatestToast());
		// 按手机号查到一人: 打开邀请页, 加载框关闭
		input.setText("13900016020");
		search.findViewById(R.id.searchBtn).performClick();
		// peekNextStartedActivity leaves the intent queued, so next can still take it.
		Host.runUntil("the person by phone", () -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals("张二十七", text(next(search, CallForActivity.class), R.id.friendsdetail_user_account));
		// The loading dialog must be closed once the invite screen is opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		input.setText("zhangershiqi");
		search.findViewById(R.id.searchBtn).performClick();
		// A found account finishes the search screen after starting the invite screen.
		Host.runUntil("the person", search::isFinishing);
		CallForActivity callFor = next(search, CallForActivity.class);
		assertEquals("张二十七", text(callFor, R.id.friendsdetail_user_account));
		// On this screen the nickname field shows the phone number.
		assertEquals("13900016020", text(callFor, R.id.friendsdetail_user_nickname));
		// The button click sends the request; picking cancel only closes the menu, and the request
		// still shows up on the other account below.
		invite(callFor, R.id.btn_cancel);
		// Polls the server's pending-request list for the inviter's name.
		Host.runUntil("the request on his phone",
				() -> OtherPhone.post("GetNotCheckAddFriends", "uid=16020").contains("施二十六"));
	}

	/** 通讯录里的手机号: 已注册的可添加、好友显示已是好友、未注册的邀请; 邀请以短信或微信发出 */
	@Test
	public void contactsInvitedBySmsAndWeChat() throws Exception {
		// Registers Contacts under the contacts authority before the app queries it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActivityController<SearchFriendsActivity> searchScreen = openSearch("kongershiba");
		SearchFriendsActivity search = searchScreen.get();
		search.findViewById(R.id.getFriendsLayout).performClick();
		// The contacts screen starts only after the lookup finishes, so wait for it.
		Host.runUntil("the contacts", () -> shadowOf(search).peekNextStartedActivity() != null);
		ContractActivity contacts = next(search, ContractActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.contactList);
		StringBuilder rows = new StringBuilder();
		// getChildCount counts only rows laid out on screen; all three fit here.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.append(((TextView) list.getChildAt(i).findViewById(R.id.chinaName)).getText()).append('/')
					.append(((TextView) list.getChildAt(i).findViewById(R.id.englishName)).getText()).append('/')
					.append(((TextView) list.getChildAt(i).findViewById(R.id.status)).getText()).append(' ');
		}
		// Four contacts give three rows, and the landline is left out. The first number still
		// matches a registered account despite its prefix and dashes, the second is already a
		// friend, and the spaced number is unregistered and has no pinyin name.
		assertEquals("曹二十九/caoershijiu/添加好友 严三十/yansanshi/已是好友 金阿姨//邀请好友 ", rows.toString());
		// 离开查找页: 它的超时计时器随之取消
		Timer timer = ReflectionHelpers.getField(search, "timer");
		searchScreen.pause().stop().destroy();
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {}
		}, 60000));

		// Position 2 is the unregistered contact.
		list.performItemClick(list.getChildAt(2), 2, 2);
		CallForActivity callFor = next(contacts, CallForActivity.class);
		assertEquals("金阿姨", text(callFor, R.id.friendsdetail_user_account));
		// The spaces from the address book are stripped from the number.
		assertEquals("13912345678", text(callFor, R.id.friendsdetail_user_nickname));
		invite(callFor, R.id.btn_cancel);
		// Cancel starts no activity.
		assertNull(shadowOf(callFor).getNextStartedActivity());
		invite(callFor, R.id.btn_short_message);
		// The SMS invite is an ACTION_SENDTO intent to the smsto: number, with the invite text in
		// sms_body.
		Intent sms = shadowOf(callFor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912345678", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("http://www.invite.example"));

		// 微信邀请带上应用图标 (数据和缩略图)
		invite(callFor, R.id.btn_weixin);
		// getLastReq returns the request the app handed to the WeChat API.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertTrue(req.message.description.contains("http://www.invite.example"));
		assertNotNull(req.message.thumbData);
		assertNotNull(((WXAppExtendObject) req.message.mediaObject).fileData);
		// Sending through WeChat finishes the invite screen.
		assertTrue(callFor.isFinishing());
	}
}
