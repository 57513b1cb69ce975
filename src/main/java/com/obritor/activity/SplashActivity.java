/*
 * Decides where the app goes at launch, keeping the splash on screen for at least SHOW_TIME_MIN
 * milliseconds. A preference string under "my_pref" marks whether the guide was seen; until it
 * reads "false", the logo fades out after 1800 ms to reveal an image pager, and tapping its last
 * image stores the flag and opens login. On later launches checkCurrentUser takes the cached cloud
 * user, finds its Coach or Student record by object id, logs in again and opens that type's home
 * screen with the record stored in MyApplication. Every failure branch falls back to the login
 * screen, and each branch pads the elapsed time up to SHOW_TIME_MIN before leaving.
 */
package com.obritor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Coach;
import com.obritor.data.Student;
import com.obritor.util.StartApi;
import com.obritor.util.Util;
import com.obritor.widget.ImageSwitcher;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SplashActivity extends Activity implements ImageSwitcher.OnSwitchItemClickListener
{
    /**
     * Guide images in display order; the last one, splash_4, is the image onSwitchClick treats as
     * the end of the guide.
     */
    private int[] res = new int[]
    { R.drawable.splash_1, R.drawable.splash_2, R.drawable.splash_3, R.drawable.splash_4 };

    /**
     * Message codes for mHandler: SWITCH_MAINACTIVITY opens login, SWITH_GUAID fades the logo out
     * to reveal the guide pager.
     */
    private static final int SWITCH_MAINACTIVITY = 1000;
    private static final int SWITH_GUAID = 1001;// 切换到引导页面
    /**
     * Minimum splash time in milliseconds, also the delay before the guide pager appears on first
     * launch.
     */
    private static final int SHOW_TIME_MIN = 1800;// 动画展示时间

    private ImageSwitcher switcher;
    private ImageView logoView;

    public Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == SWITCH_MAINACTIVITY)
            {
                startLogoIn();
            }
            else if (msg.what == SWITH_GUAID)
            {
                // When the fade-out ends the logo becomes INVISIBLE, keeping its layout space, and
                // the guide pager is made visible.
                Animation fadeOut = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_out);
                logoView.startAnimation(fadeOut);
                fadeOut.setAnimationListener(new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        logoView.clearAnimation();
                        logoView.setVisibility(View.INVISIBLE);
                        switcher.setVisibility(View.VISIBLE);
                    }
                });
            }
            super.handleMessage(msg);
        }

    };
    private static final String SHAREDPREFERENCES_NAME = "my_pref";
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        // The class name only has to be non-empty; the guide flag is a single key shared by every
        // caller.
        boolean mFirst = isFirstEnter(this, this.getClass().getName());
        if (mFirst)
        {
            // First launch shows the guide and does not check the stored user; login is reached
            // only through the last guide image.
            mHandler.sendEmptyMessageDelayed(SWITH_GUAID, SHOW_TIME_MIN);

        }
        else
        {
            // Later launches hide the pager and keep the logo visible while the user check runs.
            switcher.setVisibility(View.INVISIBLE);
            logoView.setVisibility(View.VISIBLE);
            checkCurrentUser();
        }

    }

    private void initView()
    {
        logoView = (ImageView) Util.instence(this).$(this, R.id.id_splash_logo);
        switcher = (ImageSwitcher) Util.instence(this).$(this, R.id.id_splash_switch);
        switcher.setOnSwitchItemClickListener(this);
        switcher.updateImages(res);
    }

    private void checkCurrentUser()
    {
        final long startTime = System.currentTimeMillis();
        // getCurrentUser gives the locally cached logged-in user, or null when none is cached,
        // which takes the else branch below.
        final AVUser existAVUser = AVUser.getCurrentUser();
        AVQuery<AVObject> query = null;
        if (existAVUser != null)
        {
            // The user's "type" field picks which record class to query; the type and phone number
            // are stored in MyApplication before the query runs.
            final String type = existAVUser.getString("type");
            MyApplication.getInstance().setUserType(type);
            MyApplication.getInstance().setCurPhone(existAVUser.getUsername());
            if (type.equals(MyApplication.USER_TYPE_COACH))
            {
                query = new AVQuery<AVObject>("Coach");
                query.whereEqualTo("coachId", existAVUser.getObjectId());
            }
            else if (type.equals(MyApplication.USER_TYPE_STUDENT))
            {
                query = new AVQuery<AVObject>("Student");
                query.whereEqualTo("studentId", existAVUser.getObjectId());
            }
            // A type that is neither coach nor student leaves query null, and the method returns
            // without starting any screen.
            if (query == null) return;
            query.findInBackground(new FindCallback<AVObject>()
            {
                @Override
                public void done(final List<AVObject> list, AVException e)
                {
                    if (e == null)
                    {
                        if (list != null && list.size() > 0)
                        {
                            final String name = existAVUser.getUsername();
                            // Logs in again using the cached username as both the name and the
                            // password argument; only a non-null user in the callback counts as
                            // success.
                            AVUser.logInInBackground(name, name, new LogInCallback<AVUser>()
                            {

                                @Override
                                public void done(AVUser avUser, AVException e)
                                {
                                    if (avUser != null)
                                    {
                                        // Pads the splash to its minimum time: if the query and
                                        // login took 500 ms, it sleeps 1300 ms; at 1800 ms or more
                                        // it does not sleep.
                                        long loadingTime = System.currentTimeMillis() - startTime;
                                        if (loadingTime < SHOW_TIME_MIN)
                                        {
                                            try
                                            {
                                                Thread.sleep(SHOW_TIME_MIN - loadingTime);
                                            }
                                            catch (InterruptedException e1)
                                            {
                                                e1.printStackTrace();
                                            }
                                        }
                                        // The first matching record becomes the current coach or
                                        // student in MyApplication before that type's home screen
                                        // starts.
                                        if (type.equals(MyApplication.USER_TYPE_COACH))
                                        {
                                            MyApplication.getInstance().setCurCoach(new Coach(list.get(0)));
                                            StartApi.startPracticeTimeActivity(SplashActivity.this);
                                        }
                                        else if (type.equals(MyApplication.USER_TYPE_STUDENT))
                                        {
                                            // Registers the student id with Umeng analytics as the
                                            // signed-in profile.
                                            MobclickAgent.onProfileSignIn(list.get(0).getString("studentId"));
                                            MyApplication.getInstance().setCurStudent(new Student(list.get(0)));
                                            StartApi.startHahaStudent(SplashActivity.this, avUser.getUsername(), avUser.getObjectId());
                                        }
                                        finish();
                                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    }
                                    else
                                    {
                                        long loadingTime = System.currentTimeMillis() - startTime;
                                        if (loadingTime < SHOW_TIME_MIN)
                                        {
                                            try
                                            {
                                                Thread.sleep(SHOW_TIME_MIN - loadingTime);
                                            }
                                            catch (InterruptedException e1)
                                            {
                                                e1.printStackTrace();
                                            }
                                        }
                                        startLogoIn();
                                    }
                                }
                            });
                        }
                        else
                        {
                            long loadingTime = System.currentTimeMillis() - startTime;
                            if (loadingTime < SHOW_TIME_MIN)
                            {
                                try
                                {
                                    Thread.sleep(SHOW_TIME_MIN - loadingTime);
                                }
                                catch (InterruptedException i_e)
                                {
                                    i_e.printStackTrace();
                                }
                            }
                            // No record matches the user: a coach gets a failure toast and the
                            // login screen, while a student is sent to RegistInfoActivity with the
                            // username as "phone" and need_sign false.
                            if (type.equals(MyApplication.USER_TYPE_COACH))
                            {
                                Toast.makeText(SplashActivity.this, "登录失败...", Toast.LENGTH_SHORT).show();
                                startLogoIn();
                            }
                            else
                            {
                                Toast.makeText(SplashActivity.this, "完善个人信息才能使用~", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(SplashActivity.this, RegistInfoActivity.class);
                                intent.putExtra("phone", existAVUser.getUsername());
                                intent.putExtra("need_sign", false);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }
                    }
                    else
                    {
                        // A failed record query, after the same padding, goes to the login screen.
                        long loadingTime = System.currentTimeMillis() - startTime;
                        if (loadingTime < SHOW_TIME_MIN)
                        {
                            try
                            {
                                Thread.sleep(SHOW_TIME_MIN - loadingTime);
                            }
                            catch (InterruptedException i_e)
                            {
                                i_e.printStackTrace();
                            }
                        }
                        startLogoIn();
                    }
                }
            });
        }
        else
        {
            // 没有已登录用户，欢迎界面至少展示SHOW_TIME_MIN毫秒后进入登录页面
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    // Runs on its own thread, so the padding sleep happens off the activity's
                    // message loop before login opens.
                    long loadingTime = System.currentTimeMillis() - startTime;
                    if (loadingTime < SHOW_TIME_MIN)
                    {
                        try
                        {
                            Thread.sleep(SHOW_TIME_MIN - loadingTime);
                        }
                        catch (InterruptedException i_e)
                        {
                            i_e.printStackTrace();
                        }
                    }
                    startLogoIn();
                }
            }).start();
        }
    }

    /**
     * Returns true unless the stored guide flag equals "false", ignoring case; with no stored
     * value the default "" gives true.
     */
    private boolean isFirstEnter(Context context, String className)
    {
        // A null context or an empty class name counts as not first, which skips the guide.
        if (context == null || className == null || "".equalsIgnoreCase(className)) return false;
        String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE).getString(
                KEY_GUIDE_ACTIVITY, "");

        return !mResultStr.equalsIgnoreCase("false");
    }

    /**
     * Stores "false" as the guide flag so later launches skip the guide; commit writes it
     * synchronously before login opens.
     */
    private void setGuided()
    {
        SharedPreferences settings = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // 存入数据
        editor.putString(KEY_GUIDE_ACTIVITY, "false");
        // 提交修改
        editor.commit();
    }

    /**
     * Opens the login screen and finishes the splash, so pressing back from login does not return
     * here.
     */
    private void startLogoIn()
    {
        Intent mIntent = new Intent();
        mIntent.setClass(this, LoginActivity.class);
        startActivity(mIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onSwitchClick(String url, List<String> urls)
    {
        // Matches only when url equals the decimal string of splash_4's resource id, so taps on
        // the other guide images do nothing.
        if(url.equals(String.valueOf(R.drawable.splash_4)))
       {
           setGuided();
           startLogoIn();
       }

    }
}
