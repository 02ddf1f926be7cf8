/*
 * Vertical letter index that splits its height into equal cells, draws each letter centered in its
 * cell, and maps the y of a touch to a cell. While a finger is down it shows a background and,
 * each time the cell changes, calls the listener and shows that letter in the dialog view. Up or
 * cancel clears the highlight and hides the dialog. Both the listener and the text view must be
 * set before the first touch.
 */
package com.brivelor.ibb.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivevel.ibb.R;

/**
 * 好友列表右侧的A-Z索引条，触摸时回调当前字母，并在中间的TextView上显示
 */
public class SideBar extends View {

	// 与PinyinComparator的排序一致，"#"在最后
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 highlights nothing and differs from every valid cell, so the first touch always fires the
	 * listener.
	 */
	private int choose = -1; // 当前选中的字母
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float maxTextSize;
	private TextView mTextDialog;

	/** 触摸字母变化的回调 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
				getResources().getDisplayMetrics());
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 触摸时显示当前字母的TextView */
	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = (float) getHeight() / LETTERS.length;
		// Text is capped at 13sp but shrinks to 80% of a cell in a short view: a 270px view gives
		// 10px cells and 8px text.
		paint.setTextSize(Math.min(maxTextSize, singleHeight * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			// 文字在每格中垂直居中
			float yPos = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int oldChoose = choose;
		// A y of 135 in a 270px view gives 0.5 * 27 = 13, the cell for "N"; values outside the
		// array are ignored below.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			mTextDialog.setVisibility(View.INVISIBLE);
			break;
		default:
			setBackgroundResource(R.drawable.sidebar_background);
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				mTextDialog.setText(LETTERS[c]);
				mTextDialog.setVisibility(View.VISIBLE);
				choose = c;
				invalidate();
			}
			break;
		}
		// Every touch is consumed here, so the index bar keeps the whole gesture.
		return true;
	}
}
