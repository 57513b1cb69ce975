/*
 * Robolectric tests for the slot booking screen (ReservationActivity), the coach's read-only slot
 * view (SeeReservationActivity) and the student's booked-slot list (MyReservationActivity), run
 * against rows seeded through Launch.row. Each test first creates Schedule rows dated relative to
 * today, then calls signIn to create coach c1, classmate s2 and student s1 and make s1 the current
 * student, and only then starts the screens. The helpers walk the laid-out view tree. They find
 * the shown ListView, read its day groups by date label, and pick a card by its start hour.
 * stored() reads a list field back from the store to check what a commit or cancel saved. The tall
 * 2000dp screen lets many groups be laid out at once, so the view walks can see them.
 */
package com.obritor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Coach;
import com.obritor.data.Student;
import com.obritor.dialog.ZoomImgDialog;
import com.obritor.my_reservation.MenuDialog;
import com.obritor.widget.stickylist.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obritor.Launch.row;

/** Reserving practice slots (ReservationActivity) and managing them (MyReservationActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
public class ReservationActivityTest {


    /**
     * Today shifted by `days`, with the hour set and the minutes zeroed; seconds and milliseconds
     * keep the current time. For example, day(2, 9) is the day after tomorrow at 9:00.
     */
    private static Calendar day(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    /**
     * Builds the day-group header text with no zero padding. Calendar.MONTH counts from zero,
     * hence the +1, so a date of 5 March gives "…年3月5日".
     */
    private static String label(int days) {
        Calendar c = day(days, 0);
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
    }

    /** A Schedule of coach c1 from hour to hour+1, days from today. */
    private static String slot(String course, int days, int hour, String... students) throws Exception {
        // Saves one Schedule row for coach c1 and returns only its objectId, which the tests use
        // for signIn's list and for stored(). The end time is the next hour of the same day.
        return row("Schedule", "coachId", "c1", "course", course, "startDateTime", day(days, hour).getTime(),
                "endDateTime", day(days, hour + 1).getTime(),
                "reservedStudents", new ArrayList<String>(Arrays.asList(students))).getObjectId();
    }

    /** Coach c1, classmate s2 and the signed-in student s1 holding the given slots. */
    private AVObject coach;

    /**
     * Seeds coach c1, classmate s2 and the signed-in student s1. s1 has c1 as its coach and holds
     * `mine` as myReservation, so any slot ids passed in must already exist. Sets the student user
     * type and current student before any screen starts, and returns s1's row so a test can read
     * its myReservation back by objectId.
     */
    private AVObject signIn(List<String> mine) throws Exception {
        coach = row("Coach", "coachId", "c1", "fullName", "王教练");
        row("Student", "studentId", "s2", "fullName", "同学", "isFinished", 0);
        AVObject me = row("Student", "studentId", "s1", "fullName", "我", "myCoachId", "c1", "isFinished", 0,
                "myReservation", mine);
        MyApplication.getInstance().setUserType(MyApplication.USER_TYPE_STUDENT);
        MyApplication.getInstance().setCurStudent(new Student(me));
        return me;
    }

    /**
     * Looks up one row by objectId and returns one list field. The callback only fills `found`
     * once the main looper runs, which is why the looper is idled before reading. A missing row
     * makes found.get(0) throw.
     */
    private static List<Object> stored(String type, String id, String key) {
        final List<AVObject> found = new ArrayList<AVObject>();
        new AVQuery<AVObject>(type).whereEqualTo("objectId", id).findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                found.addAll(list);
            }
        });
        ShadowLooper.idleMainLooper();
        return found.get(0).getList(key);
    }

    /** Runs the main looper, frames included, until it stays idle; fails on an endless chain. */
    private static void idle() {
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        // `quiet` counts idle checks over the whole loop and is not reset when a task runs, so the
        // loop ends at the fifth idle check. Each idle check moves the clock 20 ms so delayed
        // posts such as frames become due. `n` counts every pass, so more than 3000 passes fails
        // the test.
        for (int n = 0, quiet = 0; quiet < 5; n++) {
            if (n > 3000) throw new AssertionError("the main looper never idles");
            if (looper.isIdle()) {
                quiet++;
                ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            } else {
                looper.runOneTask();
            }
        }
    }

    /**
     * Touch mode is set before the activity is built, so its views start out in touch mode.
     * setup() runs the lifecycle up to visible, and idle() then lets the loads posted during
     * start-up finish before the test reads the screen.
     */
    private static Activity start(Class<? extends Activity> type, Intent intent) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    /** The shown list: the pager's current page, or the screen's only sticky list. */
    private static ListView list(Activity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.reservation_content);
        // Screens without the pager hold exactly one sticky list, and it is found by searching the
        // decor view depth first.
        if (pager == null) return find(a.getWindow().getDecorView(), StickyListHeadersListView.class).getListView();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager places each page at its position times its width, so the page whose left
            // edge equals currentItem × width is the current one. For example, item 1 on a
            // 400px-wide pager is at left 400.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return ((StickyListHeadersListView) pager.getChildAt(i)).getListView();
            }
        }
        throw new AssertionError("no page");
    }

    /**
     * Depth-first, pre-order search that may return `v` itself. Returns null when no view of that
     * type exists.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** The date headers of the shown groups (each group row is [header, its cards]). */
    private static List<String> headers(Activity a) {
        // Only rows of exactly LinearLayout count as day groups, and child 0 holds the date
        // header. Only children laid out on screen are visited, so scrolled-away groups are
        // missing from the result.
        List<String> out = new ArrayList<String>();
        ListView list = list(a);
        for (int r = 0; r < list.getChildCount(); r++) {
            if (list.getChildAt(r).getClass() == LinearLayout.class) out.add(text(((ViewGroup) list.getChildAt(r)).getChildAt(0)));
        }
        return out;
    }

    /** The shown cards of one day's group, and their times. */
    private static List<ViewGroup> cards(Activity a, int days) {
        List<ViewGroup> out = new ArrayList<ViewGroup>();
        ListView list = list(a);
        for (int r = 0; r < list.getChildCount(); r++) {
            View row = list.getChildAt(r);
            // The group is matched by its header text, and child 1 of the row holds that day's
            // cards. Cards that are not shown are skipped, so hidden card views do not count.
            if (row.getClass() == LinearLayout.class && text(((ViewGroup) row).getChildAt(0)).equals(label(days))) {
                ViewGroup cards = (ViewGroup) ((ViewGroup) row).getChildAt(1);
                for (int c = 0; c < cards.getChildCount(); c++) {
                    if (cards.getChildAt(c).isShown()) out.add((ViewGroup) cards.getChildAt(c));
                }
            }
        }
        return out;
    }

    private static List<String> times(Activity a, int days) {
        List<String> out = new ArrayList<String>();
        for (ViewGroup card : cards(a, days)) {
            View time = card.findViewById(R.id.reservation_time);
            // Booking cards carry reservation_time and booked-slot items carry
            // id_reservation_item_time. The fallback lets one helper serve both screens.
            out.add(text(time != null ? time : card.findViewById(R.id.id_reservation_item_time)));
        }
        return out;
    }

    /**
     * Matches on the prefix "hour:00", so 9 matches "9:00 到 10:00", and 14 does not match a "4:00"
     * card. cards() is called again and indexed by the same position, which relies on both walks
     * seeing the same order.
     */
    private static ViewGroup card(Activity a, int days, int hour) {
        List<String> times = times(a, days);
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i).startsWith(hour + ":00")) return cards(a, days).get(i);
        }
        throw new AssertionError("no card " + days + " " + hour);
    }

    private static View tab(Activity a, int i) {
        // Tab i is the i-th child of the first child of the course-category LinearLayout. The
        // tests treat index 0 as the all-courses tab.
        return ((ViewGroup) find(a.findViewById(R.id.reservation_course_category), LinearLayout.class).getChildAt(0)).getChildAt(i);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static boolean shows(View root, String s) {
        // A TextView with exactly this text decides the answer by its own visibility. Any other
        // view is searched through its children for a shown match.
        if (root instanceof TextView && text(root).equals(s)) return root.isShown();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), s)) return true;
        }
        return false;
    }

    /** The commit runs on its own thread and toasts from the UI thread. */
    private static void awaitToast(String expected) throws Exception {
        // Polls for up to 200 × 20 ms = 4 s. It sleeps in real time so the commit thread can
        // progress, then idles the main looper so the toast it posted is delivered. The assert
        // after the loop fails with the last toast seen.
        for (int i = 0; i < 200 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        idle();
    }

    private static void pullToRefresh(ListView list) {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp. The finger goes down at y=10, then moves in 50px steps
        // from 50 to 400 and lifts at 400, dragging the list down by 390px.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 50; y <= 400; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
        idle();
    }

    @Test
    public void reserveSlotsOfTheNextTwoWeeks() throws Exception {
        // A slot s1 already holds three days ahead at 9:00. Its id goes into myReservation, so the
        // screen treats it as already booked.
        String held = slot("科目二", 3, 9, "s1");
        AVObject me = signIn(new ArrayList<String>(Arrays.asList(held)));
        slot("科目三", 1, 9, "s2");
        String b = slot("科目二", 1, 14);
        String c = slot("科目二", 2, 9);
        String e = slot("科目二", 2, 16);
        String f = slot("科目二", 3, 16);
        slot("科目三", 2, 14, "s2", "s3", "s4", "s5", "s6");
        // One slot 20 days ahead and one from yesterday: the header check below expects only days
        // 1 to 3.
        slot("科目二", 20, 9);
        slot("科目二", -1, 9);
        // The coach's view is opened first and kept running, so the count on its card can be
        // checked before and after the student commits.
        Activity see = start(SeeReservationActivity.class, new Intent().putExtra("coach", new Coach(coach)));
        Activity a = start(ReservationActivity.class, new Intent().putExtra("coachId", "c1"));

        assertEquals(Arrays.asList("全部课程", "科目二", "科目三"), Arrays.asList(text(tab(a, 0)), text(tab(a, 1)), text(tab(a, 2))));
        assertEquals(Arrays.asList(label(1), label(2), label(3)), headers(a));
        // Each card counts the students in its reservedStudents list. The 9:00 slot on day 1 holds
        // s2 and the 14:00 slot on day 2 holds five students.
        assertEquals("已约1人", text(card(a, 1, 9).findViewById(R.id.reservation_has_reservated)));
        assertEquals("已约5人", text(card(a, 2, 14).findViewById(R.id.reservation_has_reservated)));
        // Clicking view 0 of a card that holds students opens the ZoomImgDialog listing them by
        // full name.
        card(a, 1, 9).findViewById(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ZoomImgDialog);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同学"));
        ShadowDialog.getLatestDialog().dismiss();

        // A slot already in myReservation refuses selection with a toast.
        card(a, 3, 9).findViewById(1).performClick();
        assertEquals("您已经预约了此时间段", ShadowToast.getTextOfLatestToast());
        card(a, 1, 14).findViewById(0).performClick();
        card(a, 2, 9).findViewById(0).performClick();
        TextView commit = (TextView) a.findViewById(R.id.reservation_commit);
        // The commit button shows how many slots are selected, here the free 14:00 slot on day 1
        // and the 9:00 slot on day 2.
        assertEquals("已选2个时段\n点击提交预约", text(commit));
        assertTrue(card(a, 1, 14).findViewById(R.id.reservation_selected_layout).isShown());
        assertEquals("已约0人", text(card(see, 1, 14).findViewById(R.id.reservation_has_reservated)));

        // This slot is saved after both screens loaded, so only a later reload can show it.
        slot("科目二", 1, 12); // added by the coach meanwhile
        commit.performClick();
        awaitToast("成功预约2个时段");
        assertEquals(Arrays.asList("s1"), stored("Schedule", b, "reservedStudents"));
        assertEquals(Arrays.asList("s1"), stored("Schedule", c, "reservedStudents"));
        // The commit appends to myReservation in selection order, after the slot held before.
        assertEquals(Arrays.asList(held, b, c), stored("Student", me.getObjectId(), "myReservation"));
        assertEquals("已约1人", text(card(a, 1, 14).findViewById(R.id.reservation_has_reservated)));
        // After the commit the coach's screen shows the new count too.
        assertEquals("已约1人", text(card(see, 1, 14).findViewById(R.id.reservation_has_reservated)));

        // After the commit the selection is empty, so picking one more free slot counts 1.
        card(a, 1, 9).findViewById(1).performClick();
        assertEquals("已选1个时段\n点击提交预约", text(commit));
        // The card that showed 14:00 now shows the coach's new 12:00 slot, and its band follows.
        card(a, 1, 12).findViewById(0).performClick();
        // The selected band shows date, time range and course on two lines.
        assertEquals(label(1) + "  12:00 到 13:00\n科目二", text(card(a, 1, 12).findViewById(R.id.reservation_selected_time)));
        assertEquals("已选2个时段\n点击提交预约", text(commit));
        tab(a, 1).performClick();
        idle();
        // Changing the course tab drops every selection.
        assertEquals("已选0个时段\n点击提交预约", text(commit));
        // Days 1 to 3 all have 科目二 slots, so this course tab still shows the same three groups.
        assertEquals(Arrays.asList(label(1), label(2), label(3)), headers(a));

        // One of two saves fails (the coach took that slot back): the other is still booked.
        card(a, 2, 16).findViewById(0).performClick();
        card(a, 3, 16).findViewById(0).performClick();
        // f is deleted from the store after it was selected, so saving it during the commit fails.
        AVObject.createWithoutData("Schedule", f).delete();
        commit.performClick();
        awaitToast("成功预约1个时段，其余预约失败，请重试");
        // Only e is added: the failed f leaves myReservation untouched.
        assertEquals(Arrays.asList(held, b, c, e), stored("Student", me.getObjectId(), "myReservation"));
    }

    @Test
    public void myReservationsCancelRemovesRowAndEmptiedDay() throws Exception {
        // a9 is shared with classmate s2 and b9 is s1's only slot on day 2; signIn gives s1 all
        // three.
        String a9 = slot("科目二", 1, 9, "s1", "s2");
        String a14 = slot("科目三", 1, 14, "s1");
        String b9 = slot("科目二", 2, 9, "s1");
        AVObject me = signIn(new ArrayList<String>(Arrays.asList(a9, a14, b9)));
        Activity a = start(MyReservationActivity.class, new Intent());
        assertEquals(Arrays.asList(label(1), label(2)), headers(a));
        assertEquals(Arrays.asList("9:00 到 10:00", "14:00 到 15:00"), times(a, 1));
        ViewGroup item = card(a, 1, 9);
        assertEquals("科目二", text(item.findViewById(R.id.id_reservation_item_type)));
        // The classmate count leaves out the signed-in student: a9 holds s1 and s2, so it shows 1.
        assertEquals("同车学员(1)", text(item.findViewById(R.id.id_reservation_student_count)));
        assertEquals("王教练教练", text(item.findViewById(R.id.id_reservation_coach_name)));
        item.findViewById(0).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同学"));
        ShadowDialog.getLatestDialog().dismiss();
        // Tapping the coach name opens CoachInfoActivity with the Coach as a serializable extra.
        item.findViewById(R.id.id_reservation_coach_name).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CoachInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王教练", ((Coach) next.getSerializableExtra("coach")).getFullName());

        // Cancelling b9 empties its student list, removes its id from myReservation and drops the
        // day-2 group, which has no slot left.
        cancel(card(a, 2, 9));
        assertEquals(Arrays.asList("s1", "s2"), stored("Schedule", a9, "reservedStudents"));
        assertEquals(new ArrayList<Object>(), stored("Schedule", b9, "reservedStudents"));
        assertEquals(Arrays.asList(a9, a14), stored("Student", me.getObjectId(), "myReservation"));
        assertEquals(Arrays.asList(label(1)), headers(a));
        // Cancelling a9 removes only s1 from it and keeps the day-1 group, which still holds
        // 14:00.
        cancel(card(a, 1, 9));
        assertEquals(Arrays.asList("s2"), stored("Schedule", a9, "reservedStudents"));
        assertEquals(Arrays.asList(a14), stored("Student", me.getObjectId(), "myReservation"));
        assertEquals(Arrays.asList(label(1)), headers(a));
        assertEquals(Arrays.asList("14:00 到 15:00"), times(a, 1));

        // A slot whose coach is gone from the store, shared with four classmates.
        String gone = row("Schedule", "coachId", "c9", "course", "科目二", "startDateTime", day(3, 9).getTime(),
                "endDateTime", day(3, 10).getTime(), "reservedStudents",
                new ArrayList<String>(Arrays.asList("s1", "s2", "s3", "s4", "s5"))).getObjectId();
        // The id goes only into the cached student's list, not the stored row. The refresh then
        // loads it, and the later cancel leaves the stored myReservation as it was.
        MyApplication.getInstance().getCurStudent().getMyReservation().add(gone);
        pullToRefresh(list(a));
        // Five students minus the signed-in one gives 4.
        assertEquals("同车学员(4)", text(card(a, 3, 9).findViewById(R.id.id_reservation_student_count)));
        card(a, 3, 9).findViewById(R.id.id_reservation_more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_my_reservation_dialog_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // With no Coach row for c9, the confirm text holds no coach name.
        assertTrue(shows(confirm.getWindow().getDecorView(), "确定要取消教练的这次练车预约吗？"));
        confirm.findViewById(R.id.id_reservation_btn_ok).performClick();
        idle();
        assertEquals(Arrays.asList(a14), stored("Student", me.getObjectId(), "myReservation"));
        assertEquals(Arrays.asList(label(1)), headers(a));
    }

    /** more -> MenuDialog's cancel -> the confirm dialog naming the coach -> ok. */
    private static void cancel(ViewGroup item) {
        item.findViewById(R.id.id_reservation_more_btn).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MenuDialog);
        menu.findViewById(R.id.id_my_reservation_dialog_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm.getWindow().getDecorView(), "确定要取消王教练教练的这次练车预约吗？"));
        confirm.findViewById(R.id.id_reservation_btn_ok).performClick();
        idle();
        assertTrue(!confirm.isShowing() && !menu.isShowing());
    }

    /** Day groups the shown list holds. */
    private static int groups(Activity a) {
        // Leaving out header and footer rows leaves the adapter's group rows, one per day.
        ListView l = list(a);
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static void scrollToEnd(Activity a) {
        // Selects the row before the last adapter row, bringing the end of the list into view so
        // the next page can load. list() is looked up again for each use.
        list(a).setSelection(list(a).getCount() - 2);
        idle();
    }

    @Test
    public void slotsGroupByCourseAndDayAcrossLoadedPages() throws Exception {
        signIn(new ArrayList<String>());
        // Slots are created from the latest day back and, within a day, 14:00 before 12:00 before
        // 9:00, so creation order differs from date and time order.
        for (int d = 7; d >= 1; d--) {
            slot("科目二", d, 14);
            slot("科目二", d, 12);
            slot("科目三", d, 9);
        }
        Activity a = start(ReservationActivity.class, new Intent().putExtra("coachId", "c1"));
        scrollToEnd(a);
        scrollToEnd(a);
        // The 21st slot (day 7, 14:00) comes with the second page of 20 and joins its day's group.
        assertEquals(7, groups(a));
        // Within a group the times come out in ascending order even though they were created the
        // other way round.
        assertEquals(Arrays.asList("9:00 到 10:00", "12:00 到 13:00", "14:00 到 15:00"), times(a, 7));
        assertEquals("科目二", text(tab(a, 1)));
        // The 科目三 tab keeps one 9:00 slot on each of the 7 days.
        tab(a, 2).performClick();
        idle();
        assertEquals("科目三", text(tab(a, 2)));
        assertEquals(7, groups(a));
        assertEquals(Arrays.asList("9:00 到 10:00"), times(a, 1));
    }

    @Test
    public void fiveSlotsAtMostThenMyReservationsRefreshShowsThem() throws Exception {
        AVObject me = signIn(new ArrayList<String>());
        // Six free 9:00 slots on days 1 to 6.
        for (int d = 1; d <= 6; d++) slot("科目二", d, 9);
        Activity mine = start(MyReservationActivity.class, new Intent());
        pullToRefresh(list(mine));
        // s1 holds nothing yet, so the list shows no group.
        assertEquals(0, groups(mine));

        Activity a = start(ReservationActivity.class, new Intent().putExtra("coachId", "c1"));
        // The sixth click goes past the limit of five, shows the toast and is not selected.
        for (int d = 1; d <= 6; d++) card(a, d, 9).findViewById(0).performClick();
        assertEquals("一次最多选择5个时间段", ShadowToast.getTextOfLatestToast());
        TextView commit = (TextView) a.findViewById(R.id.reservation_commit);
        assertEquals("已选5个时段\n点击提交预约", text(commit));
        // The unselected sixth card has no selected band at all.
        assertTrue(card(a, 6, 9).findViewById(R.id.reservation_selected_layout) == null);
        // Tapping a selected band unselects it, dropping day 5 and freeing room for day 6.
        card(a, 5, 9).findViewById(R.id.reservation_selected_layout).performClick();
        assertEquals("已选4个时段\n点击提交预约", text(commit));
        card(a, 6, 9).findViewById(0).performClick();
        commit.performClick();
        awaitToast("成功预约5个时段");
        assertEquals(5, stored("Student", me.getObjectId(), "myReservation").size());
        a.finish();

        // The booked-slot screen stayed open and needs a refresh to show the new bookings. Day 5
        // is missing because it was unselected.
        pullToRefresh(list(mine));
        assertEquals(Arrays.asList(label(1), label(2), label(3), label(4), label(6)), headers(mine));
    }

    @Test
    public void myReservationsLoadTwentyAPageAndStopAtTheEnd() throws Exception {
        List<String> mine = new ArrayList<String>();
        // 21 future slots, one per day, all already held by s1.
        for (int d = 1; d <= 21; d++) mine.add(slot("科目二", d, 9, "s1"));
        mine.add(slot("科目二", -1, 9, "s1"));
        // The past slot keeps the loaded count below the number of ids: reaching the end must
        // still stop once a load brings nothing.
        signIn(mine);
        Activity a = start(MyReservationActivity.class, new Intent());
        // The first load shows one page of 20 groups.
        assertEquals(20, groups(a));
        scrollToEnd(a);
        // Loading at the end brings the 21st.
        assertEquals(21, groups(a));
        list(a).setSelection(0);
        idle();
        pullToRefresh(list(a));
        // A refresh starts over with the first page.
        assertEquals(20, groups(a));
        assertEquals(label(1), headers(a).get(0));

        cancel(card(a, 1, 9)); // then loading more brings the rest, never the cancelled slot
        scrollToEnd(a);
        // After day 1 is cancelled, the rest loads up to day 21, giving 20 groups.
        assertEquals(20, groups(a));
        assertEquals(label(21), headers(a).get(headers(a).size() - 1));
        list(a).setSelection(0);
        idle();
        assertEquals(label(2), headers(a).get(0));
    }
}
