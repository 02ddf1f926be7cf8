/*
 * The start: runs the app under Robolectric, its host here, against the stand-ins.
 *   mvn -q test -Dtest=AppStart [-Duseraccount=zhangsan -Duserpass=123456]
 * It starts the cloud stand-in, points Config at it, starts SplashActivity as the companion app
 * does (extras useraccount and userpass, the password as its MD5), runs the main looper until
 * MainActivity shows the account's devices, prints the activity and its texts, and writes
 * target/screen.png.
 */
package com.brivelor.ibb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.activity.SplashActivity;
import com.brivelor.ibb.datas.Data;
import com.brivelor.ibb.tools.encrypt.MD5;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.useStandIns();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		intent.putExtra("useraccount", System.getProperty("useraccount", "zhangsan"));
		intent.putExtra("userpass", new MD5().encode(System.getProperty("userpass", "123456")));
		Robolectric.buildActivity(SplashActivity.class, intent).setup();

		final Intent[] next = new Intent[1];
		Host.runUntil("SplashActivity to open MainActivity", () -> {
			next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next[0] != null || ShadowToast.getLatestToast() != null;
		});
		if (next[0] == null) {
			throw new AssertionError("SplashActivity shows: " + ShadowToast.getTextOfLatestToast());
		}
		final Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		Host.runUntil("the Discover tab to show the devices", () -> !Data.mTabDiscoverListBeans.isEmpty());
		// 页面的后台请求和翻页动画
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}

		View decor = main.getWindow().getDecorView();
		System.out.println("activity: " + main.getClass().getName());
		print(decor);
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/screen.png");
	}

	/** 打印界面上可见的文字 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
