/*
 * Shows the student home screen: a banner carousel filled from the cloud "Banner" class, and four
 * shortcuts to find a coach automatically, browse coaches, check the student's coach and view the
 * student's own reservations. onCreate places the inflated layout under the inherited toolbar,
 * finds the views, wires the clicks and starts the banner query, in that order. The one-key
 * shortcut runs as a chain: initProgressBar shows a dialog, oneKeyCoach queries training fields in
 * the student's city, and findCoach queries coaches at those fields and opens one. curBanners is
 * filled by checkBanner and read by onSwitchClick to map a tapped banner to its detail image.
 */
package com.obritor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.coachlist.SideMenuListAdapter;
import com.obritor.data.Banner;
import com.obritor.data.Coach;
import com.obritor.data.Student;
import com.obritor.data.TrainingField;
import com.obritor.dialog.ZoomImgDialog;
import com.obritor.util.Cache;
import com.obritor.util.StartApi;
import com.obritor.util.Util;
import com.obritor.widget.ImageSwitcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudentHomePageActivity extends BaseToolBarActivity implements View.OnClickListener, ImageSwitcher.OnSwitchItemClickListener, SideMenuListAdapter.OnSideMenuClickListener {
    /**
     * Inflated once in onCreate; findView looks up every child view inside it, so it must exist
     * before findView runs.
     */
    private View mContentView;

    private ImageSwitcher mImageSwitcher;
    private CardView oneKeyBtn;
    private Button chooseBtn;
    private Button checkBtn;
    private Button schedulBtn;
    private ZoomImgDialog zoomDiaog;

    /**
     * Created on the first one-key tap and reused after that; the one-key callbacks call dismiss
     * on it, so initProgressBar must run before oneKeyCoach.
     */
    private ProgressDialog progerssDialog = null;

    /**
     * Banner image URL to detail image URL. If two banners share an image URL, the later row's
     * detail URL wins.
     */
    private HashMap<String, String> curBanners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // These fields are inherited from the parent activity and come straight from the launching
        // intent's extras.
        curPhone = getIntent().getStringExtra("curPhone");
        curStudentID = getIntent().getStringExtra("curStudentID");
        //初始化界面
        setToolbarEvent(R.string.side_student_menu_car);
        floatBtn.setVisibility(RelativeLayout.GONE);
        mContentView = View.inflate(this, R.layout.activity_student_homepage, null);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Placing the content below the toolbar keeps the two from overlapping; bringToFront then
        // keeps the toolbar drawn above the view added after it.
        contentParams.addRule(RelativeLayout.BELOW, R.id.id_toolbar);
        contentLayout.addView(mContentView, contentParams);
        contentLayout.setBackgroundColor(0xfff0f0f0);
        mToolbar.bringToFront();
        zoomDiaog = new ZoomImgDialog(this, R.style.zoom_dialog);
        // findView must come before initEvent, which sets listeners on the found buttons, and
        // before checkBanner, whose callback fills mImageSwitcher.
        findView();
        initEvent();
        setSideMenuValue();
        checkBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate registered this activity with MyApplication; leaving the home page clears that
        // activity list and the shared Cache.
        Cache.clear();
        MyApplication.getInstance().clearMList();
    }

    private void findView() {
        mImageSwitcher = (ImageSwitcher) mContentView.findViewById(R.id.id_student_image_player);
        // Indicator dots are 3dp in radius and 15dp apart, converted to pixels for the current
        // screen density.
        mImageSwitcher.setIndicatorRadius(Util.instence(this).dip2px(3));
        mImageSwitcher.setIndicatorDivide(Util.instence(this).dip2px(15));
        oneKeyBtn = (CardView) mContentView.findViewById(R.id.id_student_one_key);
        chooseBtn = (Button) mContentView.findViewById(R.id.id_student_choose_btn);
        checkBtn = (Button) mContentView.findViewById(R.id.id_student_check_btn);
        schedulBtn = (Button) mContentView.findViewById(R.id.id_student_schedule_btn);
    }

    private void initEvent() {
        mToolbar.setTitle(R.string.side_student_menu_car);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Entry 0 of the side menu marks this screen; onSideItemClickEvent sets it back to 0 after
        // each menu click.
        listAdapter.refreshSelectItem(0);
        listAdapter.setOnSideMenuClickListener(this);
        oneKeyBtn.setOnClickListener(this);
        chooseBtn.setOnClickListener(this);
        checkBtn.setOnClickListener(this);
        schedulBtn.setOnClickListener(this);
    }

    private void checkBanner() {
        AVQuery<AVObject> query = new AVQuery<AVObject>("Banner");
        query.findInBackground(new FindCallback<AVObject>() {

            @Override
            public void done(List<AVObject> list, AVException arg1) {
                // The carousel changes only on a successful query with at least one row; an error
                // or empty result keeps the images and map already shown.
                if (arg1 == null && null != list && list.size() > 0) {
                    // Cleared first so URLs from an earlier banner query cannot still map to
                    // detail images.
                    curBanners.clear();
                    int count = list.size();
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        Banner banner = new Banner(list.get(i));
                        curBanners.put(banner.getBannerImageURL(), banner.getDetailImageURL());
                        urls.add(banner.getBannerImageURL());
                    }
                    // Banners are drawn 210dp tall.
                    mImageSwitcher.updateImages(urls, Util.instence(StudentHomePageActivity.this).dip2px(210));
                    // The click listener is set only once images exist, so onSwitchClick never
                    // runs before curBanners has entries.
                    mImageSwitcher.setOnSwitchItemClickListener(StudentHomePageActivity.this);

                }
            }
        });
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.id_student_one_key:
                // The progress dialog is dismissed when the chain ends; with no coach found, a toast
                // says so.
                initProgressBar();
                oneKeyCoach();
                break;
            case R.id.id_student_choose_btn:
                StartApi.startCoachList(this);
                break;
            case R.id.id_student_check_btn:
                Student curStudent = MyApplication.getInstance().getCurStudent();
                // With no cached student the check button does nothing.
                if (null != curStudent) {
                    StartApi.startReservation(this, curStudent.getMyCoachId());
                }
                break;
            case R.id.id_student_schedule_btn:
                StartApi.startMyReservation(this);
                break;
        }
    }

    private void initProgressBar() {
        if (null == progerssDialog) {
            progerssDialog = new ProgressDialog(this);
            progerssDialog.setTitle(getResources().getString(R.string.student_one_key_choose_tips));
        }
        progerssDialog.show();
    }

    private void oneKeyCoach() {
        Student curStudent = MyApplication.getInstance().getCurStudent();

        // With no cached student no query is started.
        if (null != curStudent) {
            String city = curStudent.getCity();
            AVQuery<AVObject> avquery = new AVQuery<AVObject>("TrainingField");
            // Only training fields in the student's city are searched. An error ends the chain
            // here, with the toast.
            avquery.whereEqualTo("city", city);
            avquery.findInBackground(new FindCallback<AVObject>() {

                @Override
                public void done(List<AVObject> list, AVException arg1) {
                    if (arg1 == null) {
                        findCoach(list);
                    } else {
                        progerssDialog.dismiss();
                        Toast.makeText(StudentHomePageActivity.this, R.string.student_one_key_no_coach, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void findCoach(List<AVObject> list) {
        List<String> fieldIds = new ArrayList<>();
        // An empty or null field list skips the coach query and ends the chain with the toast
        // right away.
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TrainingField field = new TrainingField(list.get(i));
                // The ids collected are the fields' objectIds, which the coach query matches
                // against each coach's trainingFieldId.
                fieldIds.add(field.getObjectId());
            }
            AVQuery<AVObject> query = new AVQuery<AVObject>("Coach");
            query.whereContainedIn("trainingFieldId", fieldIds);
            // Sorting by currentStudentAmount with a limit of 5 returns the five coaches with the
            // fewest students.
            query.setLimit(5);
            query.orderByAscending("currentStudentAmount");
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException arg1) {
                    if (arg1 == null && null != list && list.size() > 0) {
                        // pick one of the (at most 5) least busy coaches at random
                        int length;
                        if (5 < list.size()) {
                            length = 5;
                        } else {
                            length = list.size();
                        }
                        // Math.random is in [0, 1), so the index is always below length; with 3
                        // coaches, 0.7 × 3 = 2.1 truncates to index 2.
                        int index = (int) (Math.random() * length);
                        // The dialog is dismissed before the coach screen opens, on success as on
                        // every failure path.
                        progerssDialog.dismiss();
                        Coach c = new Coach(list.get(index));
                        StartApi.startCoachInfo(StudentHomePageActivity.this, c);
                    } else {
                        progerssDialog.dismiss();
                        Toast.makeText(StudentHomePageActivity.this, R.string.student_one_key_no_coach, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            progerssDialog.dismiss();
            Toast.makeText(this, R.string.student_one_key_no_coach, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the drawer, restores the home selection, and closes this screen when the clicked
     * entry was logout.
     */
    @Override
    public void onSideItemClickEvent(boolean isLogout) {
        if (null != listAdapter) {
            if (null != mDrawerLayout)
                mDrawerLayout.closeDrawers();
            listAdapter.refreshSelectItem(0);
            if (isLogout) {
                finish();
            }
        }
    }

    /**
     * Moves the tapped banner to the front so the detail screen opens on it, then swaps each
     * banner URL for its detail URL. Example: list [a, b, c] with b tapped becomes [b, a, c], sent
     * as [detail(b), detail(a), detail(c)].
     */
    @Override
    public void onSwitchClick(String url, List<String> list) {
        Intent intent = new Intent(this, BannerActivity.class);
        // The list passed in is reordered in place; remove drops only the first occurrence of url.
        list.remove(url);
        list.add(0, url);
        List<String> detiaUrls = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // A URL with no entry in curBanners adds null at that position.
            detiaUrls.add(curBanners.get(list.get(i)));
        }
        // The cast holds because detiaUrls was created as an ArrayList.
        intent.putStringArrayListExtra("urls", (ArrayList<String>) detiaUrls);
        startActivity(intent);
    }

}
