/*
 * Builds a wrap-content popup with three clickable rows (forward, report, delete) that share one
 * click listener from the caller, so the caller tells the rows apart by view id. All setup happens
 * in the constructor, and showing the window is left to the caller.
 */
package com.brivelor.ibb.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mivevel.ibb.R;

public class ContentActionPopupWindow extends PopupWindow {
    private Activity mContext;
    private View mPopupView;
    private LinearLayout content_forward_layout ,content_report_layout ,content_delete_layout;
    public ContentActionPopupWindow(final Activity context, View.OnClickListener itemsOnClick) {
        super();

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mPopupView = inflater.inflate(R.layout.item_memory_popupwindow_layout,null);
        // Measuring with unspecified specs gives the view its natural size, so the measured width
        // and height can be used to position the popup before it is shown.
        mPopupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        content_forward_layout = (LinearLayout)mPopupView.findViewById(R.id.content_forward_layout);
        content_forward_layout.setOnClickListener(itemsOnClick);
        content_report_layout = (LinearLayout)mPopupView.findViewById(R.id.content_report_layout);
        content_report_layout.setOnClickListener(itemsOnClick);
        content_delete_layout = (LinearLayout)mPopupView.findViewById(R.id.content_delete_layout);
        content_delete_layout.setOnClickListener(itemsOnClick);

        setContentView(mPopupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle);

        // Touches that no row consumes reach the root view, which dismisses the popup and returns
        // true to swallow the event.
        mPopupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }
}
