package com.dalvivo.GOOSEE.top.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;

/**
 * A ListView with a pull-to-refresh header and a "load more" footer, both made in code. Pulling
 * down at the top of the list past REFRESH_HEIGHT dp and letting go calls onRefresh; tapping the
 * footer, or a scroll that ends at the bottom of a list taller than the view, calls onLoadMore.
 * Neither is called again until the listener calls stopRefresh / stopLoadMore, and onLoadMore is
 * not called while loading is disabled or setLack(true) says there is no more data.
 */
public class NewsView extends ListView implements AbsListView.OnScrollListener {

    /**
     * How far (dp) the header must be pulled down before letting go refreshes.
     */
    private static final int REFRESH_HEIGHT = 60;

    private INewsViewListener newsViewListener;
    private TextView headerView;
    private TextView footerView;
    private int refreshHeight;
    private float lastY = -1;

    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private boolean lack;

    public interface INewsViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        refreshHeight = (int) (REFRESH_HEIGHT * density);

        // Both labels sit in a layout: a ListView measures a row of height 0 as wrap_content,
        // while a layout gives its child exactly 0 px. The header starts 0 px high and grows with
        // the pull.
        LinearLayout headerLayout = new LinearLayout(context);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText(R.string.misc_pull_refresh);
        headerLayout.addView(headerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerLayout, null, false);

        // Hiding the footer label leaves a 0 px row.
        LinearLayout footerLayout = new LinearLayout(context);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int padding = (int) (15 * density);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setText(R.string.misc_load_more);
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerLayout.addView(footerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footerLayout, null, false);

        super.setOnScrollListener(this);
    }

    public void setNewsViewListener(INewsViewListener newsViewListener) {
        this.newsViewListener = newsViewListener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /**
     * Shows or hides the footer. Enabling also clears an earlier setLack(true), so a full page
     * after a short one makes loading possible again.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            lack = false;
        }
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
        updateFooter();
    }

    /**
     * @param lack true when the server has no more data: the footer says so and no longer loads
     */
    public void setLack(boolean lack) {
        this.lack = lack;
        updateFooter();
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerView.setText(R.string.misc_pull_refresh);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            updateFooter();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The down event may have gone to a child, so the first move starts the count.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerView.getLayoutParams().height;
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (height > 0 || deltaY > 0)) {
                    // Half the finger's travel, so the header follows the pull with some weight.
                    setHeaderHeight(height + (int) (deltaY / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing) {
                    if (pullRefreshEnable && headerView.getLayoutParams().height >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a list taller than the view loads by scrolling (a list that fits would load on any
        // touch); a short list loads from the footer.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && canScrollList(-1)) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    private void startRefresh() {
        refreshing = true;
        headerView.setText(R.string.newsview_data_loading);
        setHeaderHeight(refreshHeight);
        if (newsViewListener != null) {
            newsViewListener.onRefresh();
        }
    }

    /**
     * An empty list has nothing to load after, so the footer does nothing until rows are shown.
     */
    private void startLoadMore() {
        if (!pullLoadEnable || lack || loading || refreshing || newsViewListener == null
                || getCount() == getHeaderViewsCount() + getFooterViewsCount()) {
            return;
        }
        loading = true;
        updateFooter();
        newsViewListener.onLoadMore();
    }

    private void updateFooter() {
        if (loading) {
            footerView.setText(R.string.newsview_data_loading);
        } else if (lack) {
            footerView.setText(R.string.misc_no_more);
        } else {
            footerView.setText(R.string.misc_load_more);
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        params.height = Math.max(height, 0);
        headerView.setLayoutParams(params);
    }
}
