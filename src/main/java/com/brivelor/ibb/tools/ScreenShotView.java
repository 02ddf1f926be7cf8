/*
 * Takes a screenshot of the whole Activity window when this view is added to the window. It waits
 * for one message-loop turn, draws the decor view into a bitmap and removes itself. It then saves
 * the bitmap as a JPEG to a fixed share path and passes the bitmap to the listener. The listener
 * gets the bitmap even if saving fails.
 */
package com.brivelor.ibb.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * 截屏视图：加在界面最上层，界面画好后把整个窗口（decor view）画进 Bitmap，
 * 存为临时分享图片 TEMP_SHARE_FILE_NAME，移除自己后通过监听交出截图
 */
@SuppressLint("ViewConstructor")
public class ScreenShotView extends View {
	private static final String TAG = "ScreenShotView";

	/** 截图的临时分享文件 */
	public static final String TEMP_SHARE_FILE_NAME = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/ibb/images/_share_tmp.jpg";

	/**
	 * 监听截图完成
	 */
	public interface OnScreenShotListener {
		public void onComplete(Bitmap bm);
	}

	private Activity mActivity;
	private OnScreenShotListener mListener;

	public ScreenShotView(Activity context, OnScreenShotListener listener) {
		super(context);
		mActivity = context;
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 等当前界面绘制完成后再截取
		post(new Runnable() {
			@Override
			public void run() {
				takeScreenShot();
			}
		});
	}

	private void takeScreenShot() {
		View decor = mActivity.getWindow().getDecorView();
		// The bitmap is the decor view's current size, so this must run after layout; before
		// layout, width and height are zero and createBitmap throws.
		Bitmap bm = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bm));
		((ViewGroup) getParent()).removeView(this);
		try {
			// Saved at quality 100; the media scanner is told about the file, so it appears in the
			// gallery.
			ImageUtils.saveImageToSD(mActivity, TEMP_SHARE_FILE_NAME, bm, 100);
		} catch (IOException e) {
			MyLog.e(TAG, "保存截图失败: " + e);
		}
		MyLog.i(TAG, "截图完成 " + bm.getWidth() + "x" + bm.getHeight());
		mListener.onComplete(bm);
	}
}
