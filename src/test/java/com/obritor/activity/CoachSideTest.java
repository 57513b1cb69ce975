/*
 * Drives the coach's screens through Robolectric against the store that Launch.row and Launch.find
 * use: the practice-time list, adding a practice slot, the student list with its student page, the
 * coach's own page, and the side menu with logout. Each test signs a coach in through signIn(),
 * which sets the application's user type, current coach and phone, then seeds Coach, Student,
 * Schedule or payment rows before building the screen. Add-time tests pin the clock with now() and
 * fill the form through pick(), which opens a field's wheel dialog and turns its WheelViews by
 * their shown texts. Most checks compare the ordered texts that texts() collects from a view tree
 * against a literal list, so both view order and visibility matter.
 */
package com.obritor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.avos.avoscloud.*;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obritor.Launch;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Coach;
import com.obritor.data.Schedule;
import com.obritor.data.Student;
import com.obritor.dialog.AddTimeDialog;
import com.obritor.wheel.widget.WheelView;
import com.obritor.wheel.widget.adapters.WheelViewAdapter;
import com.obritor.widget.refreshlist.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obritor.Launch.row;

/**
 * The coach's side. AddTimeActivity is instrumented so that its System.currentTimeMillis() reads
 * Robolectric's clock, which the add-time tests set to a fixed day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obritor.activity.AddTimeActivity")
public class CoachSideTest {
    /**
     * An android.resource URI of a drawable packaged with the app, used as every seeded avatar.
     * Image loads therefore resolve to a local resource.
     */
    private static final String AVATAR = "android.resource://com.obritor/drawable/splash_4";
    /**
     * The toast expected when a new slot overlaps one of the same coach's existing slots.
     */
    private static final String CONFLICT = "该时段与已有的练车时间冲突，请重新选择";

    @Test
    public void practiceTimesListOpenStudentAddTimeAndReload() throws Exception {
        // Four slots are seeded: tomorrow 9–11 with one reserved student, tomorrow 14–16,
        // yesterday 6–7, and another coach's 12–13 tomorrow. Only the first two belong on this
        // screen.
        signIn("pt");
        student("pt", "pt-s1", "张三", 0);
        slot("pt", 1, 9, 11, "科目二", "pt-s1");
        slot("pt", 1, 14, 16, "科目三");
        slot("pt", -1, 6, 7, "科目二");
        slot("other", 1, 12, 13, "科目二");
        ActivityController<PracticeTimeActivity> run = Robolectric.buildActivity(PracticeTimeActivity.class).setup();
        PracticeTimeActivity screen = run.get();
        ShadowLooper.idleMainLooper();
        // The course tabs are "全部课程" followed by each course among the coach's slots.
        shows("[全部课程, 科目二, 科目三]", screen.findViewById(R.id.reservation_course_category));
        ViewGroup page = shownPage(screen.findViewById(R.id.reservation_content));
        List<String> shown = texts(page);
        assertTrue(shown.contains("9:00 到 11:00") && shown.contains("14:00 到 16:00") && shown.contains("已约1人"));
        assertFalse(shown.contains("12:00 到 13:00") || shown.contains("6:00 到 7:00"));

        page.findViewById(0).performClick(); // the first avatar
        ShadowLooper.idleMainLooper();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyPageActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra("isStudentInfo", false));
        assertEquals("张三", ((Student) info.getSerializableExtra("student")).getFullName());

        // The add button starts AddTimeActivity with the coach's id as its extra.
        find(screen.getWindow().getDecorView(), "添加练车时间").performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddTimeActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("pt", add.getStringExtra("coachId"));

        // The new slot is stored first. The screen shows it only after the ADD_TIME_ACTION
        // broadcast makes it reload.
        slot("pt", 2, 8, 10, "科目二");
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent(AddTimeActivity.ADD_TIME_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(texts(shownPage(screen.findViewById(R.id.reservation_content))).contains("8:00 到 10:00"));
        run.destroy(); // unregisters from the process-wide LocalBroadcastManager
    }

    @Test
    public void addSlotSummarySaveAndBroadcast() throws Exception {
        // The instrumented AddTimeActivity reads this fixed 10:00 as the current time.
        now(2026, 6, 15, 10, 0);
        final List<String> heard = new ArrayList<>();
        AddTimeActivity screen = open("c1");
        // Registered on the same process-wide LocalBroadcastManager, under the literal action, to
        // record what the commit sends.
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("add_time_action"));
        pick(screen, R.id.select_date, "2026", "6", "20");
        pick(screen, R.id.select_start_time, "9", "00");
        pick(screen, R.id.select_end_time, "11", "30");
        pick(screen, R.id.select_course, "科目三");
        screen.findViewById(R.id.done).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        // The summary dialog joins the chosen date, start to end time and course before anything
        // is saved.
        shows("[您要添加的练车时间：\n2026年6月20日  9:00 到 11:30\n科目三]", summary.findViewById(R.id.add_time_selected));
        summary.findViewById(R.id.add_time_commit).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[add_time_action]", heard.toString());
        List<AVObject> saved = Launch.find("Schedule", "coachId", "c1");
        Schedule slot = new Schedule(saved.get(0));
        // Count, formatted date, time and course are joined into one string so that a single
        // assert covers all four.
        assertEquals("1 2026年6月20日 9:00 到 11:30 科目三", saved.size() + " " + slot.getDate(screen) + " " + slot.time + " " + slot.course);
    }

    @Test
    public void dateColumnsThisMonthAndNextOrInDecemberTwoYears() throws Exception {
        // On the 27th of a 28-day February the year column holds one year, the months are this
        // month and the next, and the days run only from today to the month's end.
        now(2026, 2, 27, 9, 0);
        List<WheelView> wheels = wheels(open("c1"), R.id.select_date);
        assertEquals("[[2026], [2, 3], [27, 28]]", columns(wheels));
        // Picking the next month offers its whole month: 31 days for March. Picking this month
        // again narrows the days back to 27 and 28.
        wheels.get(1).setCurrentItem(1);
        assertEquals(31, column(wheels.get(2)).size());
        wheels.get(1).setCurrentItem(0);
        assertEquals("[[2026], [2, 3], [27, 28]]", columns(wheels));

        // In December the next month falls in the next year, so two years are offered. Choosing
        // the next year leaves only month 1, with all 31 days.
        now(2026, 12, 30, 9, 0);
        wheels = wheels(open("c1"), R.id.select_date);
        assertEquals("[[2026, 2027], [12], [30, 31]]", columns(wheels));
        wheels.get(0).setCurrentItem(1);
        assertEquals("[1]", column(wheels.get(1)).toString());
        assertEquals(31, column(wheels.get(2)).size());
        wheels.get(0).setCurrentItem(0);
        assertEquals("[[2026, 2027], [12], [30, 31]]", columns(wheels));
    }

    @Test
    public void addTimeRefusals() throws Exception {
        now(2026, 6, 15, 10, 0);
        AddTimeActivity screen = open("c1");
        // The form is checked in this order: date, start, end, course, then the start against now.
        // Each press of "next" shows only the first missing item.
        next(screen, "请选择日期");
        pick(screen, R.id.select_date, "2026", "6", "15");
        next(screen, "请选择开始时间");
        // With the clock at 10:00, a 9:59 start on today is refused, while 10:00 itself passes and
        // the summary appears.
        pick(screen, R.id.select_start_time, "9", "59");
        next(screen, "请选择结束时间");
        pick(screen, R.id.select_end_time, "11", "00");
        next(screen, "请选择科目");
        pick(screen, R.id.select_course, "科目二");
        next(screen, "开始时间小于当前时间");
        pick(screen, R.id.select_start_time, "10", "00");
        screen.findViewById(R.id.done).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddTimeDialog);
        // Closes the summary without committing, so nothing is saved and the form keeps its
        // choices.
        ShadowDialog.getLatestDialog().dismiss();

        pick(screen, R.id.select_date, "2026", "6", "20");
        pick(screen, R.id.select_start_time, "12", "00");
        // A 12:00 start with the 11:00 end already chosen is refused as ending before it starts.
        next(screen, "结束时间小于开始时间");
        pick(screen, R.id.select_start_time, "10", "01");
        // 10:01 to 11:00 is 59 minutes, which is under an hour. 11:00 to 11:00 gets the same
        // refusal, not the end-before-start one.
        next(screen, "练车时长不能少于1小时");
        pick(screen, R.id.select_start_time, "11", "00");
        next(screen, "练车时长不能少于1小时");
    }

    @Test
    public void addTimeOverlaps() throws Exception {
        now(2026, 6, 15, 8, 0);
        row("Schedule", "coachId", "c1", "startDateTime", at(2026, 6, 20, 10, 0), "endDateTime", at(2026, 6, 20, 12, 0));
        row("Schedule", "coachId", "c2", "startDateTime", at(2026, 6, 20, 13, 0), "endDateTime", at(2026, 6, 20, 14, 0));
        AddTimeActivity screen = open("c1");
        pick(screen, R.id.select_date, "2026", "6", "20");
        pick(screen, R.id.select_course, "科目二");
        // commit() keeps the date and course picked above and changes only whole-hour start and
        // end times.
        commit(screen, "11", "13", CONFLICT); // starts inside 10-12
        commit(screen, "9", "11", CONFLICT); // ends inside
        commit(screen, "9", "13", CONFLICT); // holds it
        commit(screen, "13", "14", "添加成功"); // another coach's slot doesn't count
        // Slots that only share an end point do not conflict. 12–13 touches both 10–12 and the
        // 13–14 added just before.
        commit(screen, "12", "13", "添加成功"); // back to back with 10-12 and the 13-14 just added
        pick(screen, R.id.select_date, "2026", "6", "21");
        commit(screen, "10", "12", "添加成功");
        // Four c1 slots result: the seeded 10–12 and the added 13–14, 12–13 and next-day 10–12.
        assertEquals(4, Launch.find("Schedule", "coachId", "c1").size());
    }

    @Test
    public void myStudentsSplitAndStudentInfo() throws Exception {
        // Two students are in study and one has finished under coach sl. A fourth belongs to
        // another coach and must not be counted.
        signIn("sl");
        student("sl", "sl-a", "王一", 0);
        student("sl", "sl-b", "王二", 0);
        student("sl", "sl-c", "李三", 1);
        student("other", "sl-d", "赵四", 0);
        // Only sl-a has a Transaction, so only sl-a's row shows a price, ￥3000.0. sl-b's row shows
        // a name and phone alone.
        String tx = row("Transaction", "studentId", "sl-a", "coachId", "sl", "paidPrice", 3000).getObjectId();
        row("Transfer", "transactionId", tx, "coachId", "sl", "studentId", "sl-a", "stage", 0, "amount", 0);
        // Five stages of 600 with currentStage 3. The student page then shows stages 1 and 2 as
        // paid and stages 3 to 5 as unpaid.
        row("PaymentStatus", "transactionId", tx, "stageOneAmount", 600, "stageTwoAmount", 600, "stageThreeAmount", 600,
                "stageFourAmount", 600, "stageFiveAmount", 600, "currentStage", 3);
        StudentListActivity list = Robolectric.buildActivity(StudentListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shows("[在学学员(2), 已毕业学员(1)]", list.findViewById(R.id.student_category));
        ViewGroup page = shownPage(list.findViewById(R.id.list_content));
        shows("[王一, 13800000001, ￥3000.0, 王二, 13800000001]", page);

        ((View) find(page, "王一").getParent().getParent()).performClick();
        // A timeout of 0 still makes one pass of follow()'s loop, which takes the activity the tap
        // just started.
        MyPageActivity info = (MyPageActivity) Launch.follow(list, 0);
        ShadowLooper.idleMainLooper();
        ViewGroup stages = (ViewGroup) info.findViewById(R.id.id_pay_list_content);
        shows("[1, 600.0元, 已付款, 2, 600.0元, 已付款, 3, 600.0元, 未付款, 4, 600.0元, 未付款, 5, 600.0元, 未付款]", stages);
        for (int i = 0; i < stages.getChildCount(); i++) {
            // On the coach's view of a student, no stage's pay button is clickable.
            assertFalse(stages.getChildAt(i).findViewById(R.id.id_pay_item_pay_btn).isClickable());
        }
        info.findViewById(R.id.student_info_phone).performClick();
        // The phone tap opens a dialog. Tapping the number in it dials it as a tel: URI.
        find(dialog(), "13800000001").performClick();
        assertEquals("tel:13800000001", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.student_info_toolbar_menu).performClick();
        View menu = dialog();
        shows("[联系客服, 查看说明, 退出登录]", menu);
        find(menu, "联系客服").performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(info).getNextStartedActivity().getAction());

        search(list).setText("王二"); // 王一's row is reused for 王二, who paid nothing
        ShadowLooper.idleMainLooper();
        shows("[王二, 13800000001]", shownPage(list.findViewById(R.id.list_content)));
    }

    @Test
    public void myStudentsLoadMoreRefreshSearch() throws Exception {
        signIn("sm");
        // 21 students in study, sm-10 to sm-30, and one finished. Only sm-10's objectId is kept,
        // for marking it finished later.
        String first = student("sm", "sm-10", "学员10", 0);
        for (int i = 11; i < 31; i++) {
            student("sm", "sm-" + i, "学员" + i, 0);
        }
        student("sm", "sm-w", "王五", 1);
        StudentListActivity list = Robolectric.buildActivity(StudentListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View pager = list.findViewById(R.id.list_content);
        View tabs = list.findViewById(R.id.student_category);
        // The first page holds 20 in-study students and the finished tab starts at 0.
        shows("[在学学员(20), 已毕业学员(0)]", tabs);

        XListView page = (XListView) shownPage(pager);
        // Selecting the second-to-last row, then letting the clock run 100 ms, triggers the next
        // page's load.
        page.setSelection(page.getCount() - 2); // scrolled to the last row
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        shows("[在学学员(21), 已毕业学员(1)]", tabs); // the next page, no repeats

        // Marking sm-10 finished in the store leaves the list unchanged until a refresh.
        AVObject done = AVObject.createWithoutData("Student", first);
        done.put("isFinished", 1);
        done.save();
        page = (XListView) shownPage(pager);
        page.setSelection(0);
        ShadowLooper.idleMainLooper();
        // A drag from y 20 down to 620 in 150-pixel steps from the list's top is a
        // pull-to-refresh.
        int[] pull = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < pull.length; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, pull[i], 100, 20 + 150 * i, 0));
        }
        ShadowLooper.idleMainLooper();
        // reloaded from the first page; the short finished page then reaches its end and loads the rest
        shows("[在学学员(20), 已毕业学员(2)]", tabs);

        TextView box = search(list);
        // "学员1" matches 学员11 to 学员19 in study (9) and the now-finished 学员10 (1). 王五 does not
        // match.
        box.setText("学员1");
        ShadowLooper.idleMainLooper();
        shows("[在学学员(9), 已毕业学员(1)]", tabs);
        assertEquals("[学员11, 13800000001]", texts(shownPage(pager)).subList(0, 2).toString());
        box.setText("学员"); // typed fast: both searches answer after the last key
        box.setText("学员1");
        ShadowLooper.idleMainLooper();
        shows("[在学学员(9), 已毕业学员(1)]", tabs);
    }

    @Test
    public void coachPage() throws Exception {
        signIn("cp");
        CoachMyPageActivity page = Robolectric.buildActivity(CoachMyPageActivity.class).setup().get();
        // The first two texts beside the name view are the signed-in coach's name and phone.
        assertEquals("[李教练, 13900000009]", texts(page.findViewById(R.id.coach_my_page_name).getParent()).subList(0, 2).toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.coach_my_page_qr)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        // The QR bitmap's pixels are decoded with ZXing and must hold the coach id.
        BinaryBitmap scan = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("cp", new QRCodeReader().decode(scan).getText());
        ImageView photo = (ImageView) page.findViewById(R.id.coach_my_page_photo);
        // Waits at most 100 rounds, roughly 2 s of sleeping plus clock advances, for the photo to
        // load.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Thread.sleep(20); // Picasso loads on its own threads, batching on the clock
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(photo.getDrawable() != null);
    }

    @Test
    public void sideMenuAndLogout() throws Exception {
        signIn("sd");
        ActivityController<PracticeTimeActivity> run = Robolectric.buildActivity(PracticeTimeActivity.class).setup();
        PracticeTimeActivity screen = run.get();
        ((DrawerLayout) screen.findViewById(R.id.id_base_drawer)).openDrawer(Gravity.START, false);
        ShadowLooper.idleMainLooper();
        ListView menu = (ListView) screen.findViewById(R.id.id_side_menu_listView);
        shows("[练车时间, 我的学员, 个人中心, 退出登录]", menu);
        Class<?>[] opened = {PracticeTimeActivity.class, StudentListActivity.class, CoachMyPageActivity.class};
        // The first three menu items each start their own screen, including the one already open.
        for (int i = 0; i < 3; i++) {
            menu.getChildAt(i).performClick();
            assertEquals(opened[i].getName(), started(screen));
        }
        menu.getChildAt(3).performClick();
        // Logout asks for confirmation. Confirming starts LoginActivity and clears the current
        // coach.
        find(dialog(), "退出").performClick();
        assertEquals(LoginActivity.class.getName(), started(screen));
        assertEquals(null, MyApplication.getInstance().getCurCoach());
        run.destroy();
        // The application's private mList is read by reflection to check that the destroyed screen
        // is gone from it.
        Field kept = MyApplication.class.getDeclaredField("mList");
        kept.setAccessible(true);
        assertFalse(((List<?>) kept.get(MyApplication.getInstance())).contains(screen)); // a closed screen is let go

        // No current coach, as after the process was restored: the screen opens and stays empty.
        run = Robolectric.buildActivity(PracticeTimeActivity.class).setup();
        // A reload broadcast with no current coach must not fail either.
        LocalBroadcastManager.getInstance(run.get()).sendBroadcast(new Intent(AddTimeActivity.ADD_TIME_ACTION));
        ShadowLooper.idleMainLooper();
        run.destroy();
    }

    private static void signIn(String coachId) throws Exception {
        // Screens read the user type, current coach and phone from MyApplication, so all three are
        // set before any screen is built.
        MyApplication.getInstance().setUserType(MyApplication.USER_TYPE_COACH);
        MyApplication.getInstance().setCurCoach(new Coach(row("Coach", "coachId", coachId, "fullName", "李教练",
                "phoneNumber", "13900000009", "actualPrice", 3000, "avatarURL", AVATAR)));
        MyApplication.getInstance().setCurPhone("13900000009");
    }


    private static String student(String coachId, String id, String name, int finished) throws Exception {
        return row("Student", "studentId", id, "fullName", name, "phoneNumber", "13800000001", "isFinished", finished,
                "myCoachId", coachId, "avatarURL", AVATAR).getObjectId();
    }

    /**
     * The day is counted from today as Calendar reports it, and only the hour and minute are set.
     * A slot with no student ids stores an empty reservedStudents list.
     */
    private static void slot(String coachId, int inDays, int from, int to, String course, String... students) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, inDays);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, from);
        Date start = c.getTime();
        c.set(Calendar.HOUR_OF_DAY, to);
        row("Schedule", "coachId", coachId, "course", course, "startDateTime", start, "endDateTime", c.getTime(),
                "reservedStudents", Arrays.asList(students));
    }


    private static void now(int y, int m, int d, int h, int min) {
        // Moves Robolectric's clock to a fixed moment, which the instrumented AddTimeActivity
        // reads as now.
        SystemClock.setCurrentTimeMillis(at(y, m, d, h, min).getTime());
    }

    private static Date at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so that overlap boundaries fall exactly on
        // the hour. Months are 1-based here, hence m - 1.
        c.clear();
        c.set(y, m - 1, d, h, min);
        return c.getTime();
    }

    private static AddTimeActivity open(String coachId) {
        return Robolectric.buildActivity(AddTimeActivity.class, new Intent().putExtra("coachId", coachId)).setup().get();
    }

    /** "next" refuses with the toast, showing no summary. */
    private static void next(AddTimeActivity screen, String toast) {
        screen.findViewById(R.id.done).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Ensures the refusal came without the summary dialog opening.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AddTimeDialog);
    }

    /** Whole hours from and to, "next", commit; expects the toast. */
    private static void commit(AddTimeActivity screen, String from, String to, String toast) throws Exception {
        pick(screen, R.id.select_start_time, from, "00");
        pick(screen, R.id.select_end_time, to, "00");
        screen.findViewById(R.id.done).performClick();
        // Commits the summary whether or not a conflict will refuse it. The toast afterwards tells
        // which happened.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_time_commit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the field, turns its wheels to the values and confirms. */
    private static void pick(AddTimeActivity screen, int field, String... values) throws Exception {
        List<WheelView> wheels = wheels(screen, field);
        for (int i = 0; i < values.length; i++) {
            // Each value is looked up by its shown text in its own column, in column order. A
            // value that is not offered fails the test instead of picking a wrong row.
            int index = column(wheels.get(i)).indexOf(values[i]);
            assertTrue(values[i] + " not offered", index >= 0);
            wheels.get(i).setCurrentItem(index);
        }
        find(dialog(), "确定").performClick();
    }

    private static List<WheelView> wheels(AddTimeActivity screen, int field) {
        // Clicking the field opens its picker dialog, and the wheels are collected from that
        // dialog.
        screen.findViewById(field).performClick();
        return wheels(dialog(), new ArrayList<WheelView>());
    }

    /**
     * A depth-first walk in child order, so the list runs in the wheels' on-screen order, e.g.
     * year, month, day.
     */
    private static List<WheelView> wheels(View v, List<WheelView> out) {
        if (v instanceof WheelView) {
            out.add((WheelView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            wheels(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static List<String> column(WheelView wheel) throws Exception {
        // The wheel's adapter is private, so it is read by reflection and each item view is built
        // to read its text.
        Field field = WheelView.class.getDeclaredField("viewAdapter");
        field.setAccessible(true);
        WheelViewAdapter adapter = (WheelViewAdapter) field.get(wheel);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            out.add(((TextView) adapter.getItem(i, null, null)).getText().toString());
        }
        return out;
    }

    private static String columns(List<WheelView> wheels) throws Exception {
        List<List<String>> out = new ArrayList<>();
        for (WheelView w : wheels) {
            out.add(column(w));
        }
        return out.toString();
    }

    /** The view whose text ends with text. */
    private static View find(View root, String text) {
        // findViewsWithText matches text containing the string regardless of case. The endsWith
        // filter narrows that, and each match is assumed to be a TextView.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().endsWith(text)) {
                return v;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private static ViewGroup shownPage(View pager) {
        for (int i = 0; i < ((ViewPager) pager).getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll position is the one on screen.
            if (((ViewPager) pager).getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ViewGroup) ((ViewPager) pager).getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static TextView search(StudentListActivity list) {
        MenuItem search = ((Toolbar) list.findViewById(R.id.id_toolbar)).getMenu().findItem(R.id.ab_search);
        // Expanding the toolbar's search item creates its view. The appcompat text field inside it
        // is what the tests type into.
        search.expandActionView();
        ShadowLooper.idleMainLooper();
        return (TextView) search.getActionView().findViewById(android.support.v7.appcompat.R.id.search_src_text);
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String started(Activity from) {
        // Consumes the next started intent, so repeated calls see successive screens.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static void shows(String expected, Object view) {
        assertEquals(expected, texts(view).toString());
    }

    /** Texts shown in the tree, list headers and footers left out. */
    private static List<String> texts(Object v) {
        List<String> out = new ArrayList<>();
        if (v instanceof XListViewHeader || v instanceof XListViewFooter) {
            return out;
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        } else if (v instanceof TextView && ((View) v).isShown() && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }
}
