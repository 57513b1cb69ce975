/*
 * Lists the signed-in coach's students in two pager tabs, current and passed, with a name search
 * in the toolbar. getData empties the list, counts matching Student rows into total, then calls
 * loadData, which fetches 20 rows past those already loaded and rebuilds both tabs from every
 * loaded student. The list's pull-to-refresh calls onRefresh, which reruns getData unless a load
 * is running, and load-more calls loadData while fewer than total rows are loaded. key holds the
 * search text read by both queries, and first decides whether the full-screen Loading overlay is
 * shown for the next load.
 */
package com.obritor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.coachlist.SideMenuListAdapter;
import com.obritor.data.Student;
import com.obritor.reservation.ReservationCategory;
import com.obritor.studentlist.StudentPagerAdapter;
import com.obritor.util.Util;
import com.obritor.widget.Loading;
import com.obritor.widget.refreshlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class StudentListActivity extends BaseToolBarActivity implements XListView.IXListViewListener, SideMenuListAdapter.OnSideMenuClickListener {
    /**
     * Holds every page loaded since the last getData; its size is the skip for the next page.
     */
    private List<Student> studentList = new ArrayList<>();
    /**
     * Row count for the current search, compared against studentList.size() in onLoadMore.
     */
    private int total = 0;
    /**
     * Set by getData and cleared when a find for the current search and page returns, error or
     * not; onRefresh is ignored while it is set.
     */
    private boolean isLoading = false;
    private Loading loading = null;
    /**
     * True for the first load and after each search change, so the overlay covers those loads
     * only.
     */
    private boolean first = true;
    /**
     * Replaced in onCreate by the current coach's id before any query runs.
     */
    private String coachId = "55ada2f4e4b0a17d557272d1";
    /**
     * Empty means no name filter; otherwise fullName must contain it.
     */
    private String key = "";
    private ViewPager viewPager = null;
    private ReservationCategory category = null;
    protected StudentPagerAdapter pagerAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // onCreate needs a current coach in MyApplication; every query filters on this id.
        coachId = MyApplication.getInstance().getCurCoach().getCoachId();
        setSideMenuValue();
        setToolbarEvent(R.string.side_coach_menu_my_student);
        floatBtn.setVisibility(View.GONE);
        listAdapter.setOnSideMenuClickListener(this);
        // Entry 1 of the side menu marks this screen; onSideItemClickEvent restores it.
        listAdapter.refreshSelectItem(1);
        ViewGroup vg = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.student_list_layout, null);
        viewPager = (ViewPager) Util.instence(this).$(vg, R.id.list_content);
        category = (ReservationCategory) Util.instence(this).$(vg, R.id.student_category);

        pagerAdapter = new StudentPagerAdapter(this);
        // The category tabs follow the pager and show the titles built in loadData.
        category.setViewPager(viewPager);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.id_toolbar);
        contentLayout.addView(vg, params);
        contentLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));
        loading = new Loading(this);
        getData(coachId);
        // Registers this activity as the list listener, so pull-to-refresh and load-more reach
        // onRefresh and onLoadMore.
        pagerAdapter.setIXListViewListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    private void getData(final String id) {
        if (first) {
            loading.showLoading();
        }
        isLoading = true;
        // Emptying the list makes the next loadData start at skip 0.
        studentList.clear();
        AVQuery<AVObject> query = new AVQuery<AVObject>("Student");
        query.whereEqualTo("myCoachId", id);
        if (!key.equals("")) {
            query.whereContains("fullName", key);
        }
        // The find runs from the count callback whether or not it reported an error, so total is
        // set before rows arrive. A count for a search that has since changed leaves total alone.
        final String countKey = key;
        query.countInBackground(new CountCallback() {

            @Override
            public void done(int arg0, AVException arg1) {
                if (countKey.equals(key)) {
                    total = arg0;
                }
                loadData(id);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_student_list, menu);
        MenuItem menuItem = menu.findItem(R.id.ab_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setQueryHint(getResources().getString(R.string.student_name));
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onCreateOptionsMenu(menu);
    }

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (TextUtils.isEmpty(query)) ;
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // A new search shows the overlay again and reloads from the first page.
            first = true;
            key = newText;
            getData(coachId);
            // Returning false leaves the SearchView's default handling in place.
            return false;
        }
    };

    private void loadData(final String id) {
        final String queryKey = key;
        // The skip is fixed when the query is built; with 20 loaded, the next find asks for rows
        // 21 to 40.
        final int skip = studentList.size();
        AVQuery<AVObject> query = new AVQuery<AVObject>("Student");
        query.whereEqualTo("myCoachId", id);
        if (!key.equals("")) {
            query.whereContains("fullName", key);
        }
        // At most 20 students per find, after those already loaded.
        query.limit(20);
        query.setSkip(skip);
        query.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> avObjects, AVException e) {
                // An answer for a search or page that a newer query has replaced is dropped; the
                // newer query fills the list and clears the loading state.
                if (!queryKey.equals(key) || skip != studentList.size()) {
                    return;
                }
                if (e == null) {
                    // Index 0 is the current tab and index 1 the passed tab, the same order as the
                    // titles below.
                    List<List<Student>> temps = new ArrayList<List<Student>>();
                    List<Student> finish = new ArrayList<Student>();
                    List<Student> noFinish = new ArrayList<Student>();
                    temps.add(noFinish);
                    temps.add(finish);
                    for (AVObject avObject : avObjects) {
                        studentList.add(new Student(avObject));
                    }
                    // Every student loaded so far is split, so a loaded page adds to the rows.
                    for (Student student : studentList) {
                        // A student with isFinished other than 0 or 1 goes into neither tab.
                        if (student.getIsFinished() == 0) {
                            noFinish.add(student);
                        } else if (student.getIsFinished() == 1) {
                            finish.add(student);
                        }
                    }
                    List<String> titles = new ArrayList<String>();
                    // Each title gets its tab's count, so 12 current and 3 passed students give
                    // titles built with 12 and 3.
                    titles.add(String.format(getResources().getString(R.string.current_student), noFinish.size()));
                    titles.add(String.format(getResources().getString(R.string.pass_student), finish.size()));
                    category.refreshUI(titles);
                    pagerAdapter.refreshUI(temps);
                    Log.d("成功", "查询到" + avObjects.size() + " 条符合条件的数据");
                } else {
                    Log.d("失败", "查询错误: " + e.getMessage());
                }
                // Cleared on error too, so a failed find still lets refresh run again.
                isLoading = false;
                if (first) {
                    loading.hideLoading();
                    first = false;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            getData(coachId);
        }
    }

    @Override
    public boolean onLoadMore() {
        // Loads the next page only while some rows remain: with total 45 and 40 loaded it fetches;
        // with 45 loaded it returns false.
        if (studentList.size() < total) {
            loadData(coachId);
            return true;
        }
        return false;
    }

    @Override
    public void onSideItemClickEvent(boolean isLogout) {
        if (null != listAdapter) {
            if (null != mDrawerLayout)
                mDrawerLayout.closeDrawers();
            // Restores this screen's side menu selection after any menu click.
            listAdapter.refreshSelectItem(1);
            if (isLogout) {
                finish();
            }
        }
    }

}
