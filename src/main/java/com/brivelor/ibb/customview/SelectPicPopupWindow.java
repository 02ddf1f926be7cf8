/*
 * Shows a full-width panel that slides from the bottom of the screen, built from an inflated
 * layout, with share buttons and a cancel button. Clicks on the share buttons go to the listener
 * the caller passes in, and the cancel button dismisses the panel. When isSharePic is true, two
 * buttons get new labels and a third is shown. Otherwise the third button is hidden. Lifting a
 * finger anywhere above the pop_layout region also dismisses the panel.
 */
package com.brivelor.ibb.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mivevel.ibb.R;

public class SelectPicPopupWindow extends PopupWindow {
	private Button btn_cancel, btn_short_message, btn_weixin, btn_share_to_person;
	private View mMenuView;


	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, boolean isSharePic) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		btn_weixin = (Button) mMenuView.findViewById(R.id.btn_weixin);
		btn_short_message = (Button) mMenuView
				.findViewById(R.id.btn_short_message);
		btn_share_to_person = (Button) mMenuView.findViewById(R.id.btn_share_to_person);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_weixin.setOnClickListener(itemsOnClick);
		btn_short_message.setOnClickListener(itemsOnClick);
		// When isSharePic is false, the two remaining buttons keep the labels from the layout, and
		// btn_share_to_person stays hidden with no listener.
		if (isSharePic) {
			btn_weixin.setText("分享到记忆");
			btn_short_message.setText("分享到微信朋友圈");
			btn_share_to_person.setVisibility(View.VISIBLE);
			btn_share_to_person.setText("分享给微信好友");
			btn_share_to_person.setOnClickListener(itemsOnClick);
		} else {
			btn_share_to_person.setVisibility(View.GONE);
		}
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果

		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// getTop() and event.getY() are both in mMenuView's coordinates, so y < height
				// means the touch lies above the panel. For example, with the panel top at 400 a
				// release at y=250 dismisses, and a release at y=500 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true on ACTION_DOWN keeps the rest of the gesture coming here, so the
				// ACTION_UP test above can run.
				return true;
			}
		});

	}

}
