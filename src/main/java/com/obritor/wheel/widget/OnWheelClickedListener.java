package com.obritor.wheel.widget;

/**
 *  滚轮点击监听接口
 wheel clicked listener interface.
 * <p>
 * The onItemClicked() method is called whenever a wheel item is clicked
 * New Wheel position is set
 * Wheel view is scrolled
 */
public interface OnWheelClickedListener {
    /**
     *  第几项被点击
     Callback method to be invoked when current item clicked
     * @param wheel     the wheel view 滚轮控件
     * @param itemIndex the index of clicked item 被点击的项的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
