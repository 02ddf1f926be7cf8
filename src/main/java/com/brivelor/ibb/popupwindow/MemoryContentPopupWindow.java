/*
 * Builds a wrap-content popup with three clickable rows (comment, copy text, delete) that share
 * the caller's click listener, so the handler must switch on the clicked view's id. Everything is
 * set up in the constructor, ready for the caller to show.
 */
package com.brivelor.ibb.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mivevel.ibb.R;

public class MemoryContentPopupWindow extends PopupWindow {
    private Context mContext;
    private View mPopupView;
    private LinearLayout content_comment_layout,content_copytext_layout,content_delete_layout;
    public MemoryContentPopupWindow(final Context context, View.OnClickListener itemsOnClick) {
        super();

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mPopupView = inflater.inflate(R.layout.item_memorycontent_popupwindow_layout,null);
        // Measures at natural size so the caller can read the measured dimensions to place the
        // popup before it is on screen.
        mPopupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        content_comment_layout = (LinearLayout)mPopupView.findViewById(R.id.content_comment_layout);
        content_comment_layout.setOnClickListener(itemsOnClick);
        content_copytext_layout = (LinearLayout)mPopupView.findViewById(R.id.content_copytext_layout);
        content_copytext_layout.setOnClickListener(itemsOnClick);
        content_delete_layout = (LinearLayout)mPopupView.findViewById(R.id.content_delete_layout);
        content_delete_layout.setOnClickListener(itemsOnClick);

        setContentView(mPopupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup receive key events, so the back key dismisses it.
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle);

        // Any touch on the background that the rows do not consume closes the popup and is
        // swallowed.
        mPopupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }

    public void OverTurnPopwindow(){
    }
}
