/*
 * Shows and hides a single, lazily created ProgressBar over the current activity's content view.
 * The bar is built once and reused: showLoading attaches it only when it has no parent, and
 * hideLoading detaches it, so repeated shows never stack bars.
 */
package com.obritor.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obritor.util.Util;

public class Loading {
    private Context context = null;
    private ProgressBar progerssBar = null;
    private ViewGroup.LayoutParams defaultProgressParams = null;

    public Loading(Context cxt) {
        context = cxt;
    }

    /**
     * The cast throws ClassCastException unless the context given to the constructor is an
     * Activity.
     */
    private ViewGroup getRootViewGroup() {
        return (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
    }

    /**
     * initProgressBar runs first because defaultProgressParams stays null until it does.
     */
    public void showLoading() {
        initProgressBar();
        showLoading(defaultProgressParams);
    }

    public void showLoading(ViewGroup.LayoutParams params) {
        showLoading(getRootViewGroup(), params);
    }

    /**
     * The parent check means a repeat call only resets visibility; a bar that is already attached
     * stays where it is, and vg and params are ignored.
     */
    public void showLoading(ViewGroup vg, ViewGroup.LayoutParams params) {
        initProgressBar();
        progerssBar.setVisibility(View.VISIBLE);
        if (progerssBar.getParent() == null) {
            vg.addView(progerssBar, params);
        }
    }

    public void hideLoading() {
        if (progerssBar != null && progerssBar.getParent() != null) {
            progerssBar.setVisibility(View.GONE);
            ((ViewGroup) progerssBar.getParent()).removeView(progerssBar);
        }
    }

    /**
     * Default params match the type of the content root: a RelativeLayout gets CENTER_IN_PARENT,
     * anything else gets FrameLayout params with centre gravity. Either way the bar is an 80dp
     * square converted through dip2px.
     */
    private void initProgressBar() {
        if (progerssBar == null) {
            progerssBar = new ProgressBar(context);
            ViewGroup vg = getRootViewGroup();
            if (vg instanceof RelativeLayout) {
                defaultProgressParams = new RelativeLayout.LayoutParams(Util.instence(context).dip2px(80), Util.instence(context).dip2px(80));
                ((RelativeLayout.LayoutParams) defaultProgressParams).addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                defaultProgressParams = new FrameLayout.LayoutParams(Util.instence(context).dip2px(80), Util.instence(context).dip2px(80), Gravity.CENTER);
            }
        }
    }
}
