/*
 * Builds a menu of three buttons whose first label and action depend on whether the page shows a
 * student's info. Taps arrive as indexes from the ButtonLayout. Index 0 places a phone call or
 * opens the info editor, index 1 opens an agreement page, and index 2 opens a logout confirmation
 * that is created only when first needed. When that confirmation fires, this class, as its
 * listener, ends the session and returns to the login screen.
 */
package com.obritor.myPage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.activity.LoginActivity;
import com.obritor.coachlist.LogOutDialog;
import com.obritor.dialog.ButtonLayout;
import com.obritor.dialog.FullScreenDialog;
import com.obritor.util.StartApi;
import com.umeng.analytics.MobclickAgent;

public class MyPageMenuDialog extends FullScreenDialog implements LogOutDialog.OnLogOutBtnListener {

    private Context mContext;

    private LogOutDialog logOutDialog;

    private String url = null;
    private String phoneNum = "4000000000";

    /**
     * The context must be able to start activities. Labels and colors are given in matching order,
     * with the last button using the logout color.
     */
    public MyPageMenuDialog(Context context, boolean isStudentInfo) {
        super(context);
        mContext = context;
        this.isStudentInfo = isStudentInfo;
        buttonLayout = new ButtonLayout(mContext, false);
        setContentView(buttonLayout);

        if (isStudentInfo) {
            buttonLayout.setButtonText(new String[]{context.getResources().getString(R.string.coach_info_menu_connect),
                    context.getResources().getString(R.string.my_page_see_info),
                    context.getResources().getString(R.string.user_logout)}, new int[]{R.color.coach_info_blue, R.color.coach_info_blue, R.color.user_logout_red});

        } else {
            buttonLayout.setButtonText(new String[]{context.getResources().getString(R.string.my_page_change_info),
                    context.getResources().getString(R.string.my_page_see_info),
                    context.getResources().getString(R.string.user_logout)}, new int[]{R.color.coach_info_blue, R.color.coach_info_blue, R.color.user_logout_red});
        }
        buttonLayout.setOnButtonClickListener(phoneClickListener);
    }

    private boolean isStudentInfo;

    /**
     * Reads isStudentInfo at tap time. The indexes match the label order set in the constructor,
     * and each branch closes this menu after starting its action.
     */
    ButtonLayout.OnButtonClickListener phoneClickListener = new ButtonLayout.OnButtonClickListener() {
        @Override
        public void onClick(View v, int index) {
            switch (index) {
                case 0:
                    if (isStudentInfo) {
                        // ACTION_CALL dials at once instead of opening the dialer, which on
                        // Android needs the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                        mContext.startActivity(intent);
                    } else {
                        StartApi.startUpdateInfo(mContext);
                    }

                    dismiss();
                    break;
                case 1:
                    StartApi.startAgreementActivity(mContext,"http://www.driving-school.example/index/mz/");
                    dismiss();
                    break;
                case 2:
                    // Created once and reused. This menu is registered as its listener right away,
                    // and onLogout relies on that to find it non-null.
                    if (logOutDialog == null) {
                        logOutDialog = new LogOutDialog(mContext);
                        logOutDialog.setOnLogOutBtnListener(MyPageMenuDialog.this);
                    }
                    // The menu is closed first so the logout dialog appears on its own.
                    dismiss();
                    logOutDialog.show();
                    break;
            }
            dismiss();
        }
    };

    public void setOverUrl(String url) {
        this.url = url;
    }

    @Override
    public void onBack() {

    }

    /**
     * Clears the remote session and the app-wide current coach and student before opening the
     * login screen, so the app singleton holds nothing from the old account.
     */
    @Override
    public void onLogout() {
        MobclickAgent.onProfileSignOff();
        AVUser.logOut();
        MyApplication.getInstance().setCurCoach(null);
        MyApplication.getInstance().setCurStudent(null);
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
        logOutDialog.dismiss();
    }
}
