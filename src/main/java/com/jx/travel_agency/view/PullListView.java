/*
 * Wraps the list rows with a header and footer text bar and drives them as refresh and load-more
 * indicators. The refreshing and loading flags block overlapping requests until onRefreshFinish
 * clears both, so the owner must call it after every refresh or load. The listener receives
 * onPullRefresh or onPullLoadMore and must be set before either can fire.
 */
package com.jx.travel_agency.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull to refresh (pull down at the top, or startOnRefresh) and load more (the end
 * of the list reached, or the footer tapped, while load more is enabled). Both states end with
 * onRefreshFinish.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * In raw screen pixels, compared against getRawY.
     */
    private static final int PULL_DISTANCE = 80;
    private PullListViewListener listener;
    private TextView header, footer;
    private boolean refreshEnable = true, loadEnable = false, refreshing = false, loading = false;
    private float downY;

    public interface PullListViewListener {
        void onPullRefresh();

        void onPullLoadMore();
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added in the constructor, so the header and footer always count as items even while
        // their text is hidden.
        header = addBar(context, true);
        footer = addBar(context, false);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        setOnScrollListener(this);
    }

    private TextView addBar(Context context, boolean top) {
        LinearLayout box = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setPadding(0, 24, 0, 24);
        text.setGravity(android.view.Gravity.CENTER);
        text.setVisibility(GONE);
        box.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (top) {
            // Added as not selectable, so taps on the box do not reach item click listeners.
            addHeaderView(box, null, false);
        } else {
            addFooterView(box, null, false);
        }
        return text;
    }

    public void setPullListener(PullListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        footer.setText("加载更多");
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void startOnRefresh() {
        refreshing = true;
        header.setText("正在刷新...");
        header.setVisibility(VISIBLE);
        setSelection(0);
        // Called without a null check, so setPullListener must come first.
        listener.onPullRefresh();
    }

    public void onRefreshFinish() {
        refreshing = false;
        loading = false;
        header.setVisibility(GONE);
        footer.setText("加载更多");
    }

    private void loadMore() {
        // Both flags must be clear, so repeated onScroll calls at the end start only one load.
        if (loadEnable && !loading && !refreshing) {
            loading = true;
            footer.setText("正在加载...");
            listener.onPullLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && refreshEnable && !refreshing
                && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > PULL_DISTANCE) {
            // Down at raw Y 300 and up at 400 is 100 pixels, past 80, so the refresh starts and
            // the up event is consumed instead of reaching the list.
            startOnRefresh();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Header and footer count as items; rows exist only beyond those two.
        if (totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }
}
