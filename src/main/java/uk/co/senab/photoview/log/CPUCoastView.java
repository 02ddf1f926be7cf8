/*
 * Floating text overlay that shows this process's CPU share and its used Java heap, refreshed
 * every second. show() adds it at the top-left as an overlay that takes no focus or touches. It
 * then records a baseline of process CPU time and elapsed realtime and posts a runnable that
 * updates the text and reposts itself. Each update measures against the previous sample and then
 * replaces it, so each reading covers only the last interval. Detaching from the window removes
 * the pending runnable, which ends the loop.
 */
package uk.co.senab.photoview.log;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 悬浮在窗口左上角的资源消耗显示：每秒刷新本进程的CPU占用和Java堆内存
 */
public class CPUCoastView extends TextView {

	private static final long UPDATE_INTERVAL = 1000; // 刷新间隔
	/**
	 * Set by show() and cleared on detach, so callers can check it before adding the view a second
	 * time.
	 */
	public boolean isShowing = false; // 是否已添加到窗口

	private WindowManager mWindowManager;
	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the view, and
	 * updates run on that thread.
	 */
	private Handler mHandler = new Handler();
	private long mLastCpuTime; // 上次统计时进程的CPU时间
	private long mLastRealTime; // 上次统计时的开机时间

	private Runnable mUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			updateCoast();
			// Reposting after each update keeps the loop going until onDetachedFromWindow removes
			// the callback.
			mHandler.postDelayed(this, UPDATE_INTERVAL);
		}
	};

	public CPUCoastView(Context context) {
		super(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setBackgroundColor(0x88000000);
		setPadding(6, 3, 6, 3);
	}

	/** 添加到窗口并开始刷新 */
	public void show() {
		// TYPE_PHONE is deprecated from Android O on, and overlays there must use
		// TYPE_APPLICATION_OVERLAY.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowManager.addView(this, params);
		isShowing = true;
		// The baseline is taken before the first post, so the first reading measures from show()
		// and not from process start.
		mLastCpuTime = Process.getElapsedCpuTime();
		mLastRealTime = SystemClock.elapsedRealtime();
		mHandler.post(mUpdateRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mUpdateRunnable);
		isShowing = false;
		super.onDetachedFromWindow();
	}

	// 两次统计间进程CPU时间占经过时间的比例（按核数平均）
	private void updateCoast() {
		long cpuTime = Process.getElapsedCpuTime();
		long realTime = SystemClock.elapsedRealtime();
		float cpu = 0;
		// Guards a zero interval, which would divide by zero; cpu then stays 0. For example, 400
		// ms of CPU over 1000 ms on 4 cores gives 400*100/1000/4 = 10%.
		if (realTime > mLastRealTime) {
			cpu = (cpuTime - mLastCpuTime) * 100f / (realTime - mLastRealTime)
					/ Runtime.getRuntime().availableProcessors();
		}
		mLastCpuTime = cpuTime;
		mLastRealTime = realTime;
		Runtime runtime = Runtime.getRuntime();
		// Heap in use is allocated minus free, in MiB; for example, 48 MiB total with 16 MiB free
		// shows 32.0M.
		float usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1024f / 1024f;
		setText(String.format("CPU %.1f%%  内存 %.1fM", cpu, usedMemory));
	}
}
