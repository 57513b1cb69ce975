package com.obritor.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 滚轮控件适配器
 *Adapter interface for wheel view
 */
public interface WheelViewAdapter {

    /**
     * 显示页面控件的确切项目数量
     Gets items count
     * @return the count of wheel items 滚轮项个数
     */
    public int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data set
     * 获取指定位置的数据视图
     * @param index       the item index 项的索引
     * @param convertView the old view to reuse if possible 视图改变时使用的旧视图
     * @param parent      the parent that this view will eventually be attached 附加的父视图
     * @return the wheel item View
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空的项目视图
     * Get a View that displays an empty wheel item placed before the first or after the last wheel item.
     *
     * @return the empty item View 空的项目视图
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 为WheelViewAdapter注册一个观察器，您可以通过此观察者知道数据发生了改变
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the observer to be registered
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 为WheelViewAdapter取消注册一个观察器
     * UnRegister an observer that is called when changes happen to the data used by this 　adapter.
     *
     * @param observer the observer to be unregistered
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
