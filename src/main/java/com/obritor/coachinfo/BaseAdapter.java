package com.obritor.coachinfo;

import android.view.View;

import java.util.List;

/**
 * 抽象适配器
 *
 * @param <T>
 */
public abstract class BaseAdapter<T> {
    /**
     * 数据变化的监听者
     */
    protected ObserverListener mObserver = null;

    /**
     * 获取一个item
     *
     * @param pos 位置
     * @param view 视图
     * @param isRefresh 刷新状态数组
     * @return 更新过的视图
     */
    public abstract View getView(int pos, View view, boolean[] isRefresh);

    /**
     * 总数目
     *
     * @return 总数目
     */
    public abstract int getCount();

    /**
     * 获取位置
     */
    public abstract int getPosition();


    /**
     * 刷新UI界面
     *
     * @param datas 更新的数据
     */
    public abstract void refreshUI(List<T> datas);

    /**
     * 注册数据变化的监听者
     *
     * @param protocol 注册的监听
     */
    public void registObserver(ObserverListener protocol) {
        // Only one observer is kept. Registering again replaces the previous one.
        mObserver = protocol;
    }

    /**
     * 通知数据发生变化
     */
    public void notifyDataSetChanaged() {
        // With no observer registered, the change notification is dropped.
        if (mObserver != null) {
            mObserver.onChanaged();
        }
    }

    /**
     * Each subclass defines its own cleanup here.
     */
    public abstract void destory();

    public interface ObserverListener {
        void onChanaged();
    }
}
