package com.obritor.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. Pulling the header past its
 * content height and releasing calls onRefresh; reaching the last row or clicking the footer calls
 * onLoadMore. The header and footer are added here, so getAdapter() is a HeaderViewListAdapter.
 */
public class XListView extends ListView {
    private XListViewHeader header;
    private XListViewFooter footer;
    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    private float lastY = -1;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    // Set when onLoadMore answered false; cleared when new data arrives (stopRefresh) or on a click.
    private boolean noMore = false;
    // The row count when the last load-more started: reaching the end loads again only once rows
    // were added or new data arrived (stopRefresh), so a load that brings nothing does not start
    // itself again on every layout.
    private int loadMoreAt = -1;

    public interface IXListViewListener {
        void onRefresh();

        /**
         * @return false when there is nothing more to load
         */
        boolean onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        header = new XListViewHeader(context);
        footer = new XListViewFooter(context);
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noMore = false;
                startLoadMore();
            }
        });
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
                if (rows > 0 && !noMore && totalItemCount > loadMoreAt && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
                    startLoadMore();
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * The list keeps its own scroll listener for load-more and forwards every call to this one.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    private void startLoadMore() {
        if (loadingMore || refreshing || listener == null) {
            return;
        }
        loadingMore = true;
        loadMoreAt = getCount();
        footer.setState(XListViewFooter.STATE_LOADING);
        if (!listener.onLoadMore()) {
            loadingMore = false;
            noMore = true;
            footer.setState(XListViewFooter.STATE_NOMORE);
        }
    }

    public void stopRefresh() {
        noMore = false;
        if (!loadingMore) {
            footer.setState(XListViewFooter.STATE_NORMAL);
            loadMoreAt = -1;
        }
        if (refreshing) {
            refreshing = false;
            header.setState(XListViewHeader.STATE_NORMAL);
            header.setVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setState(noMore ? XListViewFooter.STATE_NOMORE : XListViewFooter.STATE_NORMAL);
    }

    public void setRefreshTime(String time) {
        header.setRefreshTime(time);
    }

    public void setLoadColor(int color) {
        header.setTextColor(color);
        footer.setTextColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A child may have taken ACTION_DOWN, so the first event seen here can be a move.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0 && (header.getVisibleHeight() > 0 || dy > 0)) {
                    header.setVisibleHeight((int) (header.getVisibleHeight() + dy / 1.8f));
                    if (!refreshing) {
                        header.setState(header.getVisibleHeight() > header.getContentHeight()
                                ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                    }
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && header.getVisibleHeight() > 0) {
                    if (!refreshing && listener != null && header.getVisibleHeight() > header.getContentHeight()) {
                        refreshing = true;
                        header.setState(XListViewHeader.STATE_REFRESHING);
                        listener.onRefresh();
                    }
                    header.setVisibleHeight(refreshing ? header.getContentHeight() : 0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
