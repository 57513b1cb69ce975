/*
 * Lays adapter-supplied item views out as a grid inside a horizontal scroll view: a main
 * LinearLayout holds one child LinearLayout per column, and items are dealt to those children
 * round-robin. Calls must come in this order: setOrientation, which builds the main layout;
 * setGridLayoutParams, which adds the child layouts into it; optionally setAnimation; then
 * setAdapter. setAdapter registers this view as the adapter's observer and triggers onChanaged,
 * which fills, reuses and trims the item views. setFocus and getChildItem map a flat position back
 * to a child layout and slot with the same modulo rule.
 */
package com.obritor.coachinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义网格视图，一列显示多个Item
 */
public class HorizontalGridView extends HorizontalScrollView implements
        BaseAdapter.ObserverListener {

    private LinearLayout mMainLayout = null;   //! 父布局
    protected Context mContext = null; //! 上下文环境
    private BaseAdapter mAdapter = null;     //! Item适配器
    /**
     * Child layouts in creation order; an item's position modulo this size picks its layout.
     */
    private List<LinearLayout> mChildLayouts = new ArrayList<LinearLayout>();
    /**
     * For each child layout, how many items the current onChanaged pass has placed in it; every
     * pass ends by resetting each count to 0.
     */
    private HashMap<LinearLayout, Integer> mAddNum = new HashMap<LinearLayout, Integer>();
    private List<View> mChildView = new ArrayList<View>();
    private GridLayoutParams mGridLayoutParams = null;

    /**
     * 子布局的排列方向
     */
    private int orientation = LinearLayout.HORIZONTAL;

    public HorizontalGridView(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
        setFocusable(false);
        setFocusableInTouchMode(false);
        mContext = context;
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
        setFocusable(false);
        setFocusableInTouchMode(false);
        mContext = context;
    }


    /**
     * 设置排列的方向
     *
     * @param ori
     */
    public void setOrientation(int ori) {
        // Each call adds a new main layout, and child layouts added later go into the newest one.
        orientation = ori;
        this.addMainLayout();
    }

    /**
     * 更改滚动条的背景
     *
     * @param draw 背景
     */
    public void setThumbV(int draw) {
        // Uses reflection to reach View's private scroll cache and its scroll bar, then swaps in
        // the vertical thumb drawable. Any missing field or method is caught and only printed, and
        // the scroll bar stays unchanged.
        Object mScrollCache;
        try {
            Field mScrollCacheField = View.class
                    .getDeclaredField("mScrollCache");
            mScrollCacheField.setAccessible(true);
            mScrollCache = mScrollCacheField.get(this);
            Field scrollBarField;
            scrollBarField = mScrollCache.getClass().getDeclaredField(
                    "scrollBar");
            scrollBarField.setAccessible(true);
            Object scrollBar = scrollBarField.get(mScrollCache);
            Method method;
            method = scrollBar.getClass().getDeclaredMethod(
                    "setVerticalThumbDrawable", Drawable.class);
            method.setAccessible(true);
            method.invoke(scrollBar,
                    (Object) getResources().getDrawable(draw));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //! 行列参数
    public static class GridLayoutParams {
        public int mColumnNum = 0; // 列
        public int mHSpace = 0; // 横向间距
        public int mVSpace = 0; // 纵向间距
    }

    /**
     * 设置行列参数
     *
     * @param lp 行列参数
     */
    public void setGridLayoutParams(GridLayoutParams lp) {
        mGridLayoutParams = lp;
        // 添加布局
        if (mGridLayoutParams.mColumnNum > 0) {
            // With mColumnNum of 0 or less no child layouts are added. Only the first child gets
            // no left margin, so 3 columns with mHSpace 10 get margins 0, 10, 10.
            for (int i = 0; i < mGridLayoutParams.mColumnNum; ++i) {
                if (i == 0) {
                    addChildLayout(0);
                } else {
                    addChildLayout(mGridLayoutParams.mHSpace);
                }
            }
        }
    }

    /**
     * 添加主布局
     */
    private void addMainLayout() {
        mMainLayout = new LinearLayout(mContext);

        // The main layout runs across the children's direction: when each child lays its items out
        // horizontally, the children themselves are stacked vertically, and the other way round.
        if (orientation == LinearLayout.HORIZONTAL) {
            mMainLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            mMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mMainLayout, params);
    }

    /**
     * 添加子布局
     */
    private void addChildLayout(int hspace) {
        final LinearLayout vlayout = new LinearLayout(mContext);
        vlayout.setOrientation(orientation);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = hspace;
        mMainLayout.addView(vlayout, lParams);
        mChildLayouts.add(vlayout);
        mAddNum.put(vlayout, Integer.valueOf(0));
    }

    /**
     * 设置增加Item的动画
     *
     * @param resId 动画的ID
     */
    public void setAnimation(final int resId) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(AnimationUtils.loadAnimation(mContext, resId));
        // Each child starts half an animation duration after the previous one, in normal order;
        // only child layouts that exist at this call get the animation.
        LayoutAnimationController lac = new LayoutAnimationController(set, 0.5f);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        for (int i = 0; i < mChildLayouts.size(); ++i) {
            mChildLayouts.get(i).setLayoutAnimation(lac);
        }
    }


    /**
     * 设置Item适配器
     *
     * @param adapter Item适配器
     */
    public void setAdapter(final BaseAdapter adapter) {
        // Registering before notifying lets the notify call reach onChanaged right away, so items
        // are built here; the grid params and child layouts must already be set.
        mAdapter = adapter;
        // 注册适配器监听者
        mAdapter.registObserver(this);

        // 调用监听
        mAdapter.notifyDataSetChanaged();
    }

    @Override
    public void onChanaged() {
        int num = mAdapter.getCount();
        for (int i = 0; i < num; ++i) {
            // Round-robin placement: with 3 child layouts, item 7 goes to layout 1 as its third
            // item (slot 2).
            int addTo = i % mChildLayouts.size();
            int addNum = mAddNum.get(mChildLayouts.get(addTo));
            if (addNum < mChildLayouts.get(addTo).getChildCount()) {
                // An existing child at this slot is handed to the adapter for reuse; the returned
                // view is not used, so getView must update the passed view in place.
                mAdapter.getView(i, mChildLayouts.get(addTo).getChildAt(addNum), null);
            } else {
                View temp = mAdapter.getView(i, null, null);
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) temp.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                // The vertical spacing is added to whatever top margin the item already carries.
                params.topMargin += mGridLayoutParams.mVSpace;
                mChildLayouts.get(addTo).addView(temp, params);
            }

            addNum += 1;
            mAddNum.put(mChildLayouts.get(addTo), addNum);
        }

        // Children beyond what this pass placed are removed from the end. For example, with 4
        // existing and 2 placed, indices 3 then 2 are removed.
        for (LinearLayout l : mChildLayouts) {
            int addNum = mAddNum.get(l);
            int temp = l.getChildCount() - addNum;
            if (temp > 0) {
                // 从末尾删除多余的Item
                for (int i = l.getChildCount() - 1; i >= addNum; --i) {
                    l.removeViewAt(i);
                }
            }
            mAddNum.put(l, 0);
        }

    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 让指定位置的Item获取焦点
     *
     * @param pos 位置
     * @return true 获取焦点 false 未获取焦点
     */
    public boolean setFocus(int pos) {
        boolean temp = false;

        // Same mapping as onChanaged: position 7 with 3 columns is child 1, slot 2. A slot past
        // the end gives null from getChildAt, so the method returns false.
        int temp1 = pos % mGridLayoutParams.mColumnNum;
        int temp2 = pos / mGridLayoutParams.mColumnNum;
        if (mChildLayouts.get(temp1).getChildAt(temp2) != null) {
            mChildLayouts.get(temp1).getChildAt(temp2).requestFocus();
            temp = true;
        }
        return temp;
    }

    public View getChildItem(int pos) {
        int temp1 = pos % mGridLayoutParams.mColumnNum;
        int temp2 = pos / mGridLayoutParams.mColumnNum;
        return mChildLayouts.get(temp1).getChildAt(temp2);
    }

    /**
     * 页到达边缘时监听器
     */
    public interface OnPageBundaryListener {
        /**
         * 页面到达最顶端
         *
         * @param cur 当前页面
         */
        void pageUpBundary(int cur);

        /**
         * 页面到达最底端
         *
         * @param cur 当前页面
         */
        void pageDownBundary(int cur);
    }
}
