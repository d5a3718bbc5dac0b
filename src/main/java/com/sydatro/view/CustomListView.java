/*
 * A ListView with a text header and footer that reports two gestures through OnRefreshListener.
 * Releasing after dragging down farther than the header's height, while the top row is shown,
 * starts a refresh. Coming to rest with the footer visible starts a load. The refreshing and
 * loading flags block repeat calls until the owner calls onRefreshComplete or onLoadMoreComplete,
 * which also restore the idle texts.
 */
package com.sydatro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带头部与底部的列表：下拉超过头部时刷新，滚到底部时加载更多。头部占第 0 行，所以数据从第 1 行开始。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private OnRefreshListener onRefreshListener;
	private TextView header;
	private TextView footer;
	private boolean refreshing;
	private boolean loading;
	/**
	 * The y of the last ACTION_DOWN, used as the start of the drag measured on release.
	 */
	private float downY;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		footer = new TextView(context);
		// Header and footer are added as non-selectable rows, so getCount includes both: n data
		// rows report n + 2, and data starts at position 1.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		// Sets the idle texts and clears both flags at construction.
		onRefreshComplete();
		onLoadMoreComplete();
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing && getFirstVisiblePosition() == 0
				&& ev.getY() - downY > header.getHeight()) {
			// Reached only on release when no refresh is running, the header's position is first
			// visible, and the finger moved down more than the header height. A listener must be
			// set before this point.
			refreshing = true;
			header.setText("正在刷新…");
			onRefreshListener.onRefresh();
		}
		// The event still goes to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() - 1 is the footer's position, so loading starts only when scrolling stops
		// with the footer on screen and no load is running.
		if (scrollState == SCROLL_STATE_IDLE && !loading && getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			footer.setText("正在加载…");
			onRefreshListener.onLoadMore();
		}
	}

	/**
	 * Left empty; only the scroll-state change is used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	public void onLoadMoreComplete() {
		loading = false;
		footer.setText("上拉加载更多");
	}
}
