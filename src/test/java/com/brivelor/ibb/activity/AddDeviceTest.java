/*
 * Covers adding a device for account tianbashisi by scanning a QR code or typing its id, with the
 * local CloudServer answering. Each flow follows intents by hand: a click records a started
 * intent, and open() checks that intent's target class and builds the activity. The successful
 * cases return to MainActivity and wait until the device appears in the shared Data list. The
 * refusal cases check the toast text, that the loading dialog has closed and that the screen stays
 * open. tearDown stops every home a test opened so that it does not react during the next test.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.activity.scan.CaptureActivity;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivevel.ibb.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 添加设备: 扫描二维码或输入串码, 查找, 详情, 关注后出现在首页 (账号 tianbashisi 与它的种子设备) */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	@After
	public void tearDown() {
		Host.leaveHomes();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 预览帧 (NV21): 亮度平面画上内容为 text 的二维码 */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The code is drawn square at the frame's height and centred across the width.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
		// NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane, so
		// 640x480 needs 307200 * 1.5 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is neutral chroma, so the colour plane adds no tint; only the luminance bytes are
		// overwritten below.
		java.util.Arrays.fill(frame, (byte) 128);
		int left = (width - qr.getWidth()) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int qx = x - left;
				// Pixels outside the code's columns or below its last row stay white.
				boolean black = qx >= 0 && qx < qr.getWidth() && y < qr.getHeight() && qr.get(qx, y);
				// Dark modules get luminance 0 and all other pixels 255.
				frame[y * width + x] = (byte) (black ? 0 : 255);
			}
		}
		return frame;
	}

	private static void search(InputDidSearchDeviceActivity input, String did) {
		((EditText) input.findViewById(R.id.inputDeviceKey)).setText(did);
		input.findViewById(R.id.search).performClick();
	}

	@Test
	public void aDecodedQrFrameAddsTheCallDevice() throws Exception {
		MainActivity main = Host.homeWithDevices("tianbashisi", "123456");
		DiscoverFragment discover = (DiscoverFragment) main.getSupportFragmentManager().findFragmentById(R.id.mian_layout);
		// The home's scan icon starts CaptureActivity, and the recorded intent is then opened by
		// hand.
		discover.getView().findViewById(R.id.main_right_icon).performClick();
		CaptureActivity capture = open(CaptureActivity.class, shadowOf(main).getNextStartedActivity());

		// 预览界面出现, 摄像头送来一帧
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Telling each registered callback that the surface exists mimics the preview appearing;
		// iterating over a copy lets callbacks change the holder's list during the loop.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The activity's private camera field is read by reflection so that the frame matches its
		// preview size.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Hands the frame to the preview callback as if the camera had produced it, and a
		// successful decode finishes the capture screen.
		shadowOf(camera).invokePreviewCallback(qrFrame("8010214B59010084", size.width, size.height));
		Host.runUntil("the decoded code", capture::isFinishing);

		SearchDeviceActivity search = open(SearchDeviceActivity.class, shadowOf(capture).getNextStartedActivity());
		// The decoded text is passed on and shown in the search screen's input field.
		assertEquals("8010214B59010084", ((TextView) search.findViewById(R.id.inputDeviceKey)).getText().toString());
		// The search screen finishes by itself once the device is found.
		Host.runUntil("the device found", search::isFinishing);

		DeviceCallDetailActivity detail = open(DeviceCallDetailActivity.class, shadowOf(search).getNextStartedActivity());
		// The detail shows the device's name for this known code.
		assertEquals("书房呼叫器", ((TextView) detail.findViewById(R.id.deviceType)).getText().toString());
		detail.findViewById(R.id.addDeviceLayout).performClick();
		Host.runUntil("the follow answer", detail::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// 回到首页 (singleTask), 首页重新载入
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The home reloads asynchronously, so the test waits until the shared list contains the
		// new did.
		Host.runUntil("the call device on the home", () -> Host.onHome("8010214B59010084"));
	}

	@Test
	public void aTypedIdAddsTheSleepDeviceAndAnUnknownIdIsRefused() throws Exception {
		Host.homeWithDevices("tianbashisi", "123456");
		// Capture is opened directly and without a preview surface, and its top-right icon leads
		// to manual entry.
		CaptureActivity capture = Robolectric.setupActivity(CaptureActivity.class);
		capture.findViewById(R.id.main_right_icon).performClick();
		InputDidSearchDeviceActivity input = open(InputDidSearchDeviceActivity.class,
				shadowOf(capture).getNextStartedActivity());

		// Reset so the wait matches only the toast from this search.
		ShadowToast.reset();
		search(input, "HY0009FFFF0001");
		Host.runUntil("the unknown id's message", () -> ShadowToast.getLatestToast() != null);
		assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());

		// Typed in lower case while the detail shows 8020114B59030084, so entry is not
		// case-sensitive.
		search(input, "8020114b59030084");
		Host.runUntil("the device found", input::isFinishing);
		DeviceSleepDetailActivity detail = open(DeviceSleepDetailActivity.class, shadowOf(input).getNextStartedActivity());
		assertEquals("8020114B59030084", ((TextView) detail.findViewById(R.id.deviceNum)).getText().toString());

		// 没起名字就添加
		detail.findViewById(R.id.addDeviceLayout).performClick();
		// An add without a name is refused with no wait, so the toast is already there right after
		// the click.
		assertEquals("设备名称不能为空!", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.customName_layout).performClick();
		// The name is typed into the latest alert dialog, and its positive button fills
		// customName, which the wait below checks.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.customEditName)).setText("爷爷房间");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView name = (TextView) detail.findViewById(R.id.customName);
		Host.runUntil("the name", () -> "爷爷房间".equals(name.getText().toString()));
		detail.findViewById(R.id.addDeviceLayout).performClick();
		Host.runUntil("the follow answer", detail::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// 回到首页 (singleTask), 首页重新载入
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		Host.runUntil("the sleep device on the home", () -> Host.onHome("8020114B59030084"));
	}

	/** 找到的设备串码不是 app 认得的类型 (种子里 HY 开头的呼叫器): 输入和扫码查找都提示失败, 加载框关闭 */
	@Test
	public void aDeviceOfAnUnknownTypeIsRefused() throws Exception {
		// Only a login is needed because the input screen is opened directly, so no home is built
		// and tearDown has nothing to stop.
		Host.login("tianbashisi", "123456");
		InputDidSearchDeviceActivity input = Robolectric.setupActivity(InputDidSearchDeviceActivity.class);
		ShadowToast.reset();
		search(input, "HY00014B59010001");
		Host.runUntil("the search answer", () -> ShadowToast.getLatestToast() != null);
		assertEquals("操作失败，请重试", ShadowToast.getTextOfLatestToast());
		// The loading dialog must be closed even though the search failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowToast.reset();
		SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class,
				new Intent().putExtra("result", "HY00014B59010001")).setup().get();
		Host.runUntil("the search answer", () -> ShadowToast.getLatestToast() != null);
		assertEquals("操作失败，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(search.isFinishing());
	}

	/** 扫码查找时按返回关掉加载框并离开查找页, 查找结果随后到来: 不再定时, 不打开详情 */
	@Test
	public void aScanSearchLeftBeforeItsAnswer() throws Exception {
		Host.login("tianbashisi", "123456");
		// Only create() runs, so the activity never resumes; its loading dialog is cancelled and
		// the activity destroyed before the answer comes.
		ActivityController<SearchDeviceActivity> search = Robolectric.buildActivity(SearchDeviceActivity.class,
				new Intent().putExtra("result", "8010214B59010084")).create();
		ShadowDialog.getLatestDialog().cancel();
		search.destroy();
		// The wait ends once the activity's task field is set, and after that no detail screen may
		// have been started.
		Host.runUntil("the search answer", () -> ReflectionHelpers.getField(search.get(), "task") != null);
		assertNull(shadowOf(search.get()).getNextStartedActivity());
	}

	/** 没有网络时扫码查找: 提示失败, 加载框关闭 */
	@Test
	public void aScanSearchWithoutNetworkFails() throws Exception {
		Host.login("tianbashisi", "123456");
		// Applied after the login, so the login succeeds and only the search meets the dead port.
		Host.serverUnreachable();
		ShadowToast.reset();
		Robolectric.buildActivity(SearchDeviceActivity.class, new Intent().putExtra("result", "8010214B59010084")).setup();
		Host.runUntil("the search failure", () -> ShadowToast.getLatestToast() != null);
		assertEquals("操作失败，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 已关注的设备不能再添加; 扫到不存在的串码 */
	@Test
	public void aFollowedDeviceAndAnUnknownCodeAreRefused() throws Exception {
		Host.login("tianbashisi", "123456");
		InputDidSearchDeviceActivity input = Robolectric.setupActivity(InputDidSearchDeviceActivity.class);
		// This camera is already followed by the account, so following it again is refused with
		// the toast below.
		search(input, "801081CAMUID0000000000084");
		Host.runUntil("the device found", input::isFinishing);
		DeviceCamDetailActivity detail = open(DeviceCamDetailActivity.class, shadowOf(input).getNextStartedActivity());
		assertEquals("阳台摄像头", ((TextView) detail.findViewById(R.id.customName)).getText().toString());
		ShadowToast.reset();
		detail.findViewById(R.id.addDeviceLayout).performClick();
		Host.runUntil("the follow answer", () -> ShadowToast.getLatestToast() != null);
		assertEquals("该设备已添加", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());

		ShadowToast.reset();
		SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class,
				new Intent().putExtra("result", "HY0009FFFF0001")).setup().get();
		Host.runUntil("the search answer", () -> ShadowToast.getLatestToast() != null);
		assertEquals("操作失败，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());
	}
}
