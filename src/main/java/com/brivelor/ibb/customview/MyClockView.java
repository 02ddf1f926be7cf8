/*
 * Clock face that draws a dial bitmap and two hand bitmaps rotated around a center set by the
 * caller, and lets the user drag the minute hand to change the time. init, setCenter and
 * setPointOffset must run before the view draws or takes touches, because both read the bitmaps
 * and the center directly. clk_handle must also be assigned before the first touch. Dragging
 * writes into the public mCurTime, redraws, and posts CLOCK_CHANGING once for each change of
 * minute, then CLOCK_SET on release.
 */
package com.brivelor.ibb.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * 睡眠详情的表盘：画表盘、时针、分针；拖动分针调整时间，转过12点时小时加减一
 * 拖动中向clk_handle发送CLOCK_CHANGING，松手发送CLOCK_SET
 */
public class MyClockView extends View {

	private static final int CLOCK_SET = 10001; // 松手，时间选定
	private static final int CLOCK_CHANGING = 10004; // 拖动中，时间变化

	public ClockTime mCurTime = new ClockTime();
	public Handler clk_handle;

	private Bitmap mClockBitmap;
	private Bitmap mHourBitmap; // 竖直的时针图，针尖朝上
	private Bitmap mMinuteBitmap; // 竖直的分针图，针尖朝上
	private int mCenterX, mCenterY;
	private int mHourOffset, mMinuteOffset; // 指针转轴到指针图底端的距离
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/** 表盘显示的时间，小时0-23 */
	public static class ClockTime {
		public int mHour;
		public int mMinute;

		public void setHourMinute(int hour, int minute) {
			mHour = hour;
			mMinute = minute;
		}
	}

	public MyClockView(Context context) {
		super(context);
	}

	public void init(Bitmap clockBitmap, Bitmap hourBitmap, Bitmap minuteBitmap) {
		mClockBitmap = clockBitmap;
		mHourBitmap = hourBitmap;
		mMinuteBitmap = minuteBitmap;
	}

	/** 表盘中心，即指针转轴的位置 */
	public void setCenter(int x, int y) {
		mCenterX = x;
		mCenterY = y;
	}

	public void setPointOffset(int hourOffset, int minuteOffset) {
		mHourOffset = hourOffset;
		mMinuteOffset = minuteOffset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(mClockBitmap, mCenterX - mClockBitmap.getWidth() / 2f,
				mCenterY - mClockBitmap.getHeight() / 2f, mPaint);
		// The hour hand turns 30 degrees per hour plus the elapsed part of the hour, so 14:30
		// gives (2 + 0.5) * 30 = 75 degrees.
		float hourDegree = (mCurTime.mHour % 12 + mCurTime.mMinute / 60f) * 30;
		drawHand(canvas, mHourBitmap, mHourOffset, hourDegree);
		// The minute hand turns 6 degrees per minute, so minute 30 points straight down.
		drawHand(canvas, mMinuteBitmap, mMinuteOffset, mCurTime.mMinute * 6);
	}

	private void drawHand(Canvas canvas, Bitmap hand, int offset, float degree) {
		canvas.save();
		canvas.rotate(degree, mCenterX, mCenterY);
		// The bitmap's bottom edge is placed offset px below the center, so its pivot lies offset
		// px up from its bottom, and the canvas rotation swings it about the center.
		canvas.drawBitmap(hand, mCenterX - hand.getWidth() / 2f, mCenterY - hand.getHeight() + offset, mPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 表盘中心留给中间的点击区域，不拖动
			if (Math.hypot(event.getX() - mCenterX, event.getY() - mCenterY) < mClockBitmap.getWidth() / 6f) {
				// Returning false on the down event declines the whole gesture, so its move and up
				// events are not delivered here and no CLOCK_SET is posted.
				return false;
			}
			// 按下的位置同样调整分针，继续往下执行
		case MotionEvent.ACTION_MOVE:
			// 触点相对中心的角度，12点方向为0，顺时针增加
			double degree = Math.toDegrees(Math.atan2(event.getX() - mCenterX, mCenterY - event.getY()));
			// Touches left of center give negative angles from atan2, so -90 (9 o'clock) becomes
			// 270, which is minute 45.
			if (degree < 0) {
				degree += 360;
			}
			// Each minute spans 6 degrees, and the modulo folds an exact 360 back to minute 0
			// instead of 60.
			int minute = (int) (degree / 6) % 60;
			int hour = mCurTime.mHour;
			// Passing 12 o'clock is detected as a jump between the last and first quarter of the
			// dial: going from minute 58 to minute 2 turns 23:58 into 0:02, and moving back the
			// other way turns 0:02 into 23:58.
			if (mCurTime.mMinute >= 45 && minute < 15) {
				// 顺时针转过12点
				hour = (hour + 1) % 24;
			} else if (mCurTime.mMinute < 15 && minute >= 45) {
				// 逆时针转过12点
				hour = (hour + 23) % 24;
			}
			// Only a real change redraws and posts a message, so small moves inside one 6-degree
			// slot send nothing.
			if (hour != mCurTime.mHour || minute != mCurTime.mMinute) {
				mCurTime.setHourMinute(hour, minute);
				invalidate();
				clk_handle.sendEmptyMessage(CLOCK_CHANGING);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The up event posts CLOCK_SET even when the drag did not change the time.
			clk_handle.sendEmptyMessage(CLOCK_SET);
			break;
		}
		return true;
	}
}
