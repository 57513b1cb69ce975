/*
 * Supplies a ViewPager with one pull-to-refresh XListView page per inner list of students, each
 * page showing its list through a StudentListAdapter. refreshUI swaps in the data and makes the
 * pager rebuild its current pages. destroyItem parks removed lists in a pool, and instantiateItem
 * draws from that pool before creating a new list, so a list view and its adapter are reused
 * across pages.
 */
package com.obritor.studentlist;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.obritor.data.Student;
import com.obritor.util.Util;
import com.obritor.widget.refreshlist.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StudentPagerAdapter extends PagerAdapter {

    private Context context = null;
    private List<List<Student>> students = null;
    private List<XListView> layouts = new ArrayList<XListView>();
    private boolean canSelected = false;
    /**
     * Number of upcoming getItemPosition calls that still answer POSITION_NONE; refreshUI sets it
     * to the page count.
     */
    private int mChildCount = 0;

    public StudentPagerAdapter(Context context) {
        this.context = context;
    }

    private XListView.IXListViewListener pullLoadListener = null;

    public void setIXListViewListener(XListView.IXListViewListener mListener) {
        this.pullLoadListener = mListener;
    }

    public void refreshUI(List<List<Student>> students) {
        this.students = students;
        // With three pages, mChildCount becomes 3, so the pager's next three getItemPosition calls
        // drop their pages and instantiateItem rebuilds them with the new lists.
        mChildCount = getCount();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        // Once the counter is spent, the default answer keeps existing pages where they are.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ((ViewPager) container).removeView((View) object);
        // The tag holds the list itself, so the removed page goes back into the pool for the next
        // instantiateItem.
        layouts.add((XListView) ((View) object).getTag());
    }

    @Override
    public Object instantiateItem(ViewGroup viewgroup, int i) {
        Log.i("refresh", "StudentPagerAdapter instantiateItem");
        if (layouts.size() == 0) {
            XListView temp = new XListView(context);
            temp.setDivider(null);
            temp.setDividerHeight(Util.instence(context).dip2px(10));
            temp.setXListViewListener(pullLoadListener);

            StudentListAdapter adapter = new StudentListAdapter(context);
            temp.setAdapter(adapter);
            temp.setTag(temp);
            layouts.add(temp);
        }

        XListView layout = layouts.remove(0);
        // A pooled list may still show a running load or refresh from its former page, so both are
        // stopped and the refresh time is reset to now.
        layout.stopLoadMore();
        layout.stopRefresh();
        SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss");
        layout.setRefreshTime(mDateFormat.format(new Date()));

        ((ViewPager) viewgroup).addView(layout);
        Log.i("refresh", "adapter is " + layout.getAdapter());
        ((StudentListAdapter) ((HeaderViewListAdapter) layout.getAdapter()).getWrappedAdapter()).refreshUI(students.get(i));
        return layout;
    }

    @Override
    public int getCount() {
        return students == null ? 0 : students.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
