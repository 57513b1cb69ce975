/*
 * A list footer view with three display states. A single inner row holds a small spinner and a
 * label, and setState shows or hides them. It starts Idle, and the owning list changes the state.
 */
package com.obritor.coachlist.autoLoadListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obritor.util.Util;

/**
 * Footer of AutoLoadListView. Idle shows nothing (the footer takes no height), Loading shows a
 * spinner and "加载中...", TheEnd shows "已经到底了".
 */
public class LoadingFooter extends LinearLayout {
    public enum State {
        Idle, Loading, TheEnd
    }

    /**
     * Idle is the default until setState is called, which is what AutoLoadListView checks before
     * it asks for a page.
     */
    private State state = State.Idle;
    private LinearLayout content;
    private ProgressBar progress;
    private TextView text;

    public LoadingFooter(Context context) {
        super(context);
        init(context);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The 12 dp padding is converted to pixels once and used both above and below the row and
        // between the spinner and the label.
        int pad = Util.instence(context).dip2px(12);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, pad, 0, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        content.addView(progress);
        text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        content.addView(text);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // This call makes the views match the Idle default before the footer is first drawn.
        setState(State.Idle);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        // The inner row is the only child, so hiding it with GONE collapses the whole footer.
        content.setVisibility(state == State.Idle ? GONE : VISIBLE);
        progress.setVisibility(state == State.Loading ? VISIBLE : GONE);
        // Idle also gets the end text, but the row is hidden then, so Idle and TheEnd differ only
        // in visibility.
        text.setText(state == State.Loading ? "加载中..." : "已经到底了");
    }
}
