/*
 * Collects a new or returning student's avatar, name and province/city, and saves them to the
 * backend. Launch flags from the Intent (restored from saved state after recreation) choose one of
 * three paths. Registration signs up a user when needed, finds the user by phone, uploads the
 * avatar, creates a Student record, logs in and opens the QR screen. Update mode prefills from the
 * application's current Student and saves only the changed fields. The avatar arrives through
 * onActivityResult, which sets curPhoto. curPhoto and the selected province/city are shared by the
 * click handler and every save path.
 */
package com.obritor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.cityWheel.CityWheelDialog;
import com.obritor.coachlist.RegistInfoPhotoDialog;
import com.obritor.data.Student;
import com.obritor.util.Cache;
import com.obritor.util.CircleImgTransformation;
import com.obritor.util.PhotoUtil;
import com.obritor.util.PictrueGet;
import com.obritor.util.StartApi;
import com.obritor.util.Util;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class RegistInfoActivity extends BaseActivity {

    private ImageView cameraBtn;
    /**
     * Path resolved from a gallery pick, then passed to the crop step.
     */
    private String mAlbumPicturePath = null;
    private PhotoUtil mPhotoUtil;
    /**
     * Set only by setImageToHeadView; null means no avatar has been chosen yet. It gates
     * registration submit and decides whether updateInfo uploads a new file.
     */
    private Bitmap curPhoto = null;
    /**
     * Used both as the backend username and as the password, and as the key for finding the user
     * in saveStudent.
     */
    private String curPhone = null;
    private boolean needSign = false;//是否需要注册，true表示需要，false不需要
    private boolean isUpdate = false;//判断是否是更新个人信息：true更新，false不更新

    private EditText nameEdit;
    private Button downBtn;
    private FrameLayout addressBtn;
    private TextView addressText;
    private CityWheelDialog mCityWheelDialog;
    /**
     * Default location for a new registration; update mode overwrites both fields from the stored
     * Student, and the city wheel overwrites them on selection.
     */
    private String mCurProvice = "湖北省";
    private String mCurCity = "武汉市";

    //个人信息修改界面
    private FrameLayout updateLayout;
    private LinearLayout updateCancel;
    private Button updateDown;

    private ProgressDialog progressDialog;

    private LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_regist_info);
        mPhotoUtil = new PhotoUtil(this);

        // Intent extras are read first, then any saved state overrides them, so values survive
        // recreation such as rotation.
        Intent intent = getIntent();
        curPhone = intent.getStringExtra("phone");
        needSign = intent.getBooleanExtra("need_sign", false);
        isUpdate = intent.getBooleanExtra("is_update", false);
        if(savedInstanceState!=null){
            // The saved phone is applied only when non-null, so an absent key keeps the Intent's
            // value.
            if(savedInstanceState.getString("regist_phone")!=null){
                curPhone = savedInstanceState.getString("regist_phone");
            }
            needSign = savedInstanceState.getBoolean("needSign");
            isUpdate = savedInstanceState.getBoolean("isUpdate");
        }
        initView();
        initEvent();

        // Built after initView so the listener can write into addressText; a selection replaces
        // both location fields and the displayed text.
        mCityWheelDialog = new CityWheelDialog(this, new CityWheelDialog.OnBtnClickListener() {
            @Override
            public void onCitySelected(String provice, String city) {
                mCityWheelDialog.dismiss();
                mCurProvice = provice;
                mCurCity = city;
                addressText.setText(provice + "，" + city);
            }
        });

    }
    //屏幕旋转时保存数据结合onCreate的Bundle参数实现
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v("lgx","RegistInfoActivity  onSaveInstanceState!!!");
        Log.v("lgx","curPhone  "+curPhone);
        Log.v("lgx","needSign  "+needSign);
        Log.v("lgx","isUpdate  "+isUpdate);
        // Keys differ from the Intent extra names; onCreate reads these exact keys back.
        outState.putString("regist_phone",curPhone);
        outState.putBoolean("needSign",needSign);
        outState.putBoolean("isUpdate",isUpdate);
        super.onSaveInstanceState(outState);
    }

    /**
     * Method: initView(讲解)
     * Description: 初始化,完成获取界面上的组件,以后方法就通过这些变量可以操作这些组件了()       注意：组件类型要相同
     */
    private void initView(){
        mainLayout = (LinearLayout) Util.instence(this).$(this,R.id.id_info_main_layout);
        cameraBtn = (ImageView) Util.instence(this).$(this,R.id.id_camera_btn);
        addressBtn = (FrameLayout) Util.instence(this).$(this,R.id.id_address_select_btn);
        nameEdit = (EditText) Util.instence(this).$(this,R.id.id_user_name_edit);
        addressText = (TextView) Util.instence(this).$(this,R.id.id_user_address_edit);
        downBtn = (Button) Util.instence(this).$(this,R.id.id_regist_down_btn);

        //更新个人信息页面组件
        updateLayout = (FrameLayout) Util.instence(this).$(this,R.id.id_update_info_layout);
        updateCancel = (LinearLayout) Util.instence(this).$(this,R.id.id_update_info_back);
        updateDown = (Button) Util.instence(this).$(this,R.id.id_update_info_down);

        // Update mode shows the edit bar instead of the register button and prefills the avatar,
        // name and location from the current Student.
        if(isUpdate){
            updateLayout.setVisibility(View.VISIBLE);
            downBtn.setVisibility(View.GONE);
            // The background placeholder is cleared so the avatar Picasso loads into the image is
            // not drawn over it.
            cameraBtn.setBackgroundDrawable(null);//显示图片时将背景清除
            Student student=MyApplication.getInstance().getCurStudent();
            if(student!=null){
                //头像
                AVFile avatarFile=new AVFile("icon", student.getAvatarURL(), null);
                // Requests a server-side thumbnail at the same pixel size used for the circular
                // crop, so the image needs no further downscaling on the device.
                String url=avatarFile.getThumbnailUrl(false,Util.instence(this).dip2px(RegistInfoPhotoDialog.output_X) ,Util.instence(this).dip2px(RegistInfoPhotoDialog.output_X));
                Picasso.with(this).load(Uri.parse(url))
                        .transform(new CircleImgTransformation(this,Util.instence(this).dip2px(RegistInfoPhotoDialog.output_X) ,Util.instence(this).dip2px(RegistInfoPhotoDialog.output_X)))
                        .resize(Util.instence(this).dip2px(RegistInfoPhotoDialog.output_X) ,Util.instence(this).dip2px(RegistInfoPhotoDialog.output_X))
                        .into(cameraBtn);

                //姓名
                nameEdit.setText(student.getFullName());
                //省份和城市
                addressText.setText(student.getProvince()+","+student.getCity());
                // Copied so a save without touching the city wheel writes back the stored location
                // rather than the defaults.
                mCurProvice = student.getProvince();
                mCurCity = student.getCity();
            }
        }else{
            updateLayout.setVisibility(View.GONE);
            downBtn.setVisibility(View.VISIBLE);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.user_registe_info));

        // Runs in both modes and overwrites the text set just above, so the shown format is always
        // province, full-width comma, city.
        addressText.setText(mCurProvice + "，" + mCurCity);
    }

    /**
     * Method: initEvent(讲解)
     * Description: 定义触发事件，事件触发了，系统就可以自动跳到这个函数去执行了
     */
    private void initEvent(){
        cameraBtn.setOnClickListener(clickListener);
        addressBtn.setOnClickListener(clickListener);
        downBtn.setOnClickListener(clickListener);

        // The cancel and confirm buttons are only wired in update mode; their layout is hidden
        // otherwise.
        if(isUpdate){
            updateCancel.setOnClickListener(clickListener);
            updateDown.setOnClickListener(clickListener);
        }

    }

    /**
     * Method: clickListener(讲解)
     * Description: 定义触发事件触发之后的行为
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id, so one listener serves every button in this
            // screen.
            switch (v.getId()) {
                case R.id.id_camera_btn: //上传头像
                    RegistInfoPhotoDialog dialog = new RegistInfoPhotoDialog(RegistInfoActivity.this);
                    dialog.show();
                    break;
                case R.id.id_address_select_btn:
                    mCityWheelDialog.show();
                    break;
                case R.id.id_regist_down_btn://提交信息
                    String name = nameEdit.getText().toString();

                    // Registration needs an avatar, a non-empty name and both location fields; the
                    // dialog is shown before the asynchronous chain starts, and each later branch
                    // dismisses it.
                    if (curPhoto != null && !TextUtils.isEmpty(name) && mCurCity != null && mCurProvice != null) {
                        progressDialog.show();
                        // When the user already exists, sign-up is skipped and the existing
                        // account is looked up by phone.
                        if (needSign) {//判断状态
                            sinUp();
                        } else {
                            saveStudent();
                        }

                        break;
                    } else if(curPhoto == null && TextUtils.isEmpty(name)){
                        Toast.makeText(RegistInfoActivity.this, "请完成你的个人信息，才能注册哦", Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        String tipPhoto= curPhoto!=null?"":"头像还没设置"; //判断是否设置头像
                        String tipName= !TextUtils.isEmpty(name)?"":"姓名还没填写"; //判断是否填写姓名
                        // The tip lists only what is missing: with no avatar but a name entered,
                        // tip is "您的头像还没设置".
                        String tip= !TextUtils.isEmpty(name)?"您的"+tipPhoto:"您的"+tipPhoto+","+tipName;
                        Toast.makeText(RegistInfoActivity.this, tip, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.id_update_info_down://修改提交信息
                    progressDialog.setTitle("正在努力更新中...");
                    progressDialog.show();
                    // Unlike registration, an update is sent with no avatar or name check; empty
                    // fields are just left unchanged.
                    updateInfo();
                    break;
                case R.id.id_update_info_back://返回原来界面
                    finish();
                    break;
                default://未做任何处理
                    break;
            }
        }
    };
    /**
     * Method：updateInfo
     * Description: 提交更新信息（姓名、头像、城市）
     */
    private void updateInfo() {
        // The application's Student object is changed in place and then stored back, so the rest
        // of the app sees the new values without reloading.
        Student curStudent=MyApplication.getInstance().getCurStudent();
        curStudent.getAvatarURL();

        //上传新头像并保存图片URL
        if (curPhoto != null) {
            // A new avatar must be uploaded before the Student is saved, because its URL is
            // written into the record.
            final AVFile photoFile = new AVFile("faceImage.jpeg", mPhotoUtil.Bitmap2Bytes(curPhoto));
            photoFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e != null) {
                        progressDialog.dismiss();
                        Toast.makeText(RegistInfoActivity.this, "设置头像失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An object built from the existing id makes the save a partial update of just
                    // the fields that are put.
                    AVObject myStudent = AVObject.createWithoutData("Student",curStudent.getObjectId());
                    String name = nameEdit.getText().toString();
                    String photoUrl = photoFile.getUrl();
                    // An empty name leaves the stored name unchanged instead of blanking it.
                    if(!TextUtils.isEmpty(name)){
                        myStudent.put("fullName",name);
                        curStudent.setFullName(name);
                    }
                    curStudent.setAvatarURL(photoUrl);
                    myStudent.put("avatarURL", photoUrl);

                    // Location is written only when both parts are non-empty, so province and city
                    // are always changed together.
                    if(!TextUtils.isEmpty(mCurProvice) && !TextUtils.isEmpty(mCurCity)){
                        curStudent.setCity(mCurCity);
                        curStudent.setProvince(mCurProvice);

                        myStudent.put("province", mCurProvice);
                        myStudent.put("city",mCurCity);
                    }
                    // Asks the save to return the server's current field values into the object.
                    myStudent.setFetchWhenSave(true);
                    myStudent.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            progressDialog.dismiss();
                            if (e == null) {
                                //修改成功
                                MyApplication.getInstance().setCurStudent(curStudent);
                                // The cached entry for this student is dropped so later reads pick
                                // up the new avatar URL.
                                Cache.removeStudent(curStudent.getStudentId());
                                finish();//返回上一界面
                            }
                        }
                    });
                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer integer) {

                }
            });
        } else {//未更改头像
            // No new avatar, so the Student is updated straight away with only the name and
            // location.
            AVObject myStudent = AVObject.createWithoutData("Student",curStudent.getObjectId());
            String name = nameEdit.getText().toString();
            if(!TextUtils.isEmpty(name)){
                myStudent.put("fullName",name);
                curStudent.setFullName(name);
            }
            if(!TextUtils.isEmpty(mCurProvice) && !TextUtils.isEmpty(mCurCity)){
                curStudent.setCity(mCurCity);
                curStudent.setProvince(mCurProvice);

                myStudent.put("province", mCurProvice);
                myStudent.put("city",mCurCity);
            }
            myStudent.setFetchWhenSave(true);
            myStudent.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    progressDialog.dismiss();
                    if (e == null) {
                        //修改成功
                        MyApplication.getInstance().setCurStudent(curStudent);
                        finish();//返回上一界面
                    }
                }
            });
        }
    }


    /**
     * Method：sinUp
     * Description: 新用户注册
     */
    private void sinUp() {
        // The phone number serves as both username and password; savePhoto later logs in with the
        // username as password, so both places must stay in step.
        AVUser user = new AVUser();
        user.setUsername(curPhone);
        user.setPassword(curPhone);
        user.put("mobilePhoneNumber", curPhone);
        user.put("type", MyApplication.USER_TYPE_STUDENT);

        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                // Only a successful sign-up goes on to saveStudent.
                if (e == null) {
                    saveStudent();
                }
            }
        });
    }

    /**
     * Method：saveStudent
     * Description: 查询该手机号对应的user，并保存学生信息
     */
    private void saveStudent() {
        // Looks up the user by username, which is the phone number; this runs after a sign-up and
        // also when sign-up was not needed.
        AVQuery<AVUser> query = AVUser.getQuery();
        query.whereEqualTo("username", curPhone);
        query.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                // The first match is used; on an error or no match the dialog is dismissed and
                // nothing is saved.
                if (e == null && list.size() > 0) {
                    AVUser user = list.get(0);
                    savePhoto(user);
                } else {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Method：savePhoto
     * Description: 上传头像并保存图片URL
     */
    private void savePhoto(final AVUser user) {
        // Does nothing when no avatar is set; the submit handler already requires one before
        // calling in.
        if (curPhoto != null) {
            final AVFile photoFile = new AVFile("faceImage.jpeg", mPhotoUtil.Bitmap2Bytes(curPhoto));
            photoFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e != null) {
                        progressDialog.dismiss();
                        Toast.makeText(RegistInfoActivity.this, "设置头像失败", Toast.LENGTH_SHORT).show();
                        needSign = false; // the user is signed up: a retry only saves the student
                        return;
                    }
                    // A new Student record is created, linked to the user through studentId, with
                    // isFinished set to 0.
                    final AVObject myStudent = new AVObject("Student");
                    String name = nameEdit.getText().toString();
                    String photoUrl = photoFile.getUrl();
                    myStudent.put("studentId", user.getObjectId());
                    myStudent.put("fullName", name);
                    myStudent.put("avatarURL", photoUrl);
                    myStudent.put("phoneNumber", user.getMobilePhoneNumber());

                    myStudent.put("province", mCurProvice);
                    myStudent.put("city", mCurCity);

                    myStudent.put("isFinished", 0);

                    myStudent.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // Logs in with the username as password, which matches the
                                // credentials set in sinUp.
                                AVUser.logInInBackground(user.getUsername(), user.getUsername(), new LogInCallback<AVUser>() {
                                    @Override
                                    public void done(AVUser avUser, AVException e) {
                                        // On login, the user type, current Student and phone are
                                        // stored in the application before the QR screen is opened
                                        // and this screen is closed.
                                        if (avUser != null) {
                                            MobclickAgent.onProfileSignIn(avUser.getObjectId());
                                            MyApplication.getInstance().setUserType(avUser.getString("type"));
                                            MyApplication.getInstance().setCurStudent(new Student(myStudent));
                                            MyApplication.getInstance().setCurPhone(user.getUsername());
                                            StartApi.startQRActivity(RegistInfoActivity.this, avUser.getObjectId());
                                            finish();
                                        }
                                        // Dismissed whether or not login succeeded.
                                        progressDialog.dismiss();
                                    }
                                });
                            } else {
                                // If the Student record cannot be saved, the user found by the
                                // query is deleted; an error from that delete is ignored.
                                try {
                                    user.delete();
                                } catch (AVException e1) {
                                }
                            }
                        }
                    });
                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer integer) {

                }
            });
        }
    }

    @Override
    protected void onPause() {
        // The progress dialog is closed whenever the activity is paused, so it is not left
        // attached to a window that is going away.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Stores the photo as curPhoto and draws it as a circle in the avatar view.
     */
    private void setImageToHeadView(Bitmap photo) {//设置用户图片
        curPhoto = photo;
        // The radius is half the target pixel width; for example, if dip2px(output_X) gives 200,
        // radiu is 100.
        int radiu = Util.instence(this).dip2px(RegistInfoPhotoDialog.output_X) / 2;
        // A photo at least as large as the target in both dimensions is cut to a centred thumbnail
        // of diameter size; a smaller one goes through zoomBitmap at radius size before the circle
        // is cut.
        if (photo.getWidth() >= Util.instence(this).dip2px(RegistInfoPhotoDialog.output_X) && photo.getHeight() >= Util.instence(this).dip2px(RegistInfoPhotoDialog.output_Y)) {
            Drawable drawable = new BitmapDrawable(getResources(), PictrueGet.createCircleImage(PictrueGet.extractMiniThumb(photo, radiu * 2, radiu * 2, false), radiu));
            // The circle goes into the background and the foreground image is cleared, so an
            // avatar loaded earlier by Picasso does not cover it.
            cameraBtn.setBackgroundDrawable(drawable);
            cameraBtn.setImageDrawable(null);
        } else {
            Drawable drawable = new BitmapDrawable(getResources(), PictrueGet.createCircleImage(PictrueGet.zoomBitmap(photo, radiu, radiu), radiu));
            cameraBtn.setBackgroundDrawable(drawable);
            cameraBtn.setImageDrawable(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 20 returns from a crop that wrote tmp_faceImage.jpeg, which is decoded and
        // shown.
        if (requestCode == 20) {
            if (resultCode == RESULT_OK && data != null) {
                Bitmap  photo = mPhotoUtil.decodeUriAsBitmap(Uri.fromFile(new File(PhotoUtil.IMGPATH, "tmp_faceImage.jpeg")));
                setImageToHeadView(photo);
            } else{
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
                }
            }
        }else if(requestCode == 50){
            if (resultCode == RESULT_OK && data != null) {
                mAlbumPicturePath = mPhotoUtil.getPath(getApplicationContext(), data.getData());
                mPhotoUtil.cropImageUriAfterKikat(Uri.fromFile(new File(mAlbumPicturePath)), Util.instence(this).dip2px(RegistInfoPhotoDialog.output_X), Util.instence(this).dip2px(RegistInfoPhotoDialog.output_Y));
            } else{
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
                }
            }
        }else if (requestCode == 40 && resultCode == RESULT_OK) {//4.4及以上裁切完成
            Log.i("lgx", "4.4以上上的 RESULT_OK");
            Bitmap  photo = mPhotoUtil.decodeUriAsBitmap(Uri.fromFile(new File(PhotoUtil.IMGPATH, "tmp_faceImage.jpeg")));
            setImageToHeadView(photo);
        }else if(requestCode == 10){
            Log.i("lgx", "TAKE_A_PICTURE-resultCode:" + resultCode);
            if (resultCode == RESULT_OK) {
                //拍照后调用系统裁切进行处理照片分辨率，弹出裁切界面
                mPhotoUtil.cameraCropImageUri(Uri.fromFile(new File(PhotoUtil.IMGPATH, "faceImage.jpeg")), Util.instence(this).dip2px(RegistInfoPhotoDialog.output_X), Util.instence(this).dip2px(RegistInfoPhotoDialog.output_Y));
            } else {
                Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == 30) {
            if (resultCode == RESULT_OK && data != null) {//防止空指针
                if (mPhotoUtil.uritempFile != null) {
                    Bitmap bitmap;
                    try {
                        //输入流对象
                        bitmap=BitmapFactory.decodeStream(getContentResolver().openInputStream(mPhotoUtil.uritempFile));
                        setImageToHeadView(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if(resultCode == RESULT_CANCELED){
                Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, "设置头像失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Passed to the base class after handling, so any result this screen does not handle still
        // reaches BaseActivity.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
