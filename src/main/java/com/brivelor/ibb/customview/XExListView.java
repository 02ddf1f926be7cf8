/*
 * Expandable list that delegates pull-to-refresh and load-more to the XListView.Pull helper. The
 * header is added at construction and the footer on the first setAdapter. Each touch event and
 * scroll step goes to the helper before the list's own handling, and the listener interface adds
 * nothing to XListView's.
 */
package com.brivelor.ibb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 支持下拉刷新、上拉加载更多的ExpandableListView，处理与XListView相同
 */
public class XExListView extends ExpandableListView {

	private XListView.Pull mPull;

	/** 刷新、加载更多的回调 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	public XExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The helper adds the header view to this list here, before any adapter is set.
		mPull = new XListView.Pull(this, attrs);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// 底部只添加一次，且要在setAdapter之前
		mPull.addFooter();
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void setXListViewListener(IXListViewListener l) {
		mPull.mListener = l;
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		mPull.stopRefresh();
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mPull.onTouchEvent(ev);
		// The helper only observes the event, so the list still scrolls and handles clicks as
		// usual.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Steps the header or footer bounce animation each time the list computes scrolling.
		mPull.computeScroll();
		super.computeScroll();
	}
}
