/*
 * ListView with a header that can be dragged open to trigger a refresh and a footer that can be
 * dragged up or tapped to load more. All the logic is in the static Pull helper, which both this
 * list and XExListView delegate to. Touch moves resize the header's visible height or the footer's
 * bottom margin. On release, Pull decides whether to call onRefresh or onLoadMore on the listener,
 * and a Scroller stepped from computeScroll animates the view back. The caller ends each action
 * with stopRefresh or stopLoadMore, which clears the busy flag so another pull can start.
 */
package com.brivelor.ibb.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.brivelor.ibb.tools.AppPreference;
import com.mivevel.ibb.R;

/**
 * 支持下拉刷新、上拉加载更多的ListView
 * 布局属性 user_key：上次刷新时间在AppPreference中的key，下拉时显示在头部
 */
public class XListView extends ListView {

	private Pull mPull;

	/** 刷新、加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new Pull(this, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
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
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		mPull.computeScroll();
		super.computeScroll();
	}

	/**
	 * 下拉刷新、上拉加载的处理，XListView和XExListView共用
	 */
	static class Pull {
		private final static int SCROLLBACK_HEADER = 0;
		private final static int SCROLLBACK_FOOTER = 1;
		private final static int SCROLL_DURATION = 400; // 回弹时长
		private final static int PULL_LOAD_MORE_DELTA = 50; // 上拉超过50px松开即加载更多
		/**
		 * Finger movement is divided by 1.8, so a 90px drag opens the header by 50px.
		 */
		private final static float OFFSET_RADIO = 1.8f; // 拉动的阻尼

		private ListView mListView;
		private Scroller mScroller;
		/**
		 * -1 means no gesture is being tracked, so the next event reinitializes the position and
		 * refreshes the time label.
		 */
		private float mLastY = -1;
		/**
		 * One Scroller is shared by header and footer, and this records which of them
		 * computeScroll should apply it to.
		 */
		private int mScrollBack;
		IXListViewListener mListener;

		private Header mHeaderView;
		/**
		 * Full content height of the header: releasing beyond it starts a refresh, and it is the
		 * height held while refreshing.
		 */
		private int mHeaderViewHeight;
		private String mUserKey;
		private boolean mEnablePullRefresh = true;
		/**
		 * Set when a refresh starts and cleared by stopRefresh; it blocks a second refresh and
		 * keeps the header open.
		 */
		private boolean mPullRefreshing = false;

		private Footer mFooterView;
		private boolean mEnablePullLoad;
		/**
		 * Set when loading starts and cleared by stopLoadMore or by enabling loading again; it
		 * blocks a second load.
		 */
		private boolean mPullLoading;
		/**
		 * Guards the footer so it is added to the list only once, however often setAdapter is
		 * called.
		 */
		private boolean mIsFooterReady = false;

		Pull(ListView listView, AttributeSet attrs) {
			mListView = listView;
			Context context = listView.getContext();
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XListView);
			mUserKey = a.getString(R.styleable.XListView_user_key);
			a.recycle();
			mScroller = new Scroller(context, new DecelerateInterpolator());
			mHeaderView = new Header(context);
			// Taken from the content's layout params, so that layout needs an exact pixel height;
			// wrap_content would yield the negative constant instead.
			mHeaderViewHeight = mHeaderView.mContent.getLayoutParams().height;
			// The header is added as a non-selectable first row, so data rows start at list
			// position 1.
			listView.addHeaderView(mHeaderView, null, false);
			mFooterView = new Footer(context);
			// A tap on the footer loads more under the same conditions as a pull.
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEnablePullLoad && !mPullLoading) {
						startLoadMore();
					}
				}
			});
			// The footer stays collapsed to zero height until setPullLoadEnable(true).
			mFooterView.hide();
		}

		void addFooter() {
			if (!mIsFooterReady) {
				mIsFooterReady = true;
				mListView.addFooterView(mFooterView, null, false);
			}
		}

		void setPullRefreshEnable(boolean enable) {
			mEnablePullRefresh = enable;
			// Hiding the content hides the arrow and text, but the container is still resized by
			// pulling.
			mHeaderView.mContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		}

		void setPullLoadEnable(boolean enable) {
			mEnablePullLoad = enable;
			if (enable) {
				// Enabling again clears any pending load flag so a new load can start.
				mPullLoading = false;
				mFooterView.show();
				mFooterView.setState(Footer.STATE_NORMAL);
			} else {
				mFooterView.hide();
			}
		}

		void stopRefresh() {
			if (mPullRefreshing) {
				mPullRefreshing = false;
				// With the flag cleared, the reset animates the header fully closed.
				resetHeaderHeight();
			}
		}

		void stopLoadMore() {
			if (mPullLoading) {
				mPullLoading = false;
				// The footer returns to its normal hint; its margin was already animated back on
				// release.
				mFooterView.setState(Footer.STATE_NORMAL);
			}
		}

		void onTouchEvent(MotionEvent ev) {
			// The first event of a gesture is seen here even if the down event went elsewhere, so
			// the position is initialized and the stored time is shown again.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
				mHeaderView.showLastTime(mUserKey);
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// deltaY is positive when the finger moves down.
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header changes size only at the top of the list, and only when it is already
				// open or the finger moves down; moving up then shrinks it by a negative delta.
				if (mListView.getFirstVisiblePosition() == 0
						&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
					// 在顶部继续下拉，拉出头部
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (mEnablePullLoad && mListView.getLastVisiblePosition() == mListView.getCount() - 1
						&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
					// 在底部继续上拉
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			// Every other action, including up and cancel, ends the gesture and decides whether to
			// start an action and animate back.
			default:
				mLastY = -1;
				if (mListView.getFirstVisiblePosition() == 0) {
					if (mEnablePullRefresh && !mPullRefreshing
							&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
						mPullRefreshing = true;
						mHeaderView.setState(Header.STATE_REFRESHING);
						mListener.onRefresh();
					}
					resetHeaderHeight();
				}
				if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
					if (mEnablePullLoad && !mPullLoading
							&& mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
			}
		}

		void computeScroll() {
			// computeScrollOffset stays true while the animation runs; each frame applies the
			// current y, and postInvalidate leads to another draw and another computeScroll.
			if (mScroller.computeScrollOffset()) {
				if (mScrollBack == SCROLLBACK_HEADER) {
					mHeaderView.setVisiableHeight(mScroller.getCurrY());
				} else {
					mFooterView.setBottomMargin(mScroller.getCurrY());
				}
				mListView.postInvalidate();
			}
		}

		private void updateHeaderHeight(float delta) {
			// setVisiableHeight clamps at 0, so pushing up past closed stops there.
			mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
			if (mEnablePullRefresh && !mPullRefreshing) {
				mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewHeight
						? Header.STATE_READY : Header.STATE_NORMAL);
			}
			// Keeping the first row selected holds the list at its top while the header grows, so
			// the header expands instead of the list scrolling.
			mListView.setSelection(0);
		}

		// 头部回弹：刷新中停在头部高度，否则收起
		private void resetHeaderHeight() {
			int height = mHeaderView.getVisiableHeight();
			// Nothing runs when the header is closed, or while refreshing when it is at or below
			// full height, so a partly shown header stays as it is.
			if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
				return;
			}
			int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
			mScrollBack = SCROLLBACK_HEADER;
			// The Scroller's y runs from the current height to the target: at 120 during a refresh
			// with an 80px header, it moves by -40 over 400ms.
			mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
			mListView.invalidate();
		}

		private void updateFooterHeight(float delta) {
			int height = mFooterView.getBottomMargin() + (int) delta;
			// While loading, the footer keeps its loading look instead of switching hints.
			if (!mPullLoading) {
				mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? Footer.STATE_READY : Footer.STATE_NORMAL);
			}
			// setBottomMargin ignores negative values, so pushing down past rest keeps the last
			// margin.
			mFooterView.setBottomMargin(height);
		}

		private void resetFooterHeight() {
			int bottomMargin = mFooterView.getBottomMargin();
			if (bottomMargin > 0) {
				mScrollBack = SCROLLBACK_FOOTER;
				// Animates the margin from its current value to 0.
				mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
				mListView.invalidate();
			}
		}

		private void startLoadMore() {
			// The flag is set before the callback, so a tap or pull during the callback cannot
			// start a second load.
			mPullLoading = true;
			mFooterView.setState(Footer.STATE_LOADING);
			mListener.onLoadMore();
		}
	}

	/** 下拉头部：箭头、提示文字、上次刷新时间、进度圈 */
	static class Header extends LinearLayout {
		final static int STATE_NORMAL = 0;
		final static int STATE_READY = 1;
		final static int STATE_REFRESHING = 2;
		/**
		 * Duration in milliseconds of each arrow flip.
		 */
		private final static int ROTATE_ANIM_DURATION = 180;

		private LinearLayout mContainer;
		/**
		 * Inner content whose fixed height is the refresh threshold; only the container's height
		 * changes.
		 */
		View mContent;
		private ImageView mArrowImageView;
		private ProgressBar mProgressBar;
		private TextView mHintTextView;
		private TextView mTimeTextView;
		private Animation mRotateUpAnim;
		private Animation mRotateDownAnim;
		private int mState = STATE_NORMAL;

		Header(Context context) {
			super(context);
			// 初始高度为0，隐藏头部
			mContainer = (LinearLayout) inflate(context, R.layout.xlistview_header, null);
			// The container starts at height 0, and bottom gravity keeps the content anchored to
			// the bottom so it seems to slide in as the header grows.
			addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
			setGravity(Gravity.BOTTOM);
			mContent = mContainer.findViewById(R.id.xlistview_header_content);
			mArrowImageView = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
			mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
			mTimeTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
			mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);

			// The arrow turns up when ready and back down when returning to normal; fillAfter
			// keeps the final angle after each animation.
			mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
			mRotateUpAnim.setFillAfter(true);
			mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
			mRotateDownAnim.setFillAfter(true);
		}

		// 读取上次刷新时间，没有记录则不显示
		void showLastTime(String userKey) {
			// With no key or no stored value the label is removed; otherwise a prefix string is
			// joined to the stored text.
			String time = userKey == null ? null
					: AppPreference.getAppPreference(getContext()).getString(userKey, null);
			if (time == null) {
				mTimeTextView.setVisibility(View.GONE);
			} else {
				mTimeTextView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
				mTimeTextView.setVisibility(View.VISIBLE);
			}
		}

		void setState(int state) {
			// A repeated state is ignored so that the move events do not restart the arrow
			// animation on every frame.
			if (state == mState) {
				return;
			}
			if (state == STATE_REFRESHING) {
				mArrowImageView.clearAnimation();
				mArrowImageView.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mArrowImageView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
			}
			switch (state) {
			case STATE_NORMAL:
				// The arrow turns back only if it had turned up; coming from refreshing, it simply
				// resets.
				if (mState == STATE_READY) {
					mArrowImageView.startAnimation(mRotateDownAnim);
				} else {
					mArrowImageView.clearAnimation();
				}
				mHintTextView.setText(R.string.xlistview_header_hint_normal);
				break;
			case STATE_READY:
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mRotateUpAnim);
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
				break;
			case STATE_REFRESHING:
				mHintTextView.setText(R.string.xlistview_header_hint_loading);
				break;
			}
			mState = state;
		}

		void setVisiableHeight(int height) {
			LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
			// Negative heights are stored as 0.
			lp.height = height < 0 ? 0 : height;
			mContainer.setLayoutParams(lp);
		}

		int getVisiableHeight() {
			return mContainer.getLayoutParams().height;
		}
	}

	/** 底部：提示文字和进度圈，上拉时增加底边距 */
	static class Footer extends LinearLayout {
		final static int STATE_NORMAL = 0;
		final static int STATE_READY = 1;
		final static int STATE_LOADING = 2;

		private View mContentView;
		private ProgressBar mProgressBar;
		private TextView mHintView;

		Footer(Context context) {
			super(context);
			LinearLayout moreView = (LinearLayout) inflate(context, R.layout.xlistview_footer, null);
			addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mContentView = moreView.findViewById(R.id.xlistview_footer_content);
			mProgressBar = (ProgressBar) moreView.findViewById(R.id.xlistview_footer_progressbar);
			mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		}

		void setState(int state) {
			// Loading shows the progress circle in place of the hint.
			mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
			mHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
			// The loading state leaves the hint text unchanged, since the hint is hidden then.
			if (state == STATE_READY) {
				mHintView.setText(R.string.xlistview_footer_hint_ready);
			} else if (state == STATE_NORMAL) {
				mHintView.setText(R.string.xlistview_footer_hint_normal);
			}
		}

		void setBottomMargin(int height) {
			// A negative value leaves the previous margin in place instead of clamping it.
			if (height < 0) {
				return;
			}
			LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
			lp.bottomMargin = height;
			mContentView.setLayoutParams(lp);
		}

		int getBottomMargin() {
			return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
		}

		// 不能加载更多时收起底部
		void hide() {
			LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
			// Only the content collapses; the footer row itself stays in the list.
			lp.height = 0;
			mContentView.setLayoutParams(lp);
		}

		void show() {
			LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			mContentView.setLayoutParams(lp);
		}
	}
}
