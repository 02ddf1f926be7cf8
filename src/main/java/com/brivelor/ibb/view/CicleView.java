/*
 * Draws a circular progress ring whose filled sweep and centered number show a value from 0 to
 * 100, colored by which band of twenty the value falls in. setValue picks the color, then moves
 * the shown value one unit every 20 ms toward the target through a Runnable posted on the view.
 * updateValueAndStop sets the shown value directly and redraws. onDraw reads value and ringColor
 * each time it runs.
 */
package com.brivelor.ibb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brivelor.ibb.tools.AppTools;
import com.brivelor.ibb.tools.MyLog;

public class CicleView extends View {
	
	Paint paint;
	int width, height, textSize, ringColor, value;
	float radius, innerRadius;
	RectF oval;
	/**
	 * Kept so a later setValue can remove the pending animation before posting a new one.
	 */
	Runnable step;	// 正在进行的逐步变化
	
	public CicleView(Context context) {
		this(context, null);
	}
	
	public CicleView(Context context, AttributeSet attrs) {
		super(context,attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		oval = new RectF();
		textSize = fixSize(58);
		setValue(0);
	}
	
	// 按屏幕高度相对1920的比例缩放尺寸
	public int fixSize(int size){
		float fixedRates = 1920f;
		// Worked example: with a screen height of 960, fixSize(58) gives 960*58/1920 = 29.
		return (int)(AppTools.getScreenSize(getContext())[1]*size/fixedRates);
	}
	
	public CicleView(Context context, AttributeSet attrs, int defStyle) {
		this(context,attrs);
	}
	
	public void setValue(int value){
		if (value >= 0 && value <= 20) {
			ringColor = Color.parseColor("#FF0000");// 红色
		} else if (value > 20 && value <= 40) {
			ringColor = Color.parseColor("#FF2400");// 橙红色
		} else if (value > 40 && value <= 60) {
			ringColor = Color.parseColor("#FF7F00");// 橙色
		} else if (value > 60 && value <= 80) {
			ringColor = Color.parseColor("#8FBC8F");// 土绿色
		} else if(value > 80 && value <= 100){
			ringColor = Color.parseColor("#00FF00");// 绿色
		}else{
			// Targets outside 0–100 are ignored entirely, leaving the color, the animation and the
			// value unchanged.
			return;
		}
		
		// 停掉之前未走完的变化, 只向最新的目标值变化
		removeCallbacks(step);
		// Checked after the pending step is removed, so setting the value already shown also
		// cancels a running animation.
		if(value == this.value){
			return;
		}
		
		step = new Runnable() {
			
			@Override
			public void run() {
				// 从当前值逐步变化到目标值
				// 每次变化1，间隔20毫秒
				MyLog.e("tag", CicleView.this.value + "");
				// value here is the captured target. N is recomputed each tick, so going from 30
				// to 33 runs three steps and the fourth tick returns without reposting.
				int N = value - CicleView.this.value;
				if(N > 0){
					CicleView.this.value++;
				}else if(N < 0){
					CicleView.this.value--;
				}else{
					return;
				}
				invalidate();
				postDelayed(this, 20);
			}
		};
		post(step);
	}
	
	public void updateValueAndStop(int value){
		this.value = value;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// A value outside 0–100, for example one set through updateValueAndStop, draws nothing.
		if(value < 0 || value > 100){
			return;
		}
		canvas.save();
		height = getHeight();
		width = getWidth();
		radius = height/2 - 2;
		innerRadius = radius - 10;
		oval.set(0, 0, width, height);
		// 绘制大圆
		paint.setARGB(0xFF, 0xEB, 0xEB, 0xEB);
		paint.setStrokeWidth(3);
		paint.setStyle(Style.STROKE);
		canvas.drawCircle(width/2, height/2, radius, paint);
		// 绘制彩色扇形
		paint.setColor(ringColor);
		paint.setStyle(Style.FILL);
		// The sweep starts at 270 degrees (the top) at 3.6 degrees per unit, so 50 gives a half
		// circle.
		canvas.drawArc(oval, 270, 3.6f*value, true, paint);
		// 绘制内圆，制造环形效果
		paint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		paint.setStyle(Style.FILL);
		canvas.drawCircle(width/2, height/2, innerRadius, paint);
		paint.setARGB(0xFF, 0xDC, 0xDC, 0xDC);
		paint.setStrokeWidth(3);
		paint.setStyle(Style.STROKE);
		canvas.drawCircle(width/2, height/2, innerRadius, paint);

		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL);
		paint.setTextSize(textSize);
		if(value == 100){
			// x is shifted left by a quarter of textSize per digit to roughly center the number.
			// 100 and 0 get extra fixSize offsets.
			canvas.drawText(value + "", width/2 - (value+"").length()*textSize/4 - fixSize(5), height/2 + (value+"").length()*textSize/6 - fixSize(10), paint);
		}else if(value == 0){
			canvas.drawText(value + "", width/2 - (value+"").length()*textSize/4, height/2 + (value+"").length()*textSize/6 + fixSize(10), paint);
		}else{
			canvas.drawText(value + "", width/2 - (value+"").length()*textSize/4, height/2 + (value+"").length()*textSize/6, paint);
		}
		
		canvas.restore();
	}

}
