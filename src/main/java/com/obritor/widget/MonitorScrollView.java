/*
 * A ScrollView that, after its own handling, passes each scroll change to one optional listener,
 * along with itself and the new and old offsets.
 */
package com.obritor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView。
 */
public class MonitorScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener = null;

    public MonitorScrollView(Context context) {
        super(context);
    }

    public MonitorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, scrolling behaves like a plain ScrollView.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(MonitorScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
