/*
 * A base screen with a toolbar and a side drawer that keeps the app-wide current student, coach,
 * phone and user type across activity recreation: it writes them into the saved-state bundle and
 * copies them back into MyApplication before inflating its layout. onCreate then finds the views
 * and attaches a SideMenuListAdapter to the drawer list. Subclasses call setToolbarEvent to set a
 * title and wire the drawer toggle. Each onResume refills the side menu header from MyApplication
 * and notifies MobclickAgent, and onDestroy removes the screen from the application's activity
 * list.
 */
package com.obritor.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.coachlist.SideMenuListAdapter;
import com.obritor.data.Coach;
import com.obritor.data.Student;
import com.obritor.util.Util;
import com.obritor.widget.CircleImageView;
import com.obritor.widget.FloatingBtnLayout;
import com.umeng.analytics.MobclickAgent;

public class BaseToolBarActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected FrameLayout mainLayout;
    protected RelativeLayout contentLayout;
    protected FloatingBtnLayout floatBtn;

    protected CircleImageView sideMenuPhotoViwe;
    protected TextView sideMenuPhoneView;
    protected TextView sideMenuNameView;
    protected TextView sideMenuNameTypeView;

    protected SideMenuListAdapter listAdapter;
    protected String curPhone = "";
    protected String curStudentID = "";

    private ProgressBar progerssBar = null;
    private ViewGroup.LayoutParams defaultProgressParams = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring before setContentView means the side menu filled in onResume already sees the
        // saved values after the activity is recreated; each key is copied only when present, so a
        // missing key leaves the MyApplication value as it was.
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("curStudent") != null)
                MyApplication.getInstance().setCurStudent((Student) savedInstanceState.getSerializable("curStudent"));
            if (savedInstanceState.getSerializable("curCoach") != null)
                MyApplication.getInstance().setCurCoach((Coach) savedInstanceState.getSerializable("curCoach"));
            if (savedInstanceState.getString("curPhone") != null)
                MyApplication.getInstance().setCurPhone(savedInstanceState.getString("curPhone"));
            if (savedInstanceState.getString("userType") != null)
                MyApplication.getInstance().setUserType(savedInstanceState.getString("userType"));
        }

        // findView and initEvent need this layout set first, because every lookup and the adapter
        // target views inside it.
        setContentView(R.layout.base_toolbar_layout);
        findView();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null values are saved as well; onCreate skips them on restore, so they do not overwrite
        // the values currently held.
        outState.putSerializable("curStudent", MyApplication.getInstance().getCurStudent());
        outState.putSerializable("curCoach", MyApplication.getInstance().getCurCoach());
        outState.putString("curPhone", MyApplication.getInstance().getCurPhone());
        outState.putString("userType", MyApplication.getInstance().getUserType());
        super.onSaveInstanceState(outState);
    }

    private void findView() {
        mToolbar = (Toolbar) Util.instence(this).$(this, R.id.id_toolbar);
        mDrawerList = (ListView) Util.instence(this).$(this, R.id.id_side_menu_listView);
        mDrawerLayout = (DrawerLayout) Util.instence(this).$(this, R.id.id_base_drawer);
        mainLayout = (FrameLayout) Util.instence(this).$(this, R.id.id_base_main);
        contentLayout = (RelativeLayout) Util.instence(this).$(this, R.id.id_base_contnet);
        sideMenuPhotoViwe = (CircleImageView) Util.instence(this).$(this, R.id.id_side_menu_photo);
        sideMenuPhoneView = (TextView) Util.instence(this).$(this, R.id.id_side_menu_number);
        sideMenuNameView = (TextView) Util.instence(this).$(this, R.id.id_side_menu_name);
        sideMenuNameTypeView = (TextView) Util.instence(this).$(this, R.id.id_side_menu_name_type);
        floatBtn = (FloatingBtnLayout) Util.instence(this).$(this, R.id.id_base_float);
    }

    private void initEvent() {
        listAdapter = new SideMenuListAdapter(this);
        mDrawerList.setAdapter(listAdapter);
    }

    /**
     * Subclasses must call this after onCreate to get the title and the drawer toggle; until then
     * mDrawerToggle stays null.
     */
    protected void setToolbarEvent(int titleId) {
        mToolbar.setTitle(titleId);
        setSupportActionBar(mToolbar);

        // getSupportActionBar returns the toolbar here because setSupportActionBar has just
        // installed it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                mToolbar,
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        );

        // syncState matches the toggle icon to whether the drawer is open now; registering the
        // toggle as the drawer listener then keeps the icon updated as the drawer opens and
        // closes.
        mDrawerToggle.syncState();

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    protected void setSideMenuValue() {
        // With no user type nothing changes; otherwise the adapter picks its items by type, and
        // the header is filled only when the type is student or coach and a current object of that
        // kind exists.
        String type = MyApplication.getInstance().getUserType();
        if (type != null) {
            listAdapter.setItemValue(type);
            if (type.equals(MyApplication.USER_TYPE_STUDENT)) {
                Student curStudent = MyApplication.getInstance().getCurStudent();
                if (curStudent != null) {
                    // The avatar is loaded into the round photo view at a 64 by 64 size passed
                    // through dip2px.
                    Util.instence(BaseToolBarActivity.this).loadImgToView(BaseToolBarActivity.this, curStudent.getAvatarURL(), Util.instence(BaseToolBarActivity.this).dip2px(64), Util.instence(BaseToolBarActivity.this).dip2px(64), sideMenuPhotoViwe);
                    sideMenuPhoneView.setText(MyApplication.getInstance().getCurPhone());
                    sideMenuNameView.setText(curStudent.getFullName());
                    // A student shows no type label, so the text is cleared rather than left over
                    // from an earlier value.
                    sideMenuNameTypeView.setText("");
                }
            } else if (type.equals(MyApplication.USER_TYPE_COACH)) {
                Coach curCoach = MyApplication.getInstance().getCurCoach();
                if (curCoach != null) {
                    Util.instence(BaseToolBarActivity.this).loadImgToView(BaseToolBarActivity.this, curCoach.getAvatarURL(), Util.instence(BaseToolBarActivity.this).dip2px(64), Util.instence(BaseToolBarActivity.this).dip2px(64), sideMenuPhotoViwe);
                    sideMenuPhoneView.setText(MyApplication.getInstance().getCurPhone());
                    sideMenuNameView.setText(curCoach.getFullName());
                    sideMenuNameTypeView.setText(R.string.my_reservation_coach);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than only in onCreate picks up user or profile changes made on
        // other screens before this one returns.
        setSideMenuValue();
        // MobclickAgent.onResume here and onPause below are paired so the analytics library can
        // track time spent on each screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed screen leaves the application's activity list, if it was added to it.
        MyApplication.getInstance().removeActivity(this);
    }
}
