package com.obritor.wheel.widget;

/**
 *
 滚轮滚动监听接口
 Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() and onScrollingFinished() method is called
 * when the scrolling started and when scrolling finished.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时调用的回调方法
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view 滚轮控件
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
