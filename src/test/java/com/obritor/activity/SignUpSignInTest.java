/*
 * Robolectric tests that drive the real screens: splash routing, phone sign-up through an SMS
 * code, profile entry with photo and city, linking a scanned coach with an optional invitation
 * code, and sign-in. Helpers seed the store. user() signs up an AVUser whose password is its phone
 * number, and student(), coach() and beta() add rows through Launch.row. The SMS codes a test
 * types are read back from the "SMSSDK" log tag. Launch.follow returns the activity a screen goes
 * on to, and shadowOf checks intents started for a result. setUp clears the SMSSDK event handlers
 * and registers a provider under the MediaStore authority before each test.
 */
package com.obritor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.avos.avoscloud.*;
import com.obritor.Launch;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Student;
import com.obritor.util.PhotoUtil;
import com.obritor.wheel.widget.WheelView;
import com.obritor.widget.ImageSwitcher;
import com.obritor.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.obritor.Launch.find;

/** Splash branches, sign up, linking a coach and sign in, driven through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class SignUpSignInTest {

    @Before
    public void setUp() {
        SMSSDK.unregisterAllEventHandler(); // the SMS stand-in's handler list outlives a test
        // the system's media provider, asked to scan a camera intent's file:// output (target < R)
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * Provider that answers every call: call returns an empty Bundle, query, getType and insert
     * return null, and delete and update report 0 rows. onCreate returns true.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) { return new android.os.Bundle(); }
        public boolean onCreate() { return true; }
        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void laterLaunchOpensTheSignedInUsersScreen() throws Exception {
        // Setting guide_activity to "false" skips the guide, so the splash goes straight to
        // routing.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", Activity.MODE_PRIVATE).edit().putString("guide_activity", "false").commit();
        String studentId = user("13800000011", "student");
        student(studentId);
        long start = System.currentTimeMillis();
        Activity home = Launch.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 4000);
        // At least 1800 ms of real time passes before the splash moves on.
        assertTrue(System.currentTimeMillis() - start >= 1800);
        assertTrue(home instanceof StudentHomePageActivity);
        assertEquals(studentId, home.getIntent().getStringExtra("curStudentID"));
        assertEquals("student 13800000011 " + studentId, session());
        MyApplication session = MyApplication.getInstance();

        // Each user() signs up a new user, and the next splash routes that user: a coach with a
        // Coach row goes to PracticeTimeActivity.
        String coachId = user("13900000011", "coach");
        coach(coachId, "王教练", 3);
        assertTrue(Launch.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 4000) instanceof PracticeTimeActivity);
        assertEquals(coachId, session.getCurCoach().getCoachId());
        assertEquals("coach", session.getUserType());

        user("13800000012", "student"); // no Student row yet
        Activity info = Launch.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 4000);
        assertTrue(info instanceof RegistInfoActivity);
        // A student with no Student row is sent to fill in its profile, with need_sign false and
        // the phone passed on.
        assertFalse(info.getIntent().getBooleanExtra("need_sign", true));
        assertEquals("13800000012", info.getIntent().getStringExtra("phone"));

        user("13900000012", "coach"); // no Coach row: back to sign in
        assertTrue(Launch.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 4000) instanceof LoginActivity);
    }

    @Test
    public void guideStaysUntilItsLastPageIsTapped() throws Exception {
        // Without the guide preference the guide shows. Tapping the splash_2 page starts nothing,
        // and a new splash shows the guide again.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Launch.tapPage((ImageSwitcher) first.findViewById(R.id.id_splash_switch), R.drawable.splash_2);
        assertNull(Launch.follow(first, 0));
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, again.findViewById(R.id.id_splash_switch).getVisibility());
    }

    @Test
    public void signUpWithPhotoNameAndCityOpensQrScreen() throws Exception {
        // The phone must be a BetaUser before a code is sent.
        beta("13800000001");
        LoginActivity login = login(R.id.id_new_user, "13800000001");
        Button send = (Button) login.findViewById(R.id.id_send_code_btn);
        send.performClick();
        ShadowLooper.idleMainLooper();
        // The countdown starts at 59 and drops by one after a second of looper time.
        assertEquals("重新发送(59)", send.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重新发送(58)", send.getText().toString());
        // The code typed is the last four characters of the latest SMSSDK log line.
        type(login, R.id.id_identifyCode_edit, lastCode());
        login.findViewById(R.id.id_sure_code_btn).performClick();
        RegistInfoActivity info = (RegistInfoActivity) Launch.follow(login, 0);
        // Sign-up sets need_sign true, unlike the splash route for a user with no Student row.
        assertTrue(info.getIntent().getBooleanExtra("need_sign", false));

        Button done = (Button) info.findViewById(R.id.id_regist_down_btn);
        done.performClick();
        // An empty name is refused first; with a name, a missing photo is refused and nothing is
        // started.
        assertEquals("请完成你的个人信息，才能注册哦", ShadowToast.getTextOfLatestToast());
        type(info, R.id.id_user_name_edit, "张三");
        done.performClick();
        assertEquals("您的头像还没设置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());

        // camera: photo (10), then crop (30)
        ShadowActivity shadow = shadowOf(info);
        View avatar = info.findViewById(R.id.id_camera_btn);
        avatar.performClick();
        tap(ShadowDialog.getLatestDialog(), "拍照");
        // The camera is request 10. Its photo is written to faceImage.jpeg under PhotoUtil.IMGPATH
        // before the result is delivered, and the crop that follows (request 30) writes to its
        // EXTRA_OUTPUT file.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(10, camera.requestCode);
        image(new File(PhotoUtil.IMGPATH, "faceImage.jpeg"));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(30, crop.requestCode);
        image(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        Drawable fromCamera = avatar.getBackground();
        assertTrue(fromCamera instanceof BitmapDrawable);

        // album: pick (50), then crop (40)
        avatar.performClick();
        tap(ShadowDialog.getLatestDialog(), "从相册选择");
        // The album pick is request 50. Its URI goes to the crop (request 40) as the intent data,
        // and the cropped file is tmp_faceImage.jpeg.
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(50, album.requestCode);
        File picked = new File(PhotoUtil.IMGPATH, "picked.jpeg");
        image(picked);
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = shadow.getNextStartedActivityForResult();
        assertEquals(40, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        image(new File(PhotoUtil.IMGPATH, "tmp_faceImage.jpeg"));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        Drawable fromAlbum = avatar.getBackground();
        assertTrue(fromAlbum instanceof BitmapDrawable && fromAlbum != fromCamera);
        // A cancelled crop leaves the avatar unchanged, while an OK result for request 20 replaces
        // it.
        shadow.callOnActivityResult(40, Activity.RESULT_CANCELED, null); // crop cancelled
        assertSame(fromAlbum, avatar.getBackground());
        shadow.callOnActivityResult(20, Activity.RESULT_OK, new Intent()); // an album pick already cropped
        assertTrue(avatar.getBackground() instanceof BitmapDrawable && avatar.getBackground() != fromAlbum);

        TextView address = (TextView) info.findViewById(R.id.id_user_address_edit);
        // The address starts at 湖北省，武汉市. Index 1 on the first wheel with 确定 gives 北京市，北京市.
        assertEquals("湖北省，武汉市", address.getText().toString());
        info.findViewById(R.id.id_address_select_btn).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        views(cities.getWindow().getDecorView(), WheelView.class).get(0).setCurrentItem(1); // 北京市
        tap(cities, "确定");
        assertEquals("北京市，北京市", address.getText().toString());

        File avfiles = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avfiles");
        // A plain file named avfiles makes the photo upload fail, so no Student row is saved and
        // the screen stays.
        assertTrue(avfiles.createNewFile()); // the photo can't be uploaded
        shadow.clearNextStartedActivities();
        done.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("设置头像失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
        assertTrue(find("Student", "phoneNumber", "13800000001").isEmpty());
        avfiles.delete();
        done.performClick();
        // After deleting it, the same tap saves everything and opens the QR screen.
        Activity qr = Launch.follow(info, 2000);
        assertTrue(qr instanceof StudentQRActivity);
        AVUser user = AVUser.getCurrentUser();
        assertEquals("13800000001", user.getUsername());
        assertEquals("student", user.getString("type"));
        assertEquals(user.getObjectId(), qr.getIntent().getStringExtra("studentID"));
        // The Student row has studentId set to the user's objectId, plus name, province, phone,
        // isFinished 0 and the avatar URL of a non-empty file. The current student is the same
        // row.
        AVObject row = find("Student", "studentId", user.getObjectId()).get(0);
        assertEquals("张三", row.getString("fullName"));
        assertEquals("北京市", row.getString("province"));
        assertEquals("13800000001", row.getString("phoneNumber"));
        assertEquals(0, row.getInt("isFinished"));
        assertTrue(new File(Uri.parse(row.getString("avatarURL")).getPath()).length() > 0);
        assertEquals(row.getObjectId(), MyApplication.getInstance().getCurStudent().getObjectId());
        // A login with the phone as password must succeed.
        AVUser.logInInBackground("13800000001", "13800000001", new LogInCallback<AVUser>() {
            public void done(AVUser u, AVException e) { assertNull(e); } // its password is the phone
        });
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void phoneRuleShowsSendButtonOnlyForAMobileNumber() {
        // A number starting with 12 toasts at once and keeps the send button hidden.
        LoginActivity login = login(R.id.id_new_user, "12800000001");
        View send = login.findViewById(R.id.id_send_code_btn);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, send.getVisibility());
        ShadowToast.reset();
        // Ten digits toast nothing and keep it hidden, while eleven valid digits show it.
        type(login, R.id.id_phone_edit, "1580000000");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, send.getVisibility());
        type(login, R.id.id_phone_edit, "15800000004");
        assertEquals(View.VISIBLE, send.getVisibility());
        // 178, 188 and 199 numbers pass. A 128 number and one holding a letter fail.
        assertTrue(LoginActivity.isMobileNO("18800000005"));
        assertTrue(LoginActivity.isMobileNO("17800000005") && LoginActivity.isMobileNO("19900000005"));
        assertFalse(LoginActivity.isMobileNO("12800000005") || LoginActivity.isMobileNO("1380000000a"));
    }

    @Test
    public void sendCodeRefusesKnownAndNonBetaPhonesAndWrongCodes() throws Exception {
        // A phone already signed up is refused with a toast.
        user("13800000002", "student");
        LoginActivity login = login(R.id.id_new_user, "13800000002");
        login.findViewById(R.id.id_send_code_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("该手机号已注册，请直接登录", ShadowToast.getTextOfLatestToast());

        type(login, R.id.id_phone_edit, "13800000003");
        login.findViewById(R.id.id_send_code_btn).performClick();
        ShadowLooper.idleMainLooper();
        // A phone that is not a BetaUser opens a dialog and sends no SMS. Its button closes it.
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertFalse(texted("13800000003"));
        gate.findViewById(R.id.beta_user_dialog_btn).performClick();
        assertFalse(gate.isShowing());

        beta("13800000003");
        login.findViewById(R.id.id_send_code_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(texted("13800000003"));
        // A code that differs from the one sent: 4321 if the sent one is 1234, otherwise 1234.
        type(login, R.id.id_identifyCode_edit, lastCode().equals("1234") ? "4321" : "1234");
        login.findViewById(R.id.id_sure_code_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("验证码错误，请确认后重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        Button send = (Button) login.findViewById(R.id.id_send_code_btn);
        // A sent code starts the countdown, during which the button is not clickable.
        assertFalse(send.isClickable());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // the countdown ends: the code may be sent again
        assertTrue(send.isClickable());
        assertEquals("发送验证码", send.getText().toString());
    }

    @Test
    public void studentLinksScannedCoachWithInvitationCode() throws Exception {
        // Student and coach users with rows. The coach's avatar is a local file: URI so the QR
        // screen can load it.
        String studentId = user("13800000021", "student");
        AVObject studentRow = student(studentId);
        String coachId = user("13900000021", "coach");
        AVObject coachRow = coach(coachId, "王教练", 3);
        image(new File(PhotoUtil.IMGPATH, "coach.jpeg"));
        coachRow.put("avatarURL", Uri.fromFile(new File(PhotoUtil.IMGPATH, "coach.jpeg")).toString());
        coachRow.save();
        MyApplication.getInstance().setCurStudent(new Student(studentRow)); // as sign-up leaves it

        // A second coach with 7 students is scanned first, to check that cancelling leaves its
        // count alone.
        AVObject wrongCoach = coach(user("13900000022", "coach"), "李教练", 7);

        StudentQRActivity qr = Robolectric.buildActivity(StudentQRActivity.class,
                new Intent().putExtra("studentID", studentId)).setup().get();
        // Cancelling a scanned coach brings the camera layout back and hides the coach layout.
        scan(qr, wrongCoach.getString("coachId"));
        qr.findViewById(R.id.id_qr_cancel_coach).performClick(); // 取消: scan again
        assertEquals(View.VISIBLE, qr.findViewById(R.id.id_qr_camera_layout).getVisibility());
        assertEquals(View.GONE, qr.findViewById(R.id.id_qr_coach_layout).getVisibility());
        scan(qr, coachId);
        assertEquals("王教练", ((TextView) qr.findViewById(R.id.id_qr_coach_name)).getText().toString());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.id_qr_coach_layout).getVisibility());
        ImageView photo = (ImageView) qr.findViewById(R.id.id_qr_coach_photo);
        // Polls up to 100 times, sleeping 20 ms and moving the looper 50 ms each time, until the
        // photo view has a drawable.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++, Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // Picasso answers in batches by looper time
        }
        assertTrue(photo.getDrawable() instanceof BitmapDrawable); // the coach's avatar

        // Done with a scanned coach and a code does three things: it sets myCoachId, raises the
        // coach's count from 3 to 4, and saves a Referral tying the code to the student.
        type(qr, R.id.id_qr_invitation_code, "INV42");
        qr.findViewById(R.id.id_qr_down).performClick();
        Activity home = Launch.follow(qr, 1000);
        assertTrue(home instanceof StudentHomePageActivity);
        assertEquals(coachId, find("Student", "objectId", studentRow.getObjectId()).get(0).getString("myCoachId"));
        assertEquals(4, find("Coach", "objectId", coachRow.getObjectId()).get(0).getInt("currentStudentAmount"));
        assertEquals(studentId, find("Referral", "referCode", "INV42").get(0).getString("studentId"));
        assertEquals(7, find("Coach", "objectId", wrongCoach.getObjectId()).get(0).getInt("currentStudentAmount"));
        // The home screen's button passes the linked coach's id to the screen it opens.
        home.findViewById(R.id.id_student_check_btn).performClick(); // 预约练车 opens the linked coach's slots
        assertEquals(coachId, shadowOf(home).getNextStartedActivity().getStringExtra("coachId"));

        // A second visit with no scan and no code goes straight home and adds no Referral, so the
        // student still has one.
        StudentQRActivity skip = Robolectric.buildActivity(StudentQRActivity.class,
                new Intent().putExtra("studentID", studentId)).setup().get();
        skip.findViewById(R.id.id_qr_down).performClick();
        assertTrue(Launch.follow(skip, 0) instanceof StudentHomePageActivity);
        assertEquals(1, find("Referral", "studentId", studentId).size());
    }

    @Test
    public void qrScreenWithoutCachedStudentAndWhenSavingFails() throws Exception {
        String studentId = user("13800000023", "student");
        AVObject studentRow = student(studentId);
        AVObject coachRow = coach(user("13900000023", "coach"), "王教练", 3);
        // With no current student the screen must still finish once one is set.
        MyApplication.getInstance().setCurStudent(null); // the process restarted: MyApplication is still fetching it
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avoscloud.json");

        StudentQRActivity qr = Robolectric.buildActivity(StudentQRActivity.class,
                new Intent().putExtra("studentID", studentId)).setup().get();
        scan(qr, coachRow.getString("coachId"));
        // A directory in place of avoscloud.json makes every save fail: done toasts and stays on
        // the screen.
        assertTrue(store.delete() && store.mkdir()); // nothing can be saved
        shadowOf(qr).clearNextStartedActivities();
        qr.findViewById(R.id.id_qr_down).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("提交失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(qr).getNextStartedActivity());
        // With the file removed and the current student set, the same tap links the coach and
        // raises its count from 3 to 4.
        assertTrue(store.delete());
        MyApplication.getInstance().setCurStudent(new Student(studentRow)); // MyApplication's fetch has answered
        qr.findViewById(R.id.id_qr_down).performClick();
        assertTrue(Launch.follow(qr, 1000) instanceof StudentHomePageActivity);
        assertEquals(coachRow.getString("coachId"), find("Student", "objectId", studentRow.getObjectId()).get(0).getString("myCoachId"));
        assertEquals(4, find("Coach", "objectId", coachRow.getObjectId()).get(0).getInt("currentStudentAmount"));

        // The code-only path fails and then succeeds the same way, and its success saves the
        // Referral.
        MyApplication.getInstance().setCurStudent(null);
        StudentQRActivity code = Robolectric.buildActivity(StudentQRActivity.class,
                new Intent().putExtra("studentID", studentId)).setup().get();
        type(code, R.id.id_qr_invitation_code, "INV7");
        assertTrue(store.delete() && store.mkdir());
        ShadowToast.reset();
        code.findViewById(R.id.id_qr_down).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("提交失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(code).getNextStartedActivity());
        assertTrue(store.delete());
        MyApplication.getInstance().setCurStudent(new Student(studentRow));
        code.findViewById(R.id.id_qr_down).performClick();
        assertTrue(Launch.follow(code, 1000) instanceof StudentHomePageActivity);
        assertEquals(studentId, find("Referral", "referCode", "INV7").get(0).getString("studentId"));
    }

    @Test
    public void existingStudentSignsInWithSmsCode() throws Exception {
        String studentId = user("13800000031", "student");
        student(studentId);
        // Logged out, so sign-in has to find the user by phone.
        AVUser.logOut();
        LoginActivity login = login(R.id.id_user_login, "13800000031");
        login.findViewById(R.id.id_send_code_btn).performClick();
        ShadowLooper.idleMainLooper();
        type(login, R.id.id_identifyCode_edit, lastCode());
        login.findViewById(R.id.id_sure_code_btn).performClick();
        Activity home = Launch.follow(login, 1000);
        assertTrue(home instanceof StudentHomePageActivity);
        assertEquals(studentId, home.getIntent().getStringExtra("curStudentID"));
        // The session holds user type, phone and studentId.
        assertEquals("student 13800000031 " + studentId, session());
    }

    @Test
    public void signInOfCoachUnknownPhoneAndTestNumber() throws Exception {
        // A phone with no user is refused with a toast and sends no SMS.
        LoginActivity login = login(R.id.id_user_login, "13800000099");
        login.findViewById(R.id.id_send_code_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("该手机号尚未注册，请先注册", ShadowToast.getTextOfLatestToast());
        assertFalse(texted("13800000099"));
        // The handlers are cleared before the next LoginActivity is built.
        SMSSDK.unregisterAllEventHandler(); // as its onDestroy does

        String coachId = user("13900000041", "coach");
        // A coach signs in through the same code flow and lands on PracticeTimeActivity.
        coach(coachId, "赵教练", 0);
        login = login(R.id.id_user_login, "13900000041");
        login.findViewById(R.id.id_send_code_btn).performClick();
        ShadowLooper.idleMainLooper();
        type(login, R.id.id_identifyCode_edit, lastCode());
        login.findViewById(R.id.id_sure_code_btn).performClick();
        assertTrue(Launch.follow(login, 1000) instanceof PracticeTimeActivity);
        assertEquals(coachId, MyApplication.getInstance().getCurCoach().getCoachId());
        assertEquals("coach", MyApplication.getInstance().getUserType());

        // For 18888888888, send goes straight home without an SMS and fills the session the same
        // way.
        String testId = user("18888888888", "student");
        student(testId);
        login = login(R.id.id_user_login, "18888888888");
        login.findViewById(R.id.id_send_code_btn).performClick();
        assertTrue(Launch.follow(login, 1000) instanceof StudentHomePageActivity);
        assertFalse(texted("18888888888"));
        assertEquals("student 18888888888 " + testId, session());
    }

    /**
     * Tapping the camera starts CaptureActivity for a result. Its "result" extra carries the coach
     * id, and the looper is idled so the lookup that follows finishes.
     */
    private static void scan(StudentQRActivity qr, String coachId) {
        qr.findViewById(R.id.id_qr_camera).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(qr).receiveResult(scan.intent, StudentQRActivity.RESULT_OK, new Intent().putExtra("result", coachId));
        ShadowLooper.idleMainLooper();
    }

    private static String session() {
        MyApplication app = MyApplication.getInstance();
        // Fails with a NullPointerException when there is no current student.
        return app.getUserType() + " " + app.getCurPhone() + " " + app.getCurStudent().getStudentId();
    }

    /**
     * Clicks the mode button (new user or sign in) before typing, then types the phone into the
     * same field.
     */
    private static LoginActivity login(int button, String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        type(login, R.id.id_phone_edit, phone);
        return login;
    }

    private static boolean texted(String phone) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            // A send shows up as an SMSSDK log line holding the phone followed by " 短信".
            if (item.msg.contains(phone + " 短信")) return true;
        }
        return false;
    }

    /**
     * Collects every view of the type in pre-order, `view` itself included.
     */
    private static <T> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private static String lastCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        // Throws if nothing was logged under SMSSDK.
        return msg.substring(msg.length() - 4);
    }

    private static void type(Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        // Focus comes first, then the text is set, and the looper is idled so work posted in
        // response to the change runs.
        edit.requestFocus();
        edit.setText(text);
        ShadowLooper.idleMainLooper();
    }

    private static void tap(Dialog dialog, String text) {
        // Matches the exact button text and idles after the click. It fails when no button has
        // that text.
        for (Button button : views(dialog.getWindow().getDecorView(), Button.class)) {
            if (text.equals(button.getText().toString())) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void image(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 400×400 JPEG at quality 90, written after making its parent folders.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Signs up a user with `type` and the phone as both username and password, idles until the
     * callback asserts no error, and returns the new objectId.
     */
    private static String user(String phone, String type) {
        AVUser user = new AVUser();
        user.setUsername(phone);
        user.setPassword(phone);
        user.put("type", type);
        user.signUpInBackground(new SignUpCallback() {
            public void done(AVException e) { assertNull(e); }
        });
        ShadowLooper.idleMainLooper();
        return user.getObjectId();
    }

    private static AVObject student(String studentId) throws AVException {
        // A Student row with isFinished 0 and no coach.
        return Launch.row("Student", "studentId", studentId, "isFinished", 0);
    }

    private static AVObject coach(String coachId, String name, int students) throws AVException {
        // A Coach row whose currentStudentAmount starts at `students`.
        return Launch.row("Coach", "coachId", coachId, "fullName", name, "currentStudentAmount", students);
    }

    private static void beta(String phone) throws AVException {
        // Listing the phone as a BetaUser lets a sign-up code be sent to it.
        Launch.row("BetaUser", "phoneNumber", phone);
    }

}
