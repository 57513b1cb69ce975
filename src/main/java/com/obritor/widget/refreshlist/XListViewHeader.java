/*
 * Header whose inner container's layout height is the pulled distance: setVisibleHeight writes it
 * and getVisibleHeight reads it back from the layout params. contentHeight is the fixed height of
 * the spinner-and-texts block, and callers compare the visible height against it. setState swaps
 * the hint text and shows the spinner only while refreshing.
 */
package com.obritor.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obritor.util.Util;

/**
 * Pull-to-refresh header of XListView. The height of its inner container is the pulled distance
 * (ListView measures a list item of height 0 as wrap_content, so the item itself wraps the
 * container); the content keeps a fixed height at the container's bottom and slides into view.
 */
public class XListViewHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private LinearLayout container;
    private ProgressBar progress;
    private TextView hint;
    private TextView time;
    /**
     * 60dp in pixels: the height of the inner block, and the distance compared against the pulled
     * height.
     */
    private int contentHeight;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        container = new LinearLayout(context);
        container.setOrientation(VERTICAL);
        container.setGravity(Gravity.BOTTOM);
        // Height 0 keeps the header collapsed until a pull sets a height.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        contentHeight = Util.instence(context).dip2px(60);

        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        content.addView(progress);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(Util.instence(context).dip2px(10), 0, 0, 0);
        hint = new TextView(context);
        time = new TextView(context);
        // setTextSize with no unit is in sp, so the time line is 12sp.
        time.setTextSize(12);
        texts.addView(hint);
        texts.addView(time);
        content.addView(texts);
        container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
        // Starts in the normal state, so the spinner is hidden and the pull hint is shown.
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        progress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        if (state == STATE_READY) {
            hint.setText("松开立即刷新");
        } else if (state == STATE_REFRESHING) {
            hint.setText("正在刷新...");
        } else {
            hint.setText("下拉刷新");
        }
    }

    public void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // Negative heights, as when a pull is pushed back past zero, become 0. Without this, -1 or
        // -2 would be read as MATCH_PARENT or WRAP_CONTENT.
        lp.height = height < 0 ? 0 : height;
        container.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Returns the last height written, not a measured one, so it is correct right after
        // setVisibleHeight, before any layout pass.
        return container.getLayoutParams().height;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setRefreshTime(String refreshTime) {
        // The given text is shown after a fixed label.
        time.setText("上次更新：" + refreshTime);
    }

    public void setTextColor(int color) {
        hint.setTextColor(color);
        time.setTextColor(color);
    }
}
