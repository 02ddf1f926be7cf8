/*
 * Checks the update offer shown when MainActivity starts: each test logs in, builds a home from
 * the login intent and waits for the dialog carrying R.id.updateSubmit. Accepting it starts
 * UpdateAppService, which is created by hand, must answer START_REDELIVER_INTENT and ends by
 * starting an install activity for a downloaded package; ticking "never show again" and cancelling
 * must keep a second home from offering the update.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.service.UpdateAppService;
import com.mivevel.ibb.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 首页启动时检查版本: 有新版本时提示, 确定后下载并提示安装 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Login intent from setUp, reused so the second home in neverShowAgainIsKept opens for the
	 * same account.
	 */
	private Intent home;

	@Before
	public void setUp() throws Exception {
		Host.useStandIns();
		home = Host.login("zhangsan", "123456");
	}

	/** 首页打开后显示的更新对话框, 没有则 null */
	private static Dialog shownUpdateDialog() {
		// Any other dialog, such as a loading one, is skipped; only a showing dialog containing
		// the submit button counts.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.updateSubmit) != null) {
				return dialog;
			}
		}
		return null;
	}

	private Dialog updateDialog() throws Exception {
		// Building the activity is what triggers the version check.
		Robolectric.buildActivity(MainActivity.class, home).setup();
		Host.runUntil("the update dialog", () -> shownUpdateDialog() != null);
		return shownUpdateDialog();
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		Dialog dialog = updateDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.newVersionFeature)).getText().toString().contains("修复已知问题"));
		dialog.findViewById(R.id.updateSubmit).performClick();

		Intent start;
		// getNextStartedService pops one intent per call, so services started before the updater
		// are read and discarded until UpdateAppService comes up.
		do {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!UpdateAppService.class.getName().equals(start.getComponent().getClassName()));
		// The service is only created; onStartCommand is called directly below with flags 0 and
		// start id 1.
		UpdateAppService service = Robolectric.buildService(UpdateAppService.class, start).create().get();
		// 下载中被系统杀掉时, 重启的服务拿回同一个 Intent (下载地址)
		assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 1));
		final Intent[] install = new Intent[1];
		Host.runUntil("the install", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded package is expected to be 20480 bytes.
		assertEquals(20480, new File(install[0].getData().getPath()).length());
	}

	@Test
	public void neverShowAgainIsKept() throws Exception {
		Dialog dialog = updateDialog();
		((CheckBox) dialog.findViewById(R.id.neverShowAgain)).setChecked(true);
		dialog.findViewById(R.id.updateCancel).performClick();

		Robolectric.buildActivity(MainActivity.class, home).setup();
		// The fixed sleep and the always-true wait give the second home time to run its version
		// check, so an immediate assertNull cannot pass just because the check has not finished.
		Thread.sleep(1000);
		Host.runUntil("idle", () -> true);
		assertNull(shownUpdateDialog());
	}
}
