package com.obritor.wheel.widget;

/**
 * Wheel changed listener interface. 滚轮改变监听接口
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed:
 * New Wheel position is set - Wheel view is scrolled
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel    the wheel view whose state has changed滚轮控件
     * @param oldValue the old value of current item 当前项的旧值
     * @param newValue the new value of current item 当前项的新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
