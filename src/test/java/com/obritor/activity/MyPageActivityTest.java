/*
 * Robolectric tests that drive MyPageActivity, the student's own page, against rows saved through
 * AVObject and read back with Launch.find. Each test first seeds data: signIn creates the user,
 * the Student row and the MyApplication session; coach adds a Coach and its TrainingField;
 * transaction adds a paid order. It then builds the page with open(), taps views and checks the
 * screen, the stored rows and the session student. Saves finish in callbacks posted to the main
 * looper, so every tap that saves is followed by idle() before any check. payFailing and
 * failSavesAfter make saves fail partway through a payment so that retries can be checked.
 */
package com.obritor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.obritor.Launch;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.coachlist.LogOutDialog;
import com.obritor.data.Coach;
import com.obritor.data.Student;
import com.obritor.wheel.widget.WheelView;
import com.obritor.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obritor.Launch.find;

@RunWith(RobolectricTestRunner.class)
public class MyPageActivityTest {
    /**
     * Local drawable URI used as avatarURL for both the student and the coach rows, so loading an
     * avatar needs no network.
     */
    private static final String AVATAR = "android.resource://com.obritor/drawable/splash_4";

    @Test
    public void withoutCoachScanLinksTheCoachAndShowsItsCard() throws Exception {
        // coach() seeds currentStudentAmount 2, so linking this student must raise it to 3.
        AVObject coach = coach();
        Student student = signIn(null);
        MyPageActivity page = open();
        assertShown(page, R.id.id_my_page_qr_layout);

        // With no myCoachId the QR layout is shown, and its button starts the scanner for a
        // result.
        page.findViewById(R.id.id_my_page_qr_btn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The "result" extra carries the scanned text, which the page treats as a coachId.
        shadowOf(page).receiveResult(scan.intent, StudentQRActivity.RESULT_OK, new Intent().putExtra("result", "coach1"));
        // Linking saves the Student row, then the Coach row, in callbacks; idle runs them before
        // the checks.
        idle();

        assertShown(page, R.id.id_my_page_coach_layout);
        assertEquals("王教练", text(page, R.id.id_my_page_qr_coach));
        assertEquals("coach1", row("Student", student.getObjectId()).getString("myCoachId"));
        // Both the stored row and the session student must carry the new coach id.
        assertEquals("coach1", MyApplication.getInstance().getCurStudent().getMyCoachId());
        assertEquals(3, row("Coach", coach.getObjectId()).getInt("currentStudentAmount"));
        page.findViewById(R.id.id_my_page_qr_coach_btn).performClick();
        // The coach card's button opens CoachInfoActivity with the whole Coach in the "coach"
        // extra.
        assertEquals("coach1", coachOf(shadowOf(page).getNextStartedActivity(), CoachInfoActivity.class));
    }

    @Test
    public void coachWithoutTransactionShowsCoachCardThatOpensDetails() throws Exception {
        coach();
        signIn("coach1");
        MyPageActivity page = open();
        assertShown(page, R.id.id_my_page_coach_layout);
        assertEquals("王教练", text(page, R.id.id_my_page_qr_coach));
        page.findViewById(R.id.id_my_page_qr_coach_btn).performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals("coach1", coachOf(details, CoachInfoActivity.class));
        // Starting the details screen from that intent checks that the Coach it carries is enough
        // to fill the name.
        assertEquals("王教练", text(start(details), R.id.coach_name));

        // Only the session student changes, not its stored row; the page opened next must still
        // show the coach card and not the QR layout.
        MyApplication.getInstance().getCurStudent().setMyCoachId("coach2"); // matches no Coach row
        assertShown(open(), R.id.id_my_page_coach_layout);
    }

    /** Stages: before currentStage paid, at it paying, after it unpaid; paying advances them. */
    @Test
    public void transactionShowsOrderAndStagesAndPayingAdvancesToTheEnd() throws Exception {
        AVObject coach = coach();
        Student student = signIn("coach1");
        // With currentStage 4, stages 1 to 3 read paid, stage 4 reads paying and stage 5 reads
        // unpaid.
        AVObject status = transaction(student, 4);
        MyPageActivity page = open();
        assertShown(page, R.id.id_my_page_scroll);
        assertEquals("王教练", text(page, R.id.id_my_page_coach_name));
        assertEquals("￥3000", text(page, R.id.id_pay_count));
        String tx = status.getString("transactionId");
        assertEquals(tx, text(page, R.id.id_order_num));
        assertEquals("支付宝", text(page, R.id.id_pay_method));
        // Format "yyyy-M-d" has no zero padding, so a date in March prints its month as 3, not 03.
        assertEquals(new SimpleDateFormat("yyyy-M-d").format(status.getCreatedAt()), text(page, R.id.id_order_time));
        assertStages(page, "已支付", "已支付", "已支付", "去支付", "待支付");

        // The info button fills the in-page panel id_pay_info with that stage's tip and state
        // rather than opening a dialog.
        stage(page, 1).findViewById(R.id.id_pay_item_info_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_pay_info).getVisibility());
        assertEquals("第一阶段：科目一考试通过后，支付教练600元", text(page, R.id.id_pay_dialog_tips));
        assertEquals("已支付", text(page, R.id.id_pay_dialog_state));
        // The panel's button is tapped before the next stage's info is opened.
        page.findViewById(R.id.id_pay_dialog_btn).performClick();
        stage(page, 5).findViewById(R.id.id_pay_item_info_btn).performClick();
        idle();
        assertEquals("第五阶段：科目四考试通过后，支付教练600元", text(page, R.id.id_pay_dialog_tips));
        assertEquals("未支付", text(page, R.id.id_pay_dialog_state));

        // A stage still waiting on an earlier one opens no confirm dialog, so the latest dialog
        // stays the same object.
        Dialog before = ShadowDialog.getLatestDialog();
        stage(page, 5).findViewById(R.id.id_pay_item_pay_btn).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        // With 0 answers the store breaks before idle runs, so every save of this payment fails.
        payFailing(page, 4, 0); // the Transfer is saved, the stage is not; the retry saves that Transfer again
        pay(page, 4);
        assertStages(page, "已支付", "已支付", "已支付", "已支付", "去支付");
        assertEquals(5, row("PaymentStatus", status.getObjectId()).getInt("currentStage"));
        // transferOfStage asserts there is exactly one stage-4 Transfer, so the retry must not
        // have added a second row.
        AVObject transfer = transferOfStage(4);
        // The amount 600 comes from stageFourAmount, and the payee from the coach's alipayAccount.
        assertEquals(600, transfer.getInt("amount"));
        assertEquals(tx, transfer.getString("transactionId"));
        assertEquals("alipay@coach", transfer.getString("payeeAccount"));
        // Paying a middle stage leaves the coach's current count at the seeded 2.
        assertEquals(2, row("Coach", coach.getObjectId()).getInt("currentStudentAmount"));

        // Each failure must leave the stages as they were, so the same stage 5 can be paid again.
        payFailing(page, 5, 1); // the coach's counts are not saved
        payFailing(page, 5, 3); // they are, the student's finish is not
        // The session student is not marked finished while the student's save fails.
        assertEquals(0, MyApplication.getInstance().getCurStudent().getIsFinished());
        assertStages(page, "已支付", "已支付", "已支付", "已支付", "去支付");
        pay(page, 5);
        assertStages(page, "已支付", "已支付", "已支付", "已支付", "已支付");
        // Paying the last stage moves currentStage past 5, to 6.
        assertEquals(6, row("PaymentStatus", status.getObjectId()).getInt("currentStage"));
        assertEquals(5, transferOfStage(5).getInt("stage"));
        AVObject coachRow = row("Coach", coach.getObjectId());
        // The final stage moves the student from current to passed: 2 becomes 1 and 5 becomes 6.
        assertEquals(1, coachRow.getInt("currentStudentAmount"));
        assertEquals(6, coachRow.getInt("passedStudentAmount"));
        assertEquals(1, row("Student", student.getObjectId()).getInt("isFinished"));
        assertEquals(1, MyApplication.getInstance().getCurStudent().getIsFinished());

        // A fresh page must read the finished state back from the stored PaymentStatus.
        assertStages(open(), "已支付", "已支付", "已支付", "已支付", "已支付");

        // Changes the coach's stored coachId so that the coach lookup finds nothing, while the
        // transaction is kept.
        AVObject moved = AVObject.createWithoutData("Coach", coach.getObjectId());
        moved.put("coachId", "coach2"); // the student's coach id now matches no Coach row
        moved.save();
        // The stage list must still render as all paid when no coach is found.
        assertStages(open(), "已支付", "已支付", "已支付", "已支付", "已支付");
    }

    @Test
    public void accountMenuChangesInfoShowsAgreementAndLogsOut() throws Exception {
        Student student = signIn(null);
        // The stored row and the session student are both set to the same place, so the edit
        // screen and the checks agree.
        AVObject place = AVObject.createWithoutData("Student", student.getObjectId());
        place.put("province", "四川省");
        place.put("city", "成都市");
        place.save();
        student.setProvince("四川省");
        student.setCity("成都市");
        MyPageActivity page = open();
        Dialog menu = moreMenu(page);
        // clickText matches the end of the shown text, so a menu row with extra text before its
        // label is still found.
        clickText(menu.getWindow().getDecorView(), "修改资料");
        Intent update = shadowOf(page).getNextStartedActivity();
        assertEquals(RegistInfoActivity.class.getName(), update.getComponent().getClassName());
        RegistInfoActivity info = Robolectric.buildActivity(RegistInfoActivity.class, update).setup().get();
        // The address is shown as province and city joined by a full-width comma.
        assertEquals("四川省，成都市", ((TextView) info.findViewById(R.id.id_user_address_edit)).getText().toString());
        ((EditText) info.findViewById(R.id.id_user_name_edit)).setText("王五"); // the name alone keeps the place
        info.findViewById(R.id.id_update_info_down).performClick();
        idle();
        // Saving a name alone must leave the stored city and the session province unchanged.
        assertEquals("成都市", row("Student", student.getObjectId()).getString("city"));
        assertEquals("四川省", MyApplication.getInstance().getCurStudent().getProvince());

        clickText(moreMenu(page).getWindow().getDecorView(), "修改资料");
        info = Robolectric.buildActivity(RegistInfoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) info.findViewById(R.id.id_user_name_edit)).setText("李四");
        info.findViewById(R.id.id_camera_btn).performClick();
        // The photo dialog offers the album; picking from it starts an ACTION_PICK for a result.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // A real JPEG in the files directory is returned as the album pick, so the crop step gets
        // a readable file.
        File picked = new File(info.getFilesDir(), "picked.jpeg");
        writeJpeg(picked);
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The crop request must take the picked image as its data.
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The cropped image is written where the crop intent's EXTRA_OUTPUT points, as a crop app
        // would.
        writeJpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        info.findViewById(R.id.id_address_select_btn).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        ((WheelView) views(cities.getWindow().getDecorView(), WheelView.class).get(1)).setCurrentItem(1);
        clickText(cities.getWindow().getDecorView(), "确定");
        File avfiles = new File(info.getFilesDir(), "avfiles");
        // createNewFile must return true, so no file named avfiles existed before; while it is
        // there the screen must stay open and keep the old name.
        assertTrue(avfiles.createNewFile()); // the photo can't be uploaded: nothing is saved
        info.findViewById(R.id.id_update_info_down).performClick();
        idle();
        assertFalse(info.isFinishing());
        assertEquals("王五", row("Student", student.getObjectId()).getString("fullName"));
        // Removing the file lets the upload and the save go through on the next tap.
        assertTrue(avfiles.delete());
        info.findViewById(R.id.id_update_info_down).performClick();
        idle();
        assertTrue(info.isFinishing());
        AVObject row = row("Student", student.getObjectId());
        assertEquals("李四", row.getString("fullName"));
        assertEquals("宜昌市", row.getString("city"));
        // The saved avatarURL must point to a non-empty local file.
        assertTrue(new File(Uri.parse(row.getString("avatarURL")).getPath()).length() > 0);
        Student session = MyApplication.getInstance().getCurStudent();
        assertEquals("李四", session.getFullName());
        assertEquals("宜昌市", session.getCity());
        // The session student must match the stored row after the update.
        assertEquals(row.getString("avatarURL"), session.getAvatarURL());

        clickText(moreMenu(page).getWindow().getDecorView(), "查看说明");
        Intent agreement = shadowOf(page).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        String url = agreement.getStringExtra("url");
        assertEquals("http://www.driving-school.example/index/mz/", url);
        // The agreement screen must load the exact url it was given into its WebView.
        WebView web = (WebView) views(start(agreement).getWindow().getDecorView(), WebView.class).get(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        clickText(moreMenu(page).getWindow().getDecorView(), "退出登录");
        logOut(page);
    }

    @Test
    public void sideMenuOpensEachScreenAndKeepsThisPageSelected() throws Exception {
        coach();
        signIn("coach1");
        MyPageActivity page = open();
        // Side menu rows, by position: 0 to 4 are screens, 5 is the phone dialog and 6 is logout.
        ListView menu = (ListView) page.findViewById(R.id.id_side_menu_listView);
        Class<?>[] screens = { StudentHomePageActivity.class, CoachListActivity.class,
                ReservationActivity.class, MyReservationActivity.class, MyPageActivity.class };
        for (int i = 0; i < screens.length; i++) {
            sideItem(menu, i).performClick();
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Opening another screen must leave this page's row, 4, highlighted.
            assertSelected(menu, 4);
            if (i == 2) {
                // The reservation screen gets the session student's coach id in the "coachId"
                // extra.
                assertEquals("coach1", next.getStringExtra("coachId"));
            }
            ListView screenMenu = (ListView) start(next).findViewById(R.id.id_side_menu_listView);
            // Each screen highlights its own row, and the phone row (5) must not move the
            // highlight.
            assertSelected(screenMenu, i);
            sideItem(screenMenu, 5).performClick();
            assertSelected(screenMenu, i);
        }
        sideItem(menu, 5).performClick();
        // The phone dialog row ending with the number starts an ACTION_CALL with a tel: URI.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "4000123456");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000123456", call.getDataString());
        assertSelected(menu, 4);
        // Row 6 opens the logout dialog, and confirming it must not move this page's highlight.
        sideItem(menu, 6).performClick();
        logOut(page);
        assertSelected(menu, 4);
    }

    /**
     * Runs six passes over the main looper, so callbacks posted by callbacks from an earlier pass
     * run as well; failSavesAfter's chain of re-posts is run by these passes.
     */
    private static void idle() {
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Signs up a user, saves its Student row and makes that student the session student; a null
     * coachId leaves myCoachId unset.
     */
    private static Student signIn(String coachId) throws Exception {
        AVUser user = new AVUser();
        user.setUsername("13800000001");
        user.setPassword("13800000001");
        user.put("mobilePhoneNumber", "13800000001");
        user.put("type", MyApplication.USER_TYPE_STUDENT);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
            }
        });
        // The sign-up callback is empty; idle lets the sign-up finish so that user.getObjectId()
        // is set for studentId.
        idle();
        AVObject row = new AVObject("Student");
        row.put("studentId", user.getObjectId());
        row.put("fullName", "张三");
        row.put("avatarURL", AVATAR);
        row.put("phoneNumber", "13800000001");
        row.put("province", "湖北省");
        row.put("city", "武汉市");
        row.put("isFinished", 0);
        if (coachId != null) {
            row.put("myCoachId", coachId);
        }
        row.save();
        // The Student is built from the saved row, so the session student carries that row's
        // objectId.
        Student student = new Student(row);
        MyApplication.getInstance().setUserType(MyApplication.USER_TYPE_STUDENT);
        MyApplication.getInstance().setCurPhone("13800000001");
        MyApplication.getInstance().setCurStudent(student);
        return student;
    }

    /**
     * Launch.row takes a table name, then field names and values in turn, and returns the saved
     * row.
     */
    private static AVObject coach() throws Exception {
        AVObject field = Launch.row("TrainingField", "name", "光谷训练场", "city", "武汉市", "district", "洪山区",
                "address", "光谷大道1号", "latitude", 30.5, "longitude", 114.4);
        // The Coach row uses the field's objectId as trainingFieldId, and coachId "coach1" is the
        // id that students and transactions refer to.
        return Launch.row("Coach", "trainingFieldId", field.getObjectId(), "coachId", "coach1", "fullName", "王教练",
                "phoneNumber", "13900000001", "des", "耐心细致", "experienceYear", "8", "course", "科目二、科目三",
                "price", 3200, "avatarURL", AVATAR, "actualPrice", 3000.0, "currentStudentAmount", 2,
                "passedStudentAmount", 5, "alipayAccount", "alipay@coach");
    }

    /** A paid Transaction as the payment records it, with PaymentStatus at the given stage. */
    private static AVObject transaction(Student student, int currentStage) throws Exception {
        // The Transaction and its PaymentStatus are tied by the Transaction's objectId; each of
        // the five stages is 600 of the 3000 paid.
        AVObject tx = Launch.row("Transaction", "studentId", student.getStudentId(), "coachId", "coach1", "paidPrice", 3000);
        AVObject status = Launch.row("PaymentStatus", "transactionId", tx.getObjectId(), "stageOneAmount", 600,
                "stageTwoAmount", 600, "stageThreeAmount", 600, "stageFourAmount", 600, "stageFiveAmount", 600,
                "currentStage", currentStage);
        // A Transfer of stage 0 and amount 0 is seeded as well; transferOfStage filters by stage,
        // so this row never counts there.
        Launch.row("Transfer", "transactionId", tx.getObjectId(), "coachId", "coach1", "studentId", student.getStudentId(),
                "stage", 0, "amount", 0, "payeeAccount", "alipay@coach");
        return status;
    }

    /**
     * idle after setup lets the page's load callbacks fill its views before the caller checks
     * them.
     */
    private static MyPageActivity open() {
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        idle();
        return page;
    }


    /**
     * Resolves the activity class from the intent's component name; asSubclass throws
     * ClassCastException if it is not an Activity.
     */
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Reads the stored row by objectId; get(0) throws IndexOutOfBoundsException if no row matches.
     */
    private static AVObject row(String type, String objectId) {
        return find(type, "objectId", objectId).get(0);
    }

    private static AVObject transferOfStage(int stage) {
        List<AVObject> found = find("Transfer", "stage", stage);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * Checks the target screen and returns the coachId of the Coach passed in the "coach" extra.
     */
    private static String coachOf(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return ((Coach) intent.getSerializableExtra("coach")).getCoachId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A part counts as shown only if it and its parent are both VISIBLE; exactly the part with the
     * given id must be shown, and the other two must not.
     */
    private static void assertShown(MyPageActivity page, int id) {
        int[] parts = { R.id.id_my_page_scroll, R.id.id_my_page_qr_layout, R.id.id_my_page_coach_layout };
        for (int part : parts) {
            View v = page.findViewById(part);
            boolean shown = v.getVisibility() == View.VISIBLE && ((View) v.getParent()).getVisibility() == View.VISIBLE;
            assertEquals(part == id, shown);
        }
    }

    /**
     * Stages are 1-based: stage 5 is child 4 of the pay list.
     */
    private static View stage(MyPageActivity page, int stage) {
        return ((ViewGroup) page.findViewById(R.id.id_pay_list_content)).getChildAt(stage - 1);
    }

    /**
     * Requires exactly five stage rows and compares each pay button's text; a failure message
     * names the 1-based stage.
     */
    private static void assertStages(MyPageActivity page, String... states) {
        ViewGroup items = (ViewGroup) page.findViewById(R.id.id_pay_list_content);
        assertEquals(5, items.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("stage " + (i + 1), states[i], ((TextView) items.getChildAt(i).findViewById(R.id.id_pay_item_pay_btn)).getText().toString());
        }
    }

    /** Taps the stage's pay button and confirms in the dialog it opens. */
    private static void pay(MyPageActivity page, int stage) {
        // The confirm dialog's OK starts the payment; idle runs its save callbacks, after which
        // the dialog must be closed.
        stage(page, stage).findViewById(R.id.id_pay_item_pay_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.id_reservation_btn_ok).performClick();
        idle();
        assertTrue(!confirm.isShowing());
    }

    /** As pay, but saves fail from the given number of answers on (as on a lost network). */
    private static void payFailing(MyPageActivity page, int stage, int answers) {
        // Clears earlier toasts, so the toast checked below can only come from this payment.
        ShadowToast.reset();
        stage(page, stage).findViewById(R.id.id_pay_item_pay_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.id_reservation_btn_ok).performClick();
        // Called after OK and before idle, so 0 breaks the store before any queued save runs, and
        // n breaks it after n more posts.
        failSavesAfter(answers);
        idle();
        // The directory left by failSavesAfter is empty, so delete removes it and later saves work
        // again.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "avoscloud.json").delete();
        assertEquals("付款失败，请重新支付~", ShadowToast.getTextOfLatestToast());
        assertTrue(!confirm.isShowing());
    }

    /**
     * Each call re-posts itself with one fewer answer; when 0 is reached it replaces
     * avoscloud.json in the files directory with an empty directory of that name.
     */
    private static void failSavesAfter(final int answers) {
        if (answers == 0) {
            File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avoscloud.json");
            store.delete();
            store.mkdir();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    failSavesAfter(answers - 1);
                }
            });
        }
    }

    /**
     * Taps the last child of id_base_main and expects it to show the account menu dialog.
     */
    private static Dialog moreMenu(MyPageActivity page) {
        ViewGroup main = (ViewGroup) page.findViewById(R.id.id_base_main);
        main.getChildAt(main.getChildCount() - 1).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** Confirms the logout dialog: the user is signed out and LoginActivity opens. */
    private static void logOut(Activity from) throws Exception {
        // No idle runs after OK, so signing out and clearing the session must happen at once in
        // the click.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof LogOutDialog && ask.isShowing());
        ask.findViewById(R.id.id_reservation_btn_ok).performClick();
        assertNull(AVUser.getCurrentUser());
        assertNull(MyApplication.getInstance().getCurStudent());
        Intent login = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        start(login);
    }

    /**
     * Requires all seven menu rows to be laid out, so a position is a child index.
     */
    private static View sideItem(ListView menu, int position) {
        assertEquals(7, menu.getChildCount());
        return menu.getChildAt(position);
    }

    private static void assertSelected(ListView menu, int selected) {
        // One looper pass first, so that a highlight posted by a click is applied before the
        // colors are read.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView title = (TextView) sideItem(menu, i).findViewById(R.id.id_side_menu_item_title);
            // Only the selected row's title may use the color 0xFFE17937; every other row must use
            // another color.
            assertEquals("item " + i, i == selected, title.getCurrentTextColor() == 0xFFE17937);
        }
    }

    private static void writeJpeg(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // A blank 300 by 300 bitmap at JPEG quality 90 is enough to give a non-empty, decodable
        // file.
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Collects the root and all its descendants of the given type, depth-first, with each parent
     * before its children.
     */
    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<View>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Clicks the first TextView whose text ends with the given text, and throws AssertionError if
     * there is none.
     */
    private static void clickText(View root, String text) {
        for (View v : views(root, TextView.class)) {
            if (((TextView) v).getText().toString().endsWith(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }
}
