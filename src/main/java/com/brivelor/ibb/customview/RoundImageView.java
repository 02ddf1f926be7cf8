/*
 * Image view that draws its image cropped to a circle, with up to two concentric ring borders
 * taken from layout attributes. onDraw paints the outer ring first, then the inner ring inside it,
 * and shrinks the image radius by one border width for each ring it draws. The image is then
 * masked to the remaining circle through offscreen layers. A color left transparent means that
 * ring is neither drawn nor given space.
 */
package com.brivelor.ibb.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mivevel.ibb.R;

/**
 * 圆形图片，可带内外两圈边框
 * 属性：border_thickness 边框宽度，border_inside_color 内圈颜色，border_outside_color 外圈颜色（不设则无此圈）
 */
public class RoundImageView extends ImageView {

	private int mBorderThickness = 0;
	private int mBorderInsideColor = Color.TRANSPARENT;
	private int mBorderOutsideColor = Color.TRANSPARENT;
	private Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mImagePaint = new Paint();
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, Color.TRANSPARENT);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, Color.TRANSPARENT);
		a.recycle();
		// 取图片中间的正方形铺满圆
		setScaleType(ScaleType.CENTER_CROP);
		// SRC_IN on the image layer keeps image pixels only where the mask layer below already has
		// paint, which is inside the circle.
		mImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		float radius = Math.min(width, height) / 2f;
		// 每设置一圈边框，图片半径减去一个边框宽度
		if (mBorderOutsideColor != Color.TRANSPARENT) {
			radius -= mBorderThickness;
			// A stroke is centered on its radius, so adding half the width puts the ring's outer
			// edge at the previous radius. In a 100px view with thickness 4, the ring is drawn at
			// 46 + 2 = 48 and covers 46 to 50.
			drawCircleBorder(canvas, cx, cy, radius + mBorderThickness / 2f, mBorderOutsideColor);
		}
		if (mBorderInsideColor != Color.TRANSPARENT) {
			radius -= mBorderThickness;
			drawCircleBorder(canvas, cx, cy, radius + mBorderThickness / 2f, mBorderInsideColor);
		}
		// 先画圆形遮罩，图片画在以SRC_IN合成的图层上，只保留圆内部分
		int save = canvas.saveLayer(0, 0, width, height, null);
		canvas.drawCircle(cx, cy, radius, mMaskPaint);
		canvas.saveLayer(0, 0, width, height, mImagePaint);
		super.onDraw(canvas);
		// Restoring to the first save pops both layers. The image is composited into the mask, and
		// the result is drawn onto the view's canvas.
		canvas.restoreToCount(save);
	}

	private void drawCircleBorder(Canvas canvas, float cx, float cy, float radius, int color) {
		mBorderPaint.setColor(color);
		canvas.drawCircle(cx, cy, radius, mBorderPaint);
	}
}
