/*
 * Draws a score ring sized to the smaller side of the view. A full circle is drawn in the
 * background color, then an arc in the score color starts at 12 o'clock and sweeps clockwise by
 * the score's share of 360 degrees.
 */
package com.brivelor.ibb.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 睡眠报告的得分圆环：底色画整圈，得分颜色从12点方向顺时针画出得分百分比
 */
public class HomeArc extends View {

	private int mScore; // 得分百分比 0-100
	private int mBgColor; // 底圈颜色
	private int mScoreColor; // 得分圈颜色
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public HomeArc(Context context, int score, int bgColor, int scoreColor) {
		super(context);
		mScore = score;
		mBgColor = bgColor;
		mScoreColor = scoreColor;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The stroke is one twelfth of the side, so a 120px square gets a 10px stroke.
		float strokeWidth = size / 12;
		// Half a stroke is kept inside on each side so the ring stays within the view: (120 - 10)
		// / 2 = 55, which puts the outer edge at 60.
		float radius = (size - strokeWidth) / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setStrokeWidth(strokeWidth);

		mPaint.setColor(mBgColor);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(mScoreColor);
		// In drawArc's frame -90 is 12 o'clock, and a score of 75 sweeps 360 * 75 / 100 = 270
		// degrees, ending at 9 o'clock.
		canvas.drawArc(mOval, -90, 360f * mScore / 100, false, mPaint);
	}
}
