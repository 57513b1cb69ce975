package com.obritor.widget.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obritor.widget.refreshlist.XListView;

/**
 * An XListView in a frame. Each row that starts a group gets its group header above it, and the
 * header of the group at the top of the list is pinned over the list; the next group's header
 * pushes it up as it arrives.
 */
public class StickyListHeadersListView extends FrameLayout {
    private XListView listView;
    private StickyListHeadersAdapter adapter;
    private View pinned;
    private long pinnedId = Long.MIN_VALUE;

    public StickyListHeadersListView(Context context) {
        super(context);
        init(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        listView = new XListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinned();
            }
        });
    }

    public XListView getListView() {
        return listView;
    }

    public StickyListHeadersAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        this.adapter = adapter;
        pinnedId = Long.MIN_VALUE;
        // New data may keep the same header ids, so the pinned header is bound again.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                pinnedId = Long.MIN_VALUE;
            }

            @Override
            public void onInvalidated() {
                pinnedId = Long.MIN_VALUE;
            }
        });
        listView.setAdapter(new HeaderAdapter());
    }

    private void updatePinned() {
        int pos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        // At the very top (pull header showing) the first row shows its own header.
        if (adapter == null || pos < 0 || pos >= adapter.getCount()) {
            if (pinned != null) {
                pinned.setVisibility(GONE);
            }
            return;
        }
        long id = adapter.getHeaderId(pos);
        if (id != pinnedId) {
            View old = pinned;
            pinned = adapter.getHeaderView(pos, old, this);
            if (pinned != old) {
                if (old != null) {
                    removeView(old);
                }
                addView(pinned, pinned.getLayoutParams() != null ? pinned.getLayoutParams()
                        : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // This may run inside the list's layout pass, which would not lay out the new
                // child, so the frame is laid out again afterwards.
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
            pinnedId = id;
        }
        pinned.setVisibility(VISIBLE);
        int offset = 0;
        View next = listView.getChildAt(1);
        if (next != null && pos + 1 < adapter.getCount() && adapter.getHeaderId(pos + 1) != id
                && next.getTop() < pinned.getHeight()) {
            offset = next.getTop() - pinned.getHeight();
        }
        pinned.setTranslationY(offset);
    }

    /**
     * Wraps each row in a vertical LinearLayout holding [group header, row]; the header is shown
     * only on the first row of its group. The pair is kept as the wrapper's tag for recycling.
     */
    private class HeaderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                row.setTag(new View[2]);
            }
            View[] parts = (View[]) row.getTag();
            if (position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)) {
                parts[0] = swap(row, parts[0], adapter.getHeaderView(position, parts[0], row), 0);
                parts[0].setVisibility(VISIBLE);
            } else if (parts[0] != null) {
                parts[0].setVisibility(GONE);
            }
            parts[1] = swap(row, parts[1], adapter.getView(position, parts[1], row), -1);
            return row;
        }

        private View swap(LinearLayout row, View old, View now, int index) {
            if (now != old) {
                if (old != null) {
                    row.removeView(old);
                }
                row.addView(now, index);
                now.getLayoutParams().width = LayoutParams.MATCH_PARENT; // rows span the list
            }
            return now;
        }
    }
}
