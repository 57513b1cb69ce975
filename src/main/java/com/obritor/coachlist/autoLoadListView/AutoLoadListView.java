package com.obritor.coachlist.autoLoadListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for the next page when its last row comes into view while the footer is
 * Idle. The footer then shows Loading until the owner sets Idle (more may follow) or TheEnd.
 */
public class AutoLoadListView extends ListView {
    private LoadingFooter footer;
    private OnLoadNextListener listener;

    public interface OnLoadNextListener {
        void onLoadNext();
    }

    public AutoLoadListView(Context context) {
        super(context);
        init(context);
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        footer = new LoadingFooter(context);
        addFooterView(footer, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
                if (listener != null && footer.getState() == LoadingFooter.State.Idle && rows > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
                    footer.setState(LoadingFooter.State.Loading);
                    listener.onLoadNext();
                }
            }
        });
    }

    public void setOnLoadNextListener(OnLoadNextListener listener) {
        this.listener = listener;
    }

    public void setState(LoadingFooter.State state) {
        footer.setState(state);
    }
}
