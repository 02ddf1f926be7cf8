/*
 * Test helpers that run the app inside Robolectric against the local CloudServer. useStandIns
 * starts the server and points Config's socket, HTTP and check addresses at it, then reloads
 * Config. serverUnreachable moves only the HTTP host to a dead port until useStandIns runs again.
 * login, home and homeWithDevices drive the real login screen and open MainActivity, and every
 * home opened is kept in a static list so that leaveHomes can stop it after the test. Each wait
 * goes through runUntil, which drains the main looper and polls a condition until it holds or 20
 * seconds pass.
 */
package com.brivelor.ibb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.brivelor.ibb.activity.LoginActivity;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.datas.Data;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.server.CloudServer;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric 是 app 的宿主: 启动云端替身并把 app 指向本机 (同 DialogFactory.createDialogForConfigServerIpPort
 * 的设置方式), 并在等待后台线程的结果时运行主线程的消息。
 */
public class Host {

	public static void useStandIns() {
		// 宿主手机: SD 卡已挂载
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The server is started before Config is repointed, so the addresses set below are live by
		// the time reload runs.
		CloudServer.start();
		Config.socket_host = CloudServer.HOST;
		Config.PORT = CloudServer.SOCKET_PORT;
		Config.host = "http://" + CloudServer.HOST + ":" + CloudServer.HTTP_PORT + "/app/";
		Config.check_url = "http://" + CloudServer.HOST + ":" + CloudServer.CHECK_PORT
				+ "/lxmintegration/lxmintegration?tag=lxmMz&type=and&ver=1&command=justifyisreview&sign=SIGN_PLACEHOLDER";
		// reload comes last so that it sees all four new values together.
		Config.reload();
	}

	/** 服务器连不上 (同手机断网): app 的接口指向本机一个没有服务的端口; useStandIns 恢复 */
	public static void serverUnreachable() {
		// Nothing listens on local port 1, so HTTP calls fail to connect while the socket host and
		// port stay unchanged.
		Config.host = "http://" + CloudServer.HOST + ":1/app/";
		Config.reload();
	}

	/** 两指触摸事件 (按下时刻 down, 此刻 t): 第一指在 (x, y), 第二指在 (x2, y2) */
	public static MotionEvent twoFingers(long down, long t, int action, float x, float y, float x2, float y2) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = x;
		at[0].y = y;
		at[1].x = x2;
		at[1].y = y2;
		// Arguments after the coordinates are metaState 0, buttonState 0, x and y precision 1,
		// deviceId 0, edgeFlags 0, source 0 and flags 0. The pointer count 2 matches both arrays.
		return MotionEvent.obtain(down, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** 在 LoginActivity 输入账号密码并登录, 返回它打开 MainActivity 的 Intent (未打开则 null) */
	public static Intent login(String account, String password) throws Exception {
		// Cleared first so the wait below reacts only to a toast raised by this attempt.
		ShadowToast.reset();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username_et)).setText(account);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_login_bt).performClick();
		// A successful login finishes the screen and a failed one shows a toast, so waiting for
		// either covers both outcomes before the intent is read.
		runUntil("the login answer", () -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		// Returns null when no activity was started, which tests use to assert that a password was
		// refused.
		return shadowOf(login).getNextStartedActivity();
	}

	/** 本测试打开的首页 */
	private static final List<ActivityController<MainActivity>> homes = new ArrayList<ActivityController<MainActivity>>();

	/** 打开首页 (登录得到的 MainActivity 的 Intent) */
	public static MainActivity home(Intent intent) {
		// Each home is recorded so that leaveHomes can pause and stop it later.
		homes.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
		return homes.get(homes.size() - 1).get();
	}

	/** 登录进首页 (同应用刚启动: 内存里还没有设备列表), 等发现页收到这个账号的设备 */
	public static MainActivity homeWithDevices(String account, String password) throws Exception {
		Data.mTabDiscoverListBeans.clear();
		MainActivity main = home(login(account, password));
		DiscoverFragment discover = (DiscoverFragment) main.getSupportFragmentManager().findFragmentById(R.id.mian_layout);
		// mDatas is read by reflection and stays null until the discover page has its device data.
		runUntil("the home's devices", () -> ReflectionHelpers.getField(discover, "mDatas") != null);
		return main;
	}

	/** 该设备在首页的设备列表里 */
	public static boolean onHome(String did) {
		// Searches the shared Data list rather than any one home's views; did must be non-null
		// because equals is called on it.
		for (DiscoverListBean bean : Data.mTabDiscoverListBeans) {
			if (did.equals(bean.getDid())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 离开打开过的首页 (不销毁它): 它的设备页停下 (同刷新时的 stopAll),
	 * 发现页不再收设备增删的消息 (同 DiscoverFragment.onDestroy); 各首页共用 Data 里的设备列表
	 */
	public static void leaveHomes() {
		for (ActivityController<MainActivity> home : homes) {
			// R.id.mian_layout holds the current tab, and only a DiscoverFragment has devices to
			// stop and a passage to remove.
			Fragment tab = home.get().getSupportFragmentManager().findFragmentById(R.id.mian_layout);
			if (tab instanceof DiscoverFragment) {
				DiscoverFragment discover = (DiscoverFragment) tab;
				discover.stopAll();
				AppMessageCenter.getInstance().removePassage(discover);
			}
			home.pause().stop();
		}
		// Emptying the list keeps a later call from stopping these homes a second time.
		homes.clear();
	}

	/** 运行主线程消息直到条件成立; 超时 (20 秒) 则失败 */
	public static void runUntil(String what, Callable<Boolean> condition) throws Exception {
		// The deadline uses wall-clock time, and the 50 ms sleep between passes gives background
		// threads time to post their results.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the queued main-thread messages so that callbacks posted by background work
			// take effect before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Checked after the condition, so a condition that becomes true on the last pass still
			// succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting: " + what);
			}
			Thread.sleep(50);
		}
	}
}
