/*
 * Load-more footer with a small spinner and a hint line. setState picks the hint text and shows
 * the spinner only in the loading state; init starts in the normal state.
 */
package com.obritor.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obritor.util.Util;

/**
 * Load-more footer of XListView: a small spinner while loading and a hint text.
 */
public class XListViewFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NOMORE = 2;

    private ProgressBar progress;
    private TextView hint;

    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        // 12dp of vertical padding on the footer, and the same gap between the spinner and the
        // hint.
        int pad = Util.instence(context).dip2px(12);
        setPadding(0, pad, 0, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progress);
        hint = new TextView(context);
        hint.setPadding(pad, 0, 0, 0);
        addView(hint);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        // The spinner is GONE rather than hidden outside loading, so the hint stays centred on its
        // own.
        progress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        if (state == STATE_LOADING) {
            hint.setText("正在加载...");
        } else if (state == STATE_NOMORE) {
            hint.setText("没有更多了");
        } else {
            hint.setText("查看更多");
        }
    }

    public void setTextColor(int color) {
        hint.setTextColor(color);
    }
}
