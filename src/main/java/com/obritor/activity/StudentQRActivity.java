/*
 * Binds a student to a coach by scanning the coach's QR code, saves an optional invitation code as
 * a referral, then opens the student home page. The camera button starts CaptureActivity;
 * onActivityResult hands the scanned coach id to checkCoach, which loads the Coach and swaps the
 * camera panel for the coach's photo and name. The done button runs downEvent, which sets the
 * student's myCoachId and raises the coach's student count when a coach was chosen, then writes a
 * Referral if a code was entered. Every path of that chain hides the Loading overlay shown on the
 * click.
 */
package com.obritor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Coach;
import com.obritor.data.Student;
import com.obritor.util.StartApi;
import com.obritor.util.Util;
import com.obritor.widget.CircleImageView;
import com.obritor.widget.Loading;
import com.obritor.zxing.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class StudentQRActivity extends Activity implements View.OnClickListener {
    /**
     * REQUEST_CODE tags the scan request. RESULT_OK hides Activity.RESULT_OK (which is -1), so a
     * scan only counts when the result code is 1.
     */
    public static int REQUEST_CODE = 0;
    public static int RESULT_OK = 1;
    private LinearLayout QRCameraLayout;
    private LinearLayout QRCoachPhotoLayout;
    private ImageButton cameraBtn;
    private CircleImageView photoView;
    private TextView coachName;
    private Button cancelCoachBtn;
    private EditText invitationEdit;
    private Button downBtn;
    private Loading loading = null;
    /**
     * Null until a scan matches a coach; the cancel button sets it back to null.
     */
    private Coach curCoach;
    /**
     * Read from the edit text when done is tapped; empty means no referral is written.
     */
    private String curInvitationCode;
    /**
     * Used to find the Student row when no student is cached, and as the referral's studentId in
     * that case.
     */
    private String curStudentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        curStudentId = getIntent().getStringExtra("studentID");
        // The intent extra wins; the saved state is read only when the extra is absent, as after
        // the activity is recreated.
        if (null == curStudentId) {
            if (null != savedInstanceState && null != savedInstanceState.getString("QRCurStudentId")) {
                curStudentId = savedInstanceState.getString("QRCurStudentId");
            }
        }
        setContentView(R.layout.activity_qr_layout);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计时长
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so the id survives recreation, for example while the camera screen is in front.
        outState.putString("QRCurStudentId", curStudentId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        QRCameraLayout = (LinearLayout) Util.instence(this).$(this, R.id.id_qr_camera_layout);
        QRCoachPhotoLayout = (LinearLayout) Util.instence(this).$(this, R.id.id_qr_coach_layout);
        cameraBtn = (ImageButton) Util.instence(this).$(this, R.id.id_qr_camera);
        photoView = (CircleImageView) Util.instence(this).$(this, R.id.id_qr_coach_photo);
        coachName = (TextView) Util.instence(this).$(this, R.id.id_qr_coach_name);
        cancelCoachBtn = (Button) Util.instence(this).$(this, R.id.id_qr_cancel_coach);
        invitationEdit = (EditText) Util.instence(this).$(this, R.id.id_qr_invitation_code);
        downBtn = (Button) Util.instence(this).$(this, R.id.id_qr_down);
        cameraBtn.setOnClickListener(this);
        cancelCoachBtn.setOnClickListener(this);
        downBtn.setOnClickListener(this);

        loading = new Loading(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("lgx", "requestCode == " + requestCode);
        Log.v("lgx", "resultCode == " + resultCode);
        // Without result data nothing happens; the scanned text arrives in the "result" extra and
        // is treated as a coach id.
        if (null != data) {
            Bundle bundle = data.getExtras();
            String coachId = bundle.getString("result");
            Log.v("lgx", "coachId == " + coachId);
            if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
                checkCoach(coachId);
            }
        }
    }

    private void checkCoach(String coachId) {
        AVQuery<AVObject> query = new AVQuery<AVObject>("Coach");
        // Matches the coachId field, not the objectId; only the first match is used.
        query.whereEqualTo("coachId", coachId);
        query.findInBackground(new FindCallback<AVObject>() {

            @Override
            public void done(List<AVObject> list, AVException arg1) {
                // No match or an error leaves the camera panel showing, with no message.
                if (arg1 == null && null != list && list.size() > 0) {
                    curCoach = new Coach(list.get(0));
                    QRCameraLayout.setVisibility(LinearLayout.GONE);
                    QRCoachPhotoLayout.setVisibility(LinearLayout.VISIBLE);
                    coachName.setText(curCoach.getFullName());
                    // The avatar is loaded at 86dp square, converted to pixels.
                    Util.instence(StudentQRActivity.this).loadImgToView(StudentQRActivity.this, curCoach.getAvatarURL(), Util.instence(StudentQRActivity.this).dip2px(86), Util.instence(StudentQRActivity.this).dip2px(86), photoView);
                }
            }
        });
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.id_qr_down:
                // Shown before the chain; every branch of downEvent and its callbacks ends by
                // hiding it.
                loading.showLoading();
                curInvitationCode = invitationEdit.getText().toString();
                downEvent();
                break;
            case R.id.id_qr_cancel_coach:
                curCoach = null;
                QRCoachPhotoLayout.setVisibility(LinearLayout.GONE);
                QRCameraLayout.setVisibility(LinearLayout.VISIBLE);
                break;
            case R.id.id_qr_camera:
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("is_update", true);
                startActivityForResult(intent, REQUEST_CODE);
                break;
        }
    }

    private void downEvent() {
        // The cached student is used when present; otherwise the Student row is looked up by
        // curStudentId.
        final Student student = MyApplication.getInstance().getCurStudent();
        if (null != curCoach) {
            if (null != student) {
                upDataStudent(student);
            } else {
                AVQuery<AVObject> query = new AVQuery<AVObject>("Student");
                query.whereEqualTo("studentId", curStudentId);
                query.findInBackground(new FindCallback<AVObject>() {
                    public void done(List<AVObject> avObjects, AVException e) {
                        if (e == null && null != avObjects && avObjects.size() > 0) {
                            upDataStudent(new Student(avObjects.get(0)));
                            Log.d("成功", "查询到" + avObjects.size() + " 条符合条件的数据");
                        } else {
                            Log.d("失败", "查询错误: " + (e != null ? e.getMessage() : ""));
                            loading.hideLoading();
                        }
                    }
                });
            }
        } else {
            // With no coach chosen, only the referral is saved, or, with no code either, the home
            // page opens directly.
            if (!TextUtils.isEmpty(curInvitationCode)) {
                createReferral(student);
            } else {
                loading.hideLoading();
                startHomePage();
            }
        }
    }

    private void upDataStudent(final Student student) {
        // Refers to the existing row by objectId, so only myCoachId is sent.
        AVObject post = AVObject.createWithoutData("Student", student.getObjectId());
        post.put("myCoachId", curCoach.getCoachId());
        post.saveInBackground(new SaveCallback() {

            @Override
            public void done(AVException arg0) {
                // When the student can't be saved, nothing else is written and the screen stays.
                if (arg0 != null) {
                    loading.hideLoading();
                    Toast.makeText(StudentQRActivity.this, R.string.qr_commit_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The coach count is written without waiting, so the home page may open before
                // that save finishes.
                upDataCoach();
                Student curStudent = MyApplication.getInstance().getCurStudent();
                if (null != curStudent) {
                    // The cached student is updated, with or without an invitation code, so that
                    // later screens, such as the home page's check shortcut, see the new coach.
                    curStudent.setMyCoachId(curCoach.getCoachId());
                }
                if (!TextUtils.isEmpty(curInvitationCode)) {
                    createReferral(student);
                } else {
                    loading.hideLoading();
                    startHomePage();
                }
            }
        });
    }

    private void upDataCoach() {
        AVObject post = AVObject.createWithoutData("Coach", curCoach.getObjectId());
        // Writes the count from the Coach loaded at scan time plus one: a coach loaded with 7
        // students is saved with 8.
        post.put("currentStudentAmount", curCoach.getCurrentStudentAmount() + 1);
        post.saveInBackground(new SaveCallback() {

            @Override
            public void done(AVException arg0) {
            }
        });
    }

    private void createReferral(final Student student) {
        AVObject referral = new AVObject("Referral");
        referral.put("referCode", curInvitationCode);
        // Stores the studentId (the user's id, which curStudentId holds too), not the Student row's objectId.
        referral.put("studentId", null != student ? student.getStudentId() : curStudentId);
        referral.saveInBackground(new SaveCallback() {

            @Override
            public void done(AVException arg0) {
                // The home page opens only after the referral is saved. On error, the screen stays.
                loading.hideLoading();
                if (arg0 == null) {
                    startHomePage();
                } else {
                    Toast.makeText(StudentQRActivity.this, R.string.qr_commit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void startHomePage() {
        // finish removes this screen so going back does not return to the scan step.
        StartApi.startHahaStudent(this);
        finish();
    }
}
