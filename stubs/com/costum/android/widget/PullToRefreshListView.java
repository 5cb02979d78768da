// Stand-in (stubs/) for the pull-to-refresh list widget that the app names and no registry serves:
// a ListView with a header row at position 0; a pull down from the top calls OnRefreshListener.onRefresh().
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	static final float PULL_DISTANCE = 60f;

	private OnRefreshListener mOnRefreshListener;
	private OnScrollListener mOnScrollListener;
	private TextView mHeader;
	private float mDownY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The header here is a single line of text, whereas the library's header also carries an
		// arrow and a progress bar.
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 20, 0, 20);
		mHeader.setText("당겨서 새로고침");
		addHeaderView(mHeader, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	// the app's own scroll listener is kept and still called
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY >= 0 && event.getY() - mDownY > PULL_DISTANCE) {
				mHeader.setText("놓으면 새로고침");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0 && event.getY() - mDownY > PULL_DISTANCE && mOnRefreshListener != null) {
				mHeader.setText("새로고침 중...");
				mOnRefreshListener.onRefresh();
			}
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}

	public void onRefreshComplete() {
		mHeader.setText("당겨서 새로고침");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
