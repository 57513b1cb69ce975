/*
 * Lists coaches in a ViewPager under the toolbar and narrows the list to the training fields in
 * the student's city, whose ids arrive from a LeanCloud query. Because the query can finish before
 * or after the pager builds its page, the adapter override and the query callback each forward the
 * ids only once both the page and the ids exist. The toolbar search and the floating sort menu
 * also pass through to the same adapter. The side menu keeps item 1 selected and finishes the page
 * on logout.
 */
package com.obritor.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.coachlist.CoachFragment;
import com.obritor.coachlist.SideMenuListAdapter;
import com.obritor.coachlist.TabAdapter;
import com.obritor.data.TrainingField;
import com.obritor.widget.FloatingBtnLayout;

import java.util.List;

/**
 * The coach list for a student (side menu item 1): coaches training in the student's city, a
 * name search in the toolbar and a floating button sorting by rating, popularity or price.
 */
public class CoachListActivity extends BaseToolBarActivity implements
        SideMenuListAdapter.OnSideMenuClickListener, FloatingBtnLayout.OnFloatingMenuClickListener {
    /**
     * Indexed by the floating menu item position, so index 0 is GOOD, 1 is HOT and 2 is PRICE;
     * only these three indices exist, matching the three items added in onCreate.
     */
    private static final CoachFragment.LoadType[] SORT_TYPES = {CoachFragment.LoadType.GOOD,
            CoachFragment.LoadType.HOT, CoachFragment.LoadType.PRICE};
    private ViewPager viewPager = null;
    private TabAdapter tabAdapter = null;
    /**
     * TabAdapter forwards to its fragment, which exists only once the pager asked for the page.
     */
    private boolean pageReady = false;
    /**
     * Stays null until the query succeeds, so on a failed query nothing is forwarded and getItem
     * skips the call.
     */
    private String[] fieldIds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // The intent's phone and student id go into inherited fields before the side menu is set
        // up.
        curPhone = getIntent().getStringExtra("curPhone");
        curStudentID = getIntent().getStringExtra("curStudentID");
        setSideMenuValue();
        setToolbarEvent(R.string.side_student_menu_list);
        // Item 1 is this page's entry; onSideItemClickEvent marks it again after every side menu
        // click.
        listAdapter.refreshSelectItem(1);
        listAdapter.setOnSideMenuClickListener(this);

        // The layout's root must be a ViewPager for this cast; it is then placed below the toolbar
        // inside the inherited content layout.
        viewPager = (ViewPager) View.inflate(this, R.layout.activity_coach_list, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.id_toolbar);
        contentLayout.addView(viewPager, params);
        contentLayout.setBackgroundColor(0xfff0f0f0);
        // getItem is the earliest point where the fragment exists, so it raises pageReady and
        // pushes ids that arrived first; the query callback covers the other order.
        tabAdapter = new TabAdapter(getSupportFragmentManager(), this) {
            @Override
            public CoachFragment getItem(int position) {
                // The super call builds the fragment before setTrainingFieldID runs, since the
                // adapter forwards to that fragment.
                CoachFragment fragment = super.getItem(position);
                pageReady = true;
                if (fieldIds != null) {
                    setTrainingFieldID(fieldIds);
                }
                return fragment;
            }
        };
        viewPager.setAdapter(tabAdapter);

        floatBtn.setFloatingBtnRes(R.drawable.ic_sort_big);
        floatBtn.addFloatingMenuItem(R.drawable.ic_sort_good, R.string.extra_sort_good);
        floatBtn.addFloatingMenuItem(R.drawable.ic_sort_hot, R.string.extra_sort_hot);
        floatBtn.addFloatingMenuItem(R.drawable.ic_sort_price, R.string.extra_sort_price);
        floatBtn.setOnFloatingMenuClickListener(this);
        // Started last, after the adapter is set, so the callback's pageReady check sees the
        // current page state.
        getTrainingFields();
    }

    /**
     * Only coaches of the training fields in the student's city are listed. With none found the
     * empty array leaves the list unfiltered.
     */
    private void getTrainingFields() {
        AVQuery<AVObject> query = new AVQuery<AVObject>("TrainingField");
        query.whereEqualTo("city", MyApplication.getInstance().getCurStudent().getCity());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // One id per field found, in result order; for example three fields in the
                    // city give an array of three object ids.
                    fieldIds = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        fieldIds[i] = new TrainingField(list.get(i)).getObjectId();
                    }
                    // If the page is not built yet the ids wait in fieldIds for getItem.
                    if (pageReady) {
                        tabAdapter.setTrainingFieldID(fieldIds);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the student search menu and swaps its title and hint to the coach name.
        getMenuInflater().inflate(R.menu.menu_student_list, menu);
        MenuItem menuItem = menu.findItem(R.id.ab_search);
        menuItem.setTitle(R.string.extra_coach_name);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setQueryHint(getResources().getString(R.string.extra_coach_name));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true ends the submit here, because filtering already runs on each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty text goes back to the whole list.
                tabAdapter.upSearchData(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onFloatingBtnClick(View view, FloatingBtnLayout.Status status) {
        // The button shows the sort icon while the menu status is CLOSE and the close icon
        // otherwise.
        if (status == FloatingBtnLayout.Status.CLOSE)
            floatBtn.changeFloatingBtnRes(R.drawable.ic_sort_big);
        else
            floatBtn.changeFloatingBtnRes(R.drawable.ic_sort_close);
    }

    /**
     * Items were added in the order of SORT_TYPES: rating, popularity, price.
     */
    @Override
    public void onFloatingMenuItemClick(int index) {
        tabAdapter.setListLoadType(SORT_TYPES[index]);
    }

    @Override
    public void onSideItemClickEvent(boolean isLogout) {
        if (null != listAdapter) {
            if (null != mDrawerLayout)
                mDrawerLayout.closeDrawers();
            // Item 1 is selected again so the drawer keeps pointing at this page.
            listAdapter.refreshSelectItem(1);
            if (isLogout) {
                finish();
            }
        }
    }
}
