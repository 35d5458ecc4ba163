/*
 * The header's height is the pull state. Moves at the top of the list grow it, and lifting the
 * finger either snaps it to the refresh height and fires onRefresh, or collapses it. The footer's
 * text is the load-more state: tapping it, or an idle scroll that shows the last row, fires
 * onLoadMore. mRefreshing and mLoading block a repeat request until stopRefresh or stopLoadMore is
 * called, and a load never starts while a refresh is running.
 */
package com.calnotec.shequtong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.utils.Tools;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * The pull header is list row 0, so item positions given to listeners are one more than the
 * adapter's. The header and the load-more footer are not selectable rows.
 */
public class PullDownListView extends ListView implements AbsListView.OnScrollListener {

	/** The header grows by half the finger's move. */
	private static final int PULL_RATIO = 2;
	private static final int REFRESH_HEIGHT_DIP = 60;
	private static final int FOOTER_HEIGHT_DIP = 50;

	private TextView mHeaderText;
	private TextView mFooterText;
	private int mRefreshHeight;

	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshSliding = true;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * -1 means there is no baseline. The first ACTION_MOVE after that takes its own position as
	 * the baseline, so it moves the header by zero.
	 */
	private float mLastY = -1;

	private OnPullDownListener mOnPullDownListener;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// mRefreshHeight is both the release threshold and the height the header rests at while
		// refreshing.
		mRefreshHeight = Tools.dpToPx(REFRESH_HEIGHT_DIP, getResources());
		int footerHeight = Tools.dpToPx(FOOTER_HEIGHT_DIP, getResources());

		// Each text sits in a wrapping row, so a zero height or GONE text leaves an empty row.
		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		// The header text starts at height 0, so nothing shows until the user pulls.
		header.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setText(R.string.pull_load_more);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		// The field is set before setHeaderHeight, so the collapse also blanks the header text;
		// any refresh in progress is dropped as well.
		if (!enable) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * 是否可以加载更多；关闭时隐藏底部的“加载更多”
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Clearing mLoading here lets a later re-enable load again at once, even if stopLoadMore
		// was never called.
		mLoading = false;
		mFooterText.setText(R.string.pull_load_more);
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 下拉时头部是否跟着滑出（关闭下拉刷新时也可以只滑动不刷新）
	 */
	public void setRefreshSliding(boolean sliding) {
		mRefreshSliding = sliding;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	/**
	 * 加载完成
	 */
	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setText(R.string.pull_load_more);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// This is the baseline for the next move; each move is measured from the previous
			// event, not from the down point.
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) mLastY = ev.getRawY();
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderText.getLayoutParams().height;
			// The pull takes the gesture only when the header row is first visible and either the
			// header is already open or the finger moves down. An upward move with a closed header
			// falls through to normal scrolling. With sliding on and refresh off, the header still
			// opens but shows no text.
			if ((mPullRefreshEnable || mRefreshSliding) && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// The cast truncates on every event, so a move of 1.9 px adds nothing and a move
				// of -1.5 px removes nothing.
				setHeaderHeight(height + (int) (dy / PULL_RATIO));
				// Pins the list to the top so the header stays in view while it resizes.
				setSelection(0);
				// Returning here keeps the list from also scrolling by this move.
				return true;
			}
			break;
		default:
			// Every action other than DOWN and MOVE ends the pull and settles an open header. That
			// includes UP and CANCEL, and also a second finger going down or up.
			mLastY = -1;
			if (mHeaderText.getLayoutParams().height > 0) releaseHeader();
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void releaseHeader() {
		// The header snaps to mRefreshHeight when pulled past it, or when a refresh is already
		// running, so it stays open for that refresh. onRefresh fires only for a new refresh.
		// Example: at 60 dp and density 2 the threshold is 120 px, so a release at 130 px
		// refreshes and a release at 110 px collapses.
		if (mPullRefreshEnable && (mRefreshing || mHeaderText.getLayoutParams().height > mRefreshHeight)) {
			setHeaderHeight(mRefreshHeight);
			if (!mRefreshing) {
				mRefreshing = true;
				mHeaderText.setText(R.string.pull_refresh_loading);
				if (mOnPullDownListener != null) mOnPullDownListener.onRefresh();
			}
		} else {
			setHeaderHeight(0);
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
		// Negative heights from an upward move are floored to 0.
		lp.height = Math.max(0, height);
		mHeaderText.setLayoutParams(lp);
		// While refreshing, the loading text is left unchanged. Otherwise the text switches from
		// pull to release once the height passes mRefreshHeight, the same test releaseHeader uses.
		if (!mPullRefreshEnable) {
			mHeaderText.setText("");
		} else if (!mRefreshing) {
			mHeaderText.setText(lp.height > mRefreshHeight ? R.string.pull_refresh_release : R.string.pull_refresh_pull);
		}
	}

	private void startLoadMore() {
		// Both the footer tap and the scroll check come through here, so this guard alone stops
		// duplicate loads.
		if (mPullLoadEnable && !mLoading && !mRefreshing && mOnPullDownListener != null) {
			mLoading = true;
			mFooterText.setText(R.string.pull_load_loading);
			mOnPullDownListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling to the footer loads more.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount() includes the header and footer rows, so the test above holds when the
			// footer row is on screen.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Both callbacks are called on the main thread, from touch, click and scroll handling.
	 * onRefresh does not fire again until stopRefresh, and onLoadMore does not fire again until
	 * stopLoadMore or setPullLoadEnable.
	 */
	public interface OnPullDownListener {
		/** 下拉刷新 */
		void onRefresh();

		/** 加载更多 */
		void onLoadMore();
	}
}
