/*
 * Horizontal tab bar that keeps a ViewPager and the category tabs in step. Tapping a tab
 * highlights it, flags the change as a click and moves the pager. The pager's onPageSelected then
 * highlights the tab at that index and reports real page changes to the optional listener.
 * setViewPager must be called before any tab is tapped, because the click handler uses the pager
 * directly. lastSelectedView holds the one highlighted tab.
 */
package com.obritor.reservation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.obritor.coachinfo.HorizontalGridView;

import java.util.List;

public class ReservationCategory extends HorizontalGridView {
    private ViewPager viewPager = null;
    private View lastSelectedView = null;
    private ReservationCategoryAdapter categoryAdapter = null;
    /**
     * Set by a tab click and cleared in onPageSelected, so the next page change can tell a swipe
     * from a tap.
     */
    private boolean click = false;
    private OnPageChangeListener changeListener = null;
    /**
     * Last page reported; it starts at 0, so a first selection of page 0 reports nothing.
     */
    private int lastPage = 0;

    public void setPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.changeListener = pageChangeListener;
    }

    public interface OnPageChangeListener {
        public void pageChanged(int position);
    }

    public ReservationCategory(Context context) {
        super(context);
        init();
    }

    public ReservationCategory(Context context,AttributeSet attributeSet){
        super(context, attributeSet);
        init();
    }

    private void init(){
        // horizontal
        setOrientation(0);
        HorizontalGridView.GridLayoutParams gridParams = new HorizontalGridView.GridLayoutParams();
        gridParams.mColumnNum = 1;
        setGridLayoutParams(gridParams);
        setHorizontalScrollBarEnabled(false);
        categoryAdapter = new ReservationCategoryAdapter(mContext);
        categoryAdapter.setOnClickListener(timeClickListener);
        setAdapter(categoryAdapter);
    }

    public void setViewPager(ViewPager pager){
        this.viewPager = pager;
        this.viewPager.setOnPageChangeListener(pageChangeListener);
    }

    public void refreshUI(List<String> categorys){
        categoryAdapter.refreshUI(categorys);
        // Only the first refresh picks the first tab; later refreshes keep the view that was
        // highlighted before.
        if(lastSelectedView == null){
            lastSelectedView = getChildItem(0);
        }
        ((View)lastSelectedView).setSelected(true);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            if(lastSelectedView != null){
                lastSelectedView.setSelected(false);
            }
            lastSelectedView =  getChildItem(i);
            lastSelectedView.setSelected(true);
            // only scroll the category bar when the page change did not come from a tab click
            if(!click){
                int [] pos =new int[2];
                lastSelectedView.getLocationInWindow(pos);
                // The tab's window x less the bar's, plus the bar's scroll, is its offset in the bar.
                int [] barPos = new int[2];
                getLocationInWindow(barPos);
                smoothScrollTo(pos[0] - barPos[0] + getScrollX(), pos[1]);
            }
            click = false;
            if(i != lastPage && changeListener != null){
                changeListener.pageChanged(i);
            }
            lastPage = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(lastSelectedView != null){
                lastSelectedView.setSelected(false);
            }
            view.setSelected(true);
            lastSelectedView = view;
            // The adapter sets each tab's id to its index, so the id doubles as the page number.
            int pos = view.getId();
            click = true;
            viewPager.setCurrentItem(pos, true);
        }
    };
}
