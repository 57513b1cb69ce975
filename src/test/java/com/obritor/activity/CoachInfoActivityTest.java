/*
 * Drives CoachInfoActivity through Robolectric against the store that Launch.row and Launch.find
 * read and write, checking payment and review from a signed-in student's side. Each test seeds a
 * Coach row and a Student row, opens the screen through open(), works the floating menu with
 * tapMenu() and reads toasts, views and stored rows afterwards. Payment goes through
 * ShadowPayTask, whose static status decides the answer, so every paying test sets it before it
 * taps. Work started on the main looper or on other threads only lands once the tests idle the
 * looper or wait for a toast.
 */
package com.obritor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Coach;
import com.obritor.data.Student;
import com.obritor.widget.ClickScoreView;
import com.obritor.widget.ScoreView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;
import static com.obritor.Launch.find;
import static com.obritor.Launch.row;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoachInfoActivityTest.ShadowPayTask.class)
public class CoachInfoActivityTest {

    /** The payment service answering the status a test sets; with none, the stand-in itself answers (6001). */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * Static, so it outlives a test. Each paying test assigns it before tapping pay, so that
         * no value from an earlier test decides the answer.
         */
        static String status;
        @RealObject
        PayTask real;

        /**
         * When no status is set, the reflector's Direct call runs PayTask's own pay. Otherwise the
         * test builds the answer text, e.g. status "9000" gives
         * "resultStatus={9000};memo={};result={}".
         */
        @Implementation
        protected String pay(String orderInfo, boolean isShowPayLoading) {
            return status == null ? reflector(Direct.class, real).pay(orderInfo, isShowPayLoading)
                    : "resultStatus={" + status + "};memo={};result={}";
        }

        @ForType(PayTask.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            String pay(String orderInfo, boolean isShowPayLoading);
        }
    }

    @Test
    public void unpaidOrderRecordsNothingAndAPaidStudentIsNotAskedAgain() throws Exception {
        // Null lets PayTask's own pay answer, and the test then expects the pay_failed toast.
        ShadowPayTask.status = null;
        AVObject coachRow = coachRow(0, 0);
        CoachInfoActivity screen = open(coachRow, student(null));
        tapMenu(screen, R.string.coach_info_menu_confirm_pay);
        assertEquals(screen.getString(R.string.pay_failed), waitForToast());
        // None of the three stores moves on an unpaid order: no Transaction row, myCoachId still
        // null and the coach's student count still 0.
        assertTrue(find("Transaction", "coachId", "coach-1").isEmpty());
        assertNull(find("Student", "studentId", "stu-1").get(0).getString("myCoachId"));
        assertEquals(0, find("Coach", "coachId", "coach-1").get(0).getInt("currentStudentAmount"));

        // Clearing the toasts means the toast read next can only come from the second screen. That
        // student already has coach-2, and the refusal is read straight after tapMenu's idle with
        // no waiting.
        ShadowToast.reset();
        CoachInfoActivity other = open(coachRow, student("coach-2"));
        tapMenu(other, R.string.coach_info_menu_confirm_pay);
        assertEquals(screen.getString(R.string.coach_has_paied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderIsRecordedAndTheScreenRefreshed() throws Exception {
        ShadowPayTask.status = "9000";
        // The phone number is checked before paying, so that its later appearance proves the
        // refresh.
        CoachInfoActivity screen = open(coachRow(0, 0), student(null));
        TextView phone = (TextView) screen.findViewById(R.id.telephone);
        assertFalse(phone.getText().toString().contains("13900000001"));
        tapMenu(screen, R.string.coach_info_menu_confirm_pay);
        assertEquals(screen.getString(R.string.pay_success), waitForToast());

        AVObject transaction = find("Transaction", "studentId", "stu-1").get(0);
        assertEquals("coach-1", transaction.getString("coachId"));
        // The paid price is the coach's actualPrice, 2850. It is split into five equal stages of
        // 2850 / 5 = 570, with stage 1 current.
        assertEquals(2850, transaction.getDouble("paidPrice"), 0.001);
        AVObject status = find("PaymentStatus", "transactionId", transaction.getObjectId()).get(0);
        for (String stage : new String[]{"One", "Two", "Three", "Four", "Five"}) {
            assertEquals(570, status.getDouble("stage" + stage + "Amount"), 0.001);
        }
        assertEquals(1, status.getInt("currentStage"));
        AVObject transfer = find("Transfer", "transactionId", transaction.getObjectId()).get(0);
        assertEquals("coach-1", transfer.getString("coachId"));
        assertEquals("stu-1", transfer.getString("studentId"));
        // The first Transfer row is recorded at stage 0 for amount 0, addressed to the coach's
        // alipayAccount.
        assertEquals(0, transfer.getInt("stage"));
        assertEquals(0, transfer.getInt("amount"));
        assertEquals("coach@pay.example", transfer.getString("payeeAccount"));
        assertEquals("coach-1", find("Student", "studentId", "stu-1").get(0).getString("myCoachId"));
        assertEquals(1, find("Coach", "coachId", "coach-1").get(0).getInt("currentStudentAmount"));

        // After payment the in-memory current student is updated as well, not only the stored row.
        assertEquals("coach-1", MyApplication.getInstance().getCurStudent().getMyCoachId());
        assertTrue(((TextView) screen.findViewById(R.id.current_student_num)).getText().toString().endsWith("\n1"));
        assertTrue(phone.getText().toString().contains("13900000001"));
        // menuItem() returns null once the confirm-pay item is no longer among the menu's views.
        assertNull(menuItem(screen, R.string.coach_info_menu_confirm_pay));
        tapMenu(screen, R.string.coach_info_menu_score);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.review_score));
    }

    @Test
    public void confirmingOrderAndUnrecordedPaymentAreReported() throws Exception {
        AVObject coachRow = coachRow(0, 0);
        CoachInfoActivity screen = open(coachRow, student(null));
        // Set after open(), which works because the status is read only when pay() runs.
        ShadowPayTask.status = "8000";
        tapMenu(screen, R.string.coach_info_menu_confirm_pay);
        assertEquals(screen.getString(R.string.pay_confirm), waitForToast());
        assertTrue(find("Transaction", "coachId", "coach-1").isEmpty());

        // The coach's row is gone from the store by the time the payment is recorded: its save fails.
        AVObject.createWithoutData("Coach", coachRow.getObjectId()).delete();
        // A paying answer now reaches the recording step. The coach's save fails there, the
        // failure toast shows, and the confirm-pay item stays offered.
        ShadowPayTask.status = "9000";
        ShadowToast.reset();
        tapMenu(screen, R.string.coach_info_menu_confirm_pay);
        assertEquals(screen.getString(R.string.coach_update_pay_failed), waitForToast());
        assertNotNull(menuItem(screen, R.string.coach_info_menu_confirm_pay));
    }

    @Test
    public void reviewOfOwnCoachIsSavedAndShown() throws Exception {
        CoachInfoActivity screen = open(coachRow(0, 0), student("coach-1"));
        Dialog dialog = openReview(screen);
        review(dialog, 4, "耐心细致");
        // A valid review closes its dialog right away. The idle after it lets the stored saves and
        // their callbacks finish before the rows are read.
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper();

        AVObject saved = find("Review", "coachId", "coach-1").get(0);
        assertEquals("stu-1", saved.getString("studentId"));
        assertEquals(4, saved.getDouble("rating"), 0.001);
        assertEquals("耐心细致", saved.getString("comment"));
        // A coach with no reviews who receives one 4-star rating averages exactly 4.
        assertEquals(4, find("Coach", "coachId", "coach-1").get(0).getDouble("averageRating"), 0.001);
        assertEquals(screen.getString(R.string.coach_review_success), ShadowToast.getTextOfLatestToast());
        assertEquals(4, shownScore(screen), 0.001);
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.evaluate_info_layout);
        assertEquals(1, list.getChildCount());
        assertEquals("耐心细致", ((TextView) list.getChildAt(0).findViewById(R.id.evaluate_info)).getText().toString());
    }

    @Test
    public void reviewWithoutStarsOrTextOrTooLongStaysOpen() throws Exception {
        CoachInfoActivity screen = open(coachRow(0, 0), student("coach-1"));
        Dialog dialog = openReview(screen);
        // Confirming before any star is touched is refused with a toast, and the dialog stays
        // open.
        dialog.findViewById(R.id.review_confirm).performClick();
        assertEquals(screen.getString(R.string.coach_comment_no_socre), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        review(dialog, 3, "");
        assertEquals(screen.getString(R.string.coach_review_please_input), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // 101 characters is refused as too long. Nothing from the three attempts reaches the
        // Review store.
        char[] tooLong = new char[101];
        Arrays.fill(tooLong, '好');
        review(dialog, 3, new String(tooLong));
        assertEquals(screen.getString(R.string.coach_review_input_max), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper();
        assertTrue(find("Review", "coachId", "coach-1").isEmpty());
    }

    @Test
    public void reviewsJoinTheCoachsAverage() throws Exception {
        // The coach starts at 4.0 over 1 review. Adding 2 and 5 gives (4 × 1 + 2 + 5) / 3 = 11/3 ≈
        // 3.667 over 3 reviews, both stored and shown.
        CoachInfoActivity screen = open(coachRow(4, 1), student("coach-1"));
        review(openReview(screen), 2, "一般");
        ShadowLooper.idleMainLooper();
        review(openReview(screen), 5, "很好");
        ShadowLooper.idleMainLooper();

        AVObject coach = find("Coach", "coachId", "coach-1").get(0);
        assertEquals(11f / 3, coach.getDouble("averageRating"), 0.001);
        assertEquals(3, coach.getInt("totalReviewAmount"));
        assertEquals(11f / 3, shownScore(screen), 0.001);
        assertEquals(2, find("Review", "coachId", "coach-1").size());
    }

    /**
     * The TrainingField row is saved first because the Coach row refers to it by its objectId. The
     * coach starts with no students, and its rating and review count come from the arguments.
     */
    private AVObject coachRow(float averageRating, int reviews) throws AVException {
        AVObject field = row("TrainingField", "name", "南湖训练场", "city", "武汉市", "district", "洪山区",
                "address", "珞喻路1号");
        return row("Coach", "coachId", "coach-1", "phoneNumber", "13900000001", "fullName", "王教练",
                "course", "科目二", "actualPrice", 2850.0, "trainingFieldId", field.getObjectId(),
                "images", new ArrayList<String>(), "alipayAccount", "coach@pay.example",
                "averageRating", averageRating, "totalReviewAmount", reviews, "currentStudentAmount", 0);
    }

    /** The signed-in student, as LoginActivity sets it from the student's row. */
    private Student student(String myCoachId) throws AVException {
        // An existing stu-1 row is reused and overwritten, so calling this twice in a test updates
        // one row. The find(...).get(0) checks rely on there being a single row.
        List<AVObject> rows = find("Student", "studentId", "stu-1");
        AVObject row = rows.isEmpty() ? new AVObject("Student") : rows.get(0);
        row.put("studentId", "stu-1");
        row.put("fullName", "李同学");
        row.put("isFinished", 0);
        row.put("myCoachId", myCoachId);
        row.save();
        return new Student(row);
    }

    /** Opens the coach's page as StartApi.startCoachInfo does, for the given signed-in student. */
    private CoachInfoActivity open(AVObject coachRow, Student student) {
        // The user type and current student are set before the activity is built, so the screen is
        // created with them in place.
        MyApplication.getInstance().setUserType(MyApplication.USER_TYPE_STUDENT);
        MyApplication.getInstance().setCurStudent(student);
        Intent intent = new Intent(MyApplication.getInstance(), CoachInfoActivity.class);
        intent.putExtra("coach", new Coach(coachRow));
        CoachInfoActivity screen = Robolectric.buildActivity(CoachInfoActivity.class, intent).setup().get();
        // Lets main-looper work posted while the screen is set up run before the test reads it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The menu item with the given text, shown or not. */
    private TextView menuItem(CoachInfoActivity screen, int text) {
        // A breadth-first walk, with the list acting as a queue that grows while it is read. The
        // first TextView whose text equals the string wins.
        List<View> views = new ArrayList<View>();
        views.add(screen.findViewById(R.id.coach_info_menu));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(screen.getString(text))) {
                return (TextView) view;
            }
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        return null;
    }

    /** Opens the floating menu and taps the item with the given text. */
    private void tapMenu(CoachInfoActivity screen, int text) {
        // The menu child tagged 1000 is clicked to open the menu. Each click is followed by an
        // idle so the menu's response is delivered.
        screen.findViewById(R.id.coach_info_menu).findViewWithTag(1000).performClick();
        ShadowLooper.idleMainLooper();
        menuItem(screen, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Dialog openReview(CoachInfoActivity screen) {
        tapMenu(screen, R.string.coach_info_menu_score);
        // Relies on the score item opening a dialog, which becomes ShadowDialog's latest.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the given star (1-5), types the text and confirms. */
    private void review(Dialog dialog, int stars, String text) {
        ClickScoreView score = (ClickScoreView) dialog.findViewById(R.id.review_score);
        // Touches the middle of the chosen star's slot, taking each slot as 5/4 of the view's
        // height wide. For example, 4 stars on a 40-pixel-high view gives x = 3.5 × 50 = 175, the
        // middle of the fourth 50-pixel slot.
        float x = (stars - 0.5f) * score.getHeight() * 5 / 4;
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at half the view's height.
        score.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, score.getHeight() / 2f, 0));
        ((EditText) dialog.findViewById(R.id.review_edit_view)).setText(text);
        dialog.findViewById(R.id.review_confirm).performClick();
    }

    private float shownScore(CoachInfoActivity screen) throws Exception {
        // The shown rating sits in ScoreView's private score field and is read by reflection.
        Field score = ScoreView.class.getDeclaredField("score");
        score.setAccessible(true);
        return score.getFloat(screen.findViewById(R.id.coach_scroe));
    }

    /** Pay answers from its own thread: deliver the main looper until a toast shows (5 s at most). */
    private String waitForToast() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Gives up after 5000 ms of wall time. It then returns whatever toast there is, which may
        // be null.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return ShadowToast.getTextOfLatestToast();
    }

}
