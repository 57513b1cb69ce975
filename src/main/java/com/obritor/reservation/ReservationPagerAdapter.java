/*
 * Pages a ViewPager over a three-level schedule list, where each page is a sticky-header list view
 * whose ReservationAdapter receives that page's inner lists. Page views that the pager removes go
 * into a pool, and later pages reuse them before any new view is built. refreshUI swaps the data
 * and arms a countdown so that the pager drops and rebuilds every existing page. The selection
 * flag and both listeners reach a list view only when it is first built, so they must be set
 * before the pager asks for pages.
 */
package com.obritor.reservation;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obritor.data.Schedule;
import com.obritor.widget.refreshlist.XListView;
import com.obritor.widget.stickylist.StickyListHeadersListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReservationPagerAdapter extends PagerAdapter {
    private Context context = null;
    /**
     * The outer index is the page; each page's list of schedule lists is handed whole to that
     * page's ReservationAdapter.
     */
    private List<List<List<Schedule>>> scheduleLists = null;
    /**
     * Pool of detached page views: destroyItem appends to it and instantiateItem takes from index
     * 0.
     */
    private List<StickyListHeadersListView> layouts = new ArrayList<StickyListHeadersListView>();
    private boolean canSelected = false;
    /**
     * Number of remaining getItemPosition calls that must answer POSITION_NONE after a refresh.
     */
    private int mChildCount = 0;
    private SelectReservationItemHolder.OnScheduleSelectListener selectListener = null;
    private XListView.IXListViewListener pullLoadListener = null;
    public ReservationPagerAdapter(Context context){
        this.context = context;
    }

    public void setCanSelected(boolean sel){
        this.canSelected = sel;
    }
    public void setSelectListener(SelectReservationItemHolder.OnScheduleSelectListener selectListener){
        this.selectListener = selectListener;
    }


    /**
     * 设置扩展listview的上拉操作listener
     * @param listener
     */
    public void setIXListViewListener(XListView.IXListViewListener listener){
        this.pullLoadListener = listener;
    }
    /**
     * refresh page
     * @param schedule
     */
    public void refreshUI(List<List<List<Schedule>>> schedule) {
        scheduleLists = schedule;
        // With 3 pages, the next 3 getItemPosition calls return POSITION_NONE, so the pager
        // destroys and re-instantiates each existing page with the new data; later calls fall back
        // to PagerAdapter's default.
        mChildCount = getCount();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = POSITION_NONE;
        if (mChildCount > 0) {
            mChildCount--;
            return index;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View) object);
        // instantiateItem tags each list view with itself, so the tag returns the same view to the
        // pool.
        layouts.add(((StickyListHeadersListView)((View)object).getTag()));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.i("refresh", "ReservationPagerAdapter instantiateItem");
        // A view is built only when the pool is empty; canSelected and both listeners are applied
        // only here, so later changes do not reach pooled views.
        if(layouts.size() == 0){
            StickyListHeadersListView temp = new StickyListHeadersListView(context);
            temp.getListView().setXListViewListener(this.pullLoadListener);
            ReservationAdapter adapter = new ReservationAdapter(context);
            adapter.setCanSelected(canSelected);
            adapter.setSelectListener(selectListener);
            temp.setAdapter(adapter);
            temp.setTag(temp);
            layouts.add(temp);
        }
        StickyListHeadersListView layout = layouts.remove(0);
        // A recycled view may still show a pull-to-refresh or load-more state from its previous
        // page, so both are stopped and the refresh time is restamped.
        layout.getListView().stopLoadMore();
        layout.getListView().stopRefresh();
        layout.getListView().setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
        ((ViewPager)container).addView(layout);
        ((ReservationAdapter)layout.getAdapter()).refreshUI(scheduleLists.get(position));
        // The view itself is the page key, which isViewFromObject compares by identity.
        return layout;
    }

    @Override
    public int getCount() {
        // Before the first refreshUI the data is null, which gives zero pages.
        return scheduleLists == null ? 0 : scheduleLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
