/*
 * Drives the student-side screens end to end under Robolectric: it seeds backend rows through
 * Launch.row, signs a student in on the application singleton, builds activities, then clicks,
 * scrolls, searches and pulls to refresh while reading adapters, dialogs, toasts and started
 * intents. Most checks go through idle() or next() first, so queued main-looper work such as query
 * callbacks has run before anything is read. Tests cover the home page shortcuts, one-key coach
 * matching, the paged and sortable coach list, and the coach details and review screens. signIn is
 * called again whenever a later step needs another city or own coach.
 */
package com.obritor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.obritor.Launch;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.coachlist.MapDialog;
import com.obritor.coachlist.autoLoadListView.AutoLoadListView;
import com.obritor.data.Coach;
import com.obritor.data.Student;
import com.obritor.dialog.ZoomImgDialog;
import com.obritor.util.Util;
import com.obritor.widget.ScoreView;
import com.obritor.widget.ImageSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obritor.Launch.row;

@RunWith(RobolectricTestRunner.class)
public class StudentCoachScreensTest {

    /**
     * Sets the current student on the MyApplication singleton; city decides which training fields
     * the screens use, and a non-null myCoachId marks the student's own coach, which later unlocks
     * the phone number and reservations.
     */
    private static void signIn(String city, String myCoachId) {
        Student s = new Student();
        s.setStudentId("stu1");
        s.setFullName("学生");
        s.setCity(city);
        s.setMyCoachId(myCoachId);
        s.setPhone("18888888888");
        MyApplication.getInstance().setUserType(MyApplication.USER_TYPE_STUDENT);
        MyApplication.getInstance().setCurStudent(s);
        MyApplication.getInstance().setCurPhone("18888888888");
    }


    /**
     * Creates a TrainingField row and returns its generated object id, which coach rows store as
     * trainingFieldId; the district is the name plus 区, so 东湖 gives 东湖区 and the address shown
     * later reads 武汉市东湖区路1号.
     */
    private static String field(String name, String city) throws Exception {
        return row("TrainingField", "name", name, "province", "省", "city", city, "district", name + "区",
                "address", "路1号", "latitude", 30.5, "longitude", 114.3).getObjectId();
    }

    /**
     * Creates a Coach row: current is the in-training count that one-key matching ranks by,
     * rating, passed and price are the three sort keys, and the full name is 教练 plus the id, which
     * is what searches match.
     */
    private static AVObject coach(String id, String fieldId, int current, double rating, int passed, double price) throws Exception {
        return row("Coach", "coachId", id, "fullName", "教练" + id, "phoneNumber", "139" + id, "trainingFieldId", fieldId,
                "currentStudentAmount", current, "averageRating", rating, "passedStudentAmount", passed,
                "actualPrice", price, "price", 3000, "experienceYear", "5", "course", "科目二", "des", "介绍" + id,
                "images", Arrays.asList("file:///i1.png", "file:///i2.png"), "avatarURL", "file:///a.png");
    }

    /**
     * Advances the main looper five times by 100 ms instead of once, so work posted by a callback
     * that itself ran during an earlier pass also gets its turn.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Yields the next intent the activity started after idling, or null when none was started,
     * which is how tests check that a click led nowhere.
     */
    private static Intent next(Activity a) {
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void homeBannerOpensDetailsAndShortcutsOpenTheirScreens() throws Exception {
        // c1 is both the student's own coach and the only coach, so every shortcut that needs a
        // coach resolves to it.
        signIn("武汉市", "c1");
        coach("c1", field("东湖", "武汉市"), 3, 4, 10, 2800);
        row("Banner", "bannerImageURL", "file:///b1.png", "detailImageURL", "file:///d1.png");
        row("Banner", "bannerImageURL", "file:///b2.png", "detailImageURL", "file:///d2.png");
        StudentHomePageActivity home = Robolectric.buildActivity(StudentHomePageActivity.class).setup().get();
        idle();
        ViewPager pager = (ViewPager) ((ImageSwitcher) home.findViewById(R.id.id_student_image_player)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // Clicking the second page passes the tapped banner's detail image first, then the other
        // one, to the detail screen.
        pager.getChildAt(1).performClick();
        Activity banner = Launch.follow(home, 0);
        assertEquals(Arrays.asList("file:///d2.png", "file:///d1.png"), banner.getIntent().getStringArrayListExtra("urls"));
        assertEquals(2, ((LinearLayout) banner.findViewById(R.id.banner_images)).getChildCount());

        home.findViewById(R.id.id_student_one_key).performClick();
        // Followed with 1000 ms of waiting instead of 0 before the started details screen is read.
        Activity info = Launch.follow(home, 1000);
        assertEquals("教练c1", ((TextView) info.findViewById(R.id.coach_name)).getText().toString());
        home.findViewById(R.id.id_student_choose_btn).performClick();
        assertTrue(Launch.follow(home, 0) instanceof CoachListActivity);
        home.findViewById(R.id.id_student_check_btn).performClick();
        Activity reservation = Launch.follow(home, 0);
        // The reservation screen opens for the student's own coach, passed as the coachId extra.
        assertEquals("c1", reservation.getIntent().getStringExtra("coachId"));
        home.findViewById(R.id.id_student_schedule_btn).performClick();
        assertTrue(Launch.follow(home, 0) instanceof MyReservationActivity);
    }

    @Test
    public void oneKeyPicksAmongTheFiveLeastBusyCoachesOfTheCityFields() throws Exception {
        // Coaches w1 to w7 alternate between two fields of the city with current counts 1 to 7,
        // while the other city's coach has 0 and would win if the city were ignored. Eighty clicks
        // make it near certain that each of the five least busy, w1 to w5, is picked at least
        // once, while w6, w7 and bj must never be.
        signIn("武汉市", null);
        String a = field("东湖", "武汉市"), b = field("汉口", "武汉市"), bj = field("海淀", "北京市");
        for (int i = 1; i <= 7; i++) coach("w" + i, i % 2 == 0 ? a : b, i, 4, 1, 2000);
        coach("bj", bj, 0, 4, 1, 2000);
        StudentHomePageActivity home = Robolectric.buildActivity(StudentHomePageActivity.class).setup().get();
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 80; i++) {
            home.findViewById(R.id.id_student_one_key).performClick();
            ShadowLooper.idleMainLooper();
            picked.add(((Coach) shadowOf(home).getNextStartedActivity().getSerializableExtra("coach")).getCoachId());
        }
        assertEquals(new HashSet<>(Arrays.asList("w1", "w2", "w3", "w4", "w5")), picked);

        // The city is changed on the same activity, so the match follows the student signed in at
        // click time.
        signIn("北京市", null);
        home.findViewById(R.id.id_student_one_key).performClick();
        assertEquals("bj", ((Coach) next(home).getSerializableExtra("coach")).getCoachId());
        // This city first has no field at all, then a field without coaches; both cases must start
        // nothing, close the progress dialog and show the no-coach toast.
        signIn("上海市", null);
        home.findViewById(R.id.id_student_one_key).performClick();
        assertNull(next(home));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing()); // no field in the city: the spinner goes, with a word
        assertEquals(home.getString(R.string.student_one_key_no_coach), ShadowToast.getTextOfLatestToast());
        field("外滩", "上海市"); // a field, but no coach there
        // Cleared so the second check cannot pass on the toast left by the first.
        ShadowToast.reset();
        home.findViewById(R.id.id_student_one_key).performClick();
        assertNull(next(home));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.student_one_key_no_coach), ShadowToast.getTextOfLatestToast());
    }

    private static AutoLoadListView list(Activity a) {
        return (AutoLoadListView) a.findViewById(R.id.listview);
    }

    /**
     * Coach ids are read from the adapter wrapped inside the HeaderViewListAdapter that ListView
     * puts around its own adapter when it has header or footer views.
     */
    private static List<String> shown(Activity a) {
        ListAdapter adapter = ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(((Coach) adapter.getItem(i)).getCoachId());
        return ids;
    }

    /**
     * Scrolls thirty full heights in the given direction, 1 down or -1 up, enough to reach either
     * end of any list here, then idles so a load started by reaching the bottom completes.
     */
    private static void scrollToEnd(Activity a, int direction) {
        ListView l = list(a);
        for (int i = 0; i < 30; i++) l.scrollListBy(direction * l.getHeight());
        idle();
    }

    /**
     * Sort options are every view with id id_sort_icon under the floating menu, in depth-first
     * layout order; item indexes that order, and the tests use 0 for rating, 1 for passed students
     * and 2 for price.
     */
    private static void sortBy(Activity a, int item) {
        ViewGroup menu = (ViewGroup) a.findViewById(R.id.id_base_float);
        List<View> icons = new ArrayList<>();
        collect(menu, icons);
        icons.get(item).performClick();
        idle();
    }

    private static void collect(View v, List<View> icons) {
        if (v.getId() == R.id.id_sort_icon) icons.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), icons);
    }

    /**
     * Sets the query in the toolbar's search action view without submitting it, so results must
     * follow from the text change alone.
     */
    private static void search(Activity a, String text) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.id_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.ab_search).getActionView()).setQuery(text, false);
        idle();
    }

    @Test
    public void coachListShowsCityCoachesPagedSearchableSortableAndOpensMapAndDetails() throws Exception {
        signIn("武汉市", null);
        String wh = field("东湖", "武汉市"), bj = field("海淀", "北京市");
        // Coaches 10 to 34 give 25 in the city; price is 5000 minus the id, so a price sort puts
        // 34 first. Coach 99 belongs to the other city and must never appear.
        for (int i = 10; i < 35; i++) coach("" + i, wh, 0, i % 5, i, 5000 - i);
        coach("99", bj, 0, 5, 100, 100);
        Activity a = Robolectric.buildActivity(CoachListActivity.class).setup().get();
        idle();
        // The first page holds 20, one more scroll loads the last 5, and a further scroll adds
        // none, so loading stops once a page comes back short.
        assertEquals(20, shown(a).size());
        assertTrue(!shown(a).contains("99"));
        scrollToEnd(a, 1);
        assertEquals(25, shown(a).size());
        scrollToEnd(a, 1);
        assertEquals(25, shown(a).size());

        scrollToEnd(a, -1);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field so a
        // refresh can be triggered without a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
        assertEquals(20, shown(a).size());

        // A query matching only the other city's coach shows nothing, so search stays within the
        // city's fields.
        search(a, "教练99"); // another city's coach: no match
        assertEquals(0, shown(a).size());
        search(a, "教练2");
        // 教练2 matches the ten coaches 20 to 29 and no others.
        assertEquals(Arrays.asList("20", "21", "22", "23", "24", "25", "26", "27", "28", "29"), shown(a));
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(); // refreshes the search shown
        idle();
        assertEquals(Arrays.asList("20", "21", "22", "23", "24", "25", "26", "27", "28", "29"), shown(a));
        search(a, "");
        assertEquals(20, shown(a).size());
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.id_toolbar);
        assertEquals("教练姓名", toolbar.getMenu().findItem(R.id.ab_search).getTitle().toString());

        // The floating menu's view tagged 1000 is clicked before a sort icon; sort item 2 is
        // price, so the cheapest coach, 34, comes first.
        a.findViewById(R.id.id_base_float).findViewWithTag(1000).performClick();
        sortBy(a, 2);
        assertEquals("34", shown(a).get(0));

        ListView l = list(a);
        // The view with id 0 inside the first row opens the map dialog for that coach's field, 东湖.
        l.getChildAt(0).findViewById(0).performClick();
        MapDialog map = (MapDialog) ShadowDialog.getLatestDialog();
        assertEquals("东湖", ((TextView) map.findViewById(R.id.map_dialog_name)).getText().toString());
        // A click on position 1 opens details for the second row, which is coach 33 after the
        // price sort.
        l.performItemClick(l.getChildAt(1), 1, 1);
        assertEquals("33", ((Coach) next(a).getSerializableExtra("coach")).getCoachId());

        // After recreation the screen must still search normally, giving 20 to 29 again.
        ActivityController<CoachListActivity> turned = Robolectric.buildActivity(CoachListActivity.class).setup();
        idle();
        turned.recreate(); // the pager restores its page rather than asking for a new one
        idle();
        search(turned.get(), "教练2");
        assertEquals(Arrays.asList("20", "21", "22", "23", "24", "25", "26", "27", "28", "29"), shown(turned.get()));

        // This city has no field, so every coach is listed; coach 98 points at a field id with no
        // row, and its price of 50 sorts it first. Its address must then be empty rather than keep
        // 东湖区 from the reused row.
        signIn("上海市", null); // no field in this city: every coach is listed
        coach("98", "gone", 0, 5, 1, 50); // its field's row is missing
        Activity b = Robolectric.buildActivity(CoachListActivity.class).setup().get();
        idle();
        sortBy(b, 2); // the first row, which showed 东湖区, now shows coach 98
        assertEquals("98", shown(b).get(0));
        assertEquals("", ((TextView) list(b).getChildAt(0).findViewById(R.id.id_user_address)).getText().toString());
    }

    @Test
    public void sortOrdersHoldAcrossPagesAndAnEmptySearchRestoresTheList() throws Exception {
        signIn("武汉市", null);
        String wh = field("东湖", "武汉市");
        final List<AVObject> rows = new ArrayList<>();
        // 45 coaches whose keys come from multiplying by 7, 11 and 13 mod 45, so each sort order
        // differs from id order and no two values tie; for example i=1 gives rating 0.7, passed 11
        // and price 2013.
        for (int i = 0; i < 45; i++) rows.add(coach("" + (10 + i), wh, 0, (i * 7 % 45) / 10.0, i * 11 % 45, 2000 + i * 13 % 45));
        Activity a = Robolectric.buildActivity(CoachListActivity.class).setup().get();
        idle();
        String[] keys = {"averageRating", "passedStudentAmount", "actualPrice"};
        for (int k = 0; k < 3; k++) {
            final String key = keys[k];
            // Rating and passed count sort descending, price ascending; the expected ids come from
            // sorting the seeded rows the same way.
            final int sign = k == 2 ? 1 : -1;
            List<AVObject> sorted = new ArrayList<>(rows);
            sorted.sort((x, y) -> sign * Double.compare(x.getDouble(key), y.getDouble(key)));
            List<String> expected = new ArrayList<>();
            for (AVObject o : sorted) expected.add(o.getString("coachId"));
            // Scrolls back to the top so each sort is checked from the first page.
            scrollToEnd(a, -1);
            sortBy(a, k);
            assertEquals(expected.subList(0, 20), shown(a));
            if (k == 2) {
                // 教练1 matches ids 10 to 19, which must come in price order too: 10 (i=0) costs
                // 2000, 17 (i=7) 2001, 14 (i=4) 2007, 11 (i=1) 2013.
                search(a, "教练1"); // in price order too
                assertEquals(Arrays.asList("10", "17", "14", "11", "18", "15", "12", "19", "16", "13"), shown(a));
                search(a, "");
                assertEquals(expected.subList(0, 20), shown(a));
            }
            // Pages of 20 keep the chosen order: one scroll shows 40 rows, two more show all 45.
            scrollToEnd(a, 1);
            assertEquals(expected.subList(0, 40), shown(a));
            scrollToEnd(a, 1);
            scrollToEnd(a, 1);
            assertEquals(expected, shown(a));
            // After the whole list has loaded, searching 教练, which matches every coach, restarts
            // at 20 rows and still pages to 40 in price order.
            if (k == 2) { // once the end was reached, a search pages on, in the same order
                scrollToEnd(a, -1);
                search(a, "教练");
                assertEquals(expected.subList(0, 20), shown(a));
                scrollToEnd(a, 1);
                assertEquals(expected.subList(0, 40), shown(a));
            }
        }
    }

    private static int rows(ListView l) {
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ArrayList<View> withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /**
     * Clicks the first view carrying the label in the latest dialog's window; get(0) throws if no
     * such button exists.
     */
    private static void button(String label) {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).get(0).performClick();
    }

    @Test
    public void coachDetailsShowTheCoachAndOfferItsActions() throws Exception {
        signIn("武汉市", "c1");
        String f = field("东湖", "武汉市");
        // own is c1, the signed-in student's coach; other is c2, which the student has not chosen.
        Coach own = new Coach(coach("c1", f, 3, 4.5, 12, 2800));
        Coach other = new Coach(coach("c2", f, 1, 3, 7, 3000));
        // Each review is written 2 ms after the previous one so their times differ; 评价24, the last
        // written, is expected first.
        for (int i = 0; i < 25; i++) {
            row("Review", "coachId", "c1", "studentId", "s", "rating", 4, "comment", "评价" + i);
            Thread.sleep(2);
        }
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        // Slots one day ahead: c1 gets one and c2 two in different courses, and the time screens
        // later show 2 and 3 pages for them.
        for (String[] slot : new String[][]{{"c1", "科目二"}, {"c2", "科目二"}, {"c2", "科目三"}})
            row("Schedule", "coachId", slot[0], "course", slot[1], "startDateTime", new Date(now + day), "endDateTime", new Date(now + day + 3600000));
        // Two map app packages are installed on the shadow package manager so the address dialog
        // offers opening it in a map app.
        for (String app : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) { // both map apps installed
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        Activity a = Robolectric.buildActivity(CoachInfoActivity.class, new Intent().putExtra("coach", own)).setup().get();
        idle();
        assertEquals("教练c1", text(a, R.id.coach_name));
        assertEquals("介绍c1", text(a, R.id.self_introduction));
        // All labels and values are joined into one string so a mismatch shows every field at
        // once; the fee is actualPrice 2800, not price 3000.
        assertEquals("学车费用\n￥2800|教学科目\n科目二|已通过学员\n12|在学学员\n3|教龄\n5年|联系电话\n139c1|训练场地\n武汉市东湖区路1号",
                text(a, R.id.price) + "|" + text(a, R.id.subject) + "|" + text(a, R.id.pass_student_num) + "|" + text(a, R.id.current_student_num)
                        + "|" + text(a, R.id.seniority) + "|" + text(a, R.id.telephone) + "|" + text(a, R.id.trans_address));
        // The score is read from ScoreView's private score field and must equal the averageRating
        // 4.5.
        Field score = ScoreView.class.getDeclaredField("score");
        score.setAccessible(true);
        assertEquals(4.5f, score.get(a.findViewById(R.id.coach_scroe)));
        ViewPager images = (ViewPager) ((ViewGroup) a.findViewById(R.id.image_player)).getChildAt(0);
        assertEquals(2, images.getAdapter().getCount());
        images.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ZoomImgDialog);
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.photo).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // For the student's own coach the price opens a dialog; for c2 the same click opens none.
        a.findViewById(R.id.price).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        a.findViewById(R.id.telephone).performClick();
        button("复制号码");
        assertEquals("139c1", clip.getText().toString());
        a.findViewById(R.id.trans_address).performClick();
        button("复制地址");
        assertEquals("武汉市东湖区路1号", clip.getText().toString());
        a.findViewById(R.id.trans_address).performClick();
        // The button starts an intent for the second installed package, and still does after the
        // first package is removed.
        button("在高德地图中打开");
        assertEquals("com.autonavi.minimap", next(a).getPackage());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.baidu.BaiduMap");
        a.findViewById(R.id.trans_address).performClick(); // the second map app alone
        button("在高德地图中打开");
        assertEquals("com.autonavi.minimap", next(a).getPackage());

        ViewGroup reviews = (ViewGroup) a.findViewById(R.id.evaluate_info_layout);
        // The details screen shows five of c1's 25 reviews, newest first.
        assertEquals(5, reviews.getChildCount());
        assertEquals(1, withText(reviews.getChildAt(0), "评价24").size());

        reviews.getChildAt(2).performClick();
        Activity review = Launch.follow(a, 0);
        idle();
        assertEquals("共25条评价", text(review, R.id.total_review));
        ListView reviewList = (ListView) review.findViewById(R.id.review_content);
        // The review screen loads 20 of 25 first; scrolling to the bottom loads the other 5.
        assertEquals(20, rows(reviewList));
        for (int i = 0; i < 30; i++) reviewList.scrollListBy(reviewList.getHeight());
        idle();
        assertEquals(25, rows(reviewList));
        for (int i = 0; i < 30; i++) reviewList.scrollListBy(-reviewList.getHeight());
        long t = SystemClock.uptimeMillis();
        // Actions 0 (down), 2 (move) and 1 (up) from y 0 to 600 in steps of 50 form a pull-down
        // from the top; after release the list reloads to its first page of 20.
        for (int y = 0; y <= 600; y += 50) // pull down from the top and let go
            reviewList.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 0 ? 0 : y == 600 ? 1 : 2, 10, y, 0));
        idle();
        assertEquals(20, rows(reviewList));

        a.findViewById(R.id.see_time).performClick();
        Activity see = Launch.follow(a, 0);
        idle();
        // c1's single slot gives two pages here; confirming starts the next screen with the coach
        // extra.
        assertEquals(2, ((ViewPager) see.findViewById(R.id.reservation_content)).getAdapter().getCount());
        see.findViewById(R.id.done).performClick();
        assertEquals("c1", ((Coach) next(see).getSerializableExtra("coach")).getCoachId());

        ScrollView scroll = (ScrollView) a.findViewById(R.id.coach_info_scroll);
        // Scrolled 200 dp down the toolbar is opaque 0xFF1976D2; back at the top its colour is 0.
        scroll.scrollTo(0, Util.instence(a).dip2px(200));
        assertEquals(0xFF1976D2, ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor());
        scroll.scrollTo(0, 0);
        assertEquals(0, ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor());

        // Now signed in without an own coach, viewing c2.
        signIn("武汉市", null);
        Activity b = Robolectric.buildActivity(CoachInfoActivity.class, new Intent().putExtra("coach", other)).setup().get();
        idle();
        assertEquals("联系电话\n支付后可见", text(b, R.id.telephone));
        // Clicks on the hidden phone and the price must open no dialog, so the latest dialog stays
        // the same object.
        Dialog before = ShadowDialog.getLatestDialog();
        b.findViewById(R.id.telephone).performClick();
        b.findViewById(R.id.price).performClick();
        assertTrue(before == ShadowDialog.getLatestDialog());
        b.findViewById(R.id.see_time).performClick();
        see = Launch.follow(b, 0);
        idle();
        assertEquals(3, ((ViewPager) see.findViewById(R.id.reservation_content)).getAdapter().getCount());
        see.findViewById(R.id.done).performClick();
        // Without a chosen and paid coach, confirming a time shows this toast and starts nothing.
        assertEquals("请先选择该教练并完成付款，再预约练车", ShadowToast.getTextOfLatestToast());
        assertNull(next(see));
        ViewGroup menu = (ViewGroup) b.findViewById(R.id.coach_info_menu);
        menu.findViewWithTag(1000).performClick();
        withText(menu, "预约试训").get(0).performClick();
        // The trial booking dialog's phone button starts an ACTION_CALL intent.
        button("客服电话：4000000000");
        assertEquals(Intent.ACTION_CALL, next(b).getAction());
        idle();
        menu.findViewWithTag(1000).performClick();
        withText(menu, "确认付款").get(0).performClick();
        // Polls for the failure toast for up to 5 seconds of real time, idling between tries,
        // since one idle pass is not relied on to deliver it.
        long end = System.currentTimeMillis() + 5000;
        while (!"支付失败，请重试".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast());

        // A coach whose field row is missing must still show its details, name included.
        Activity c = Robolectric.buildActivity(CoachInfoActivity.class, new Intent().putExtra("coach", new Coach(coach("c3", "gone", 0, 4, 1, 2000)))).setup().get();
        idle(); // the coach's field row is missing
        assertEquals("教练c3", text(c, R.id.coach_name));

        row("Student", "studentId", "r1", "fullName", "甲", "isFinished", 0);
        row("Student", "studentId", "r2", "fullName", "乙", "isFinished", 0);
        // Twenty reviews for c2, only i=11 by r2; counting from the newest, i=19, it is the ninth.
        for (int i = 0; i < 20; i++) { // the ninth newest is 乙's
            row("Review", "coachId", "c2", "studentId", i == 11 ? "r2" : "r1", "rating", 4, "comment", i == 11 ? "乙评" : "甲评");
            Thread.sleep(2);
        }
        Activity r = Robolectric.buildActivity(ReviewActivity.class, new Intent().putExtra("coach", other)).setup().get();
        idle();
        reviewList = (ListView) r.findViewById(R.id.review_content);
        // Scrolling reuses row views; each visible row's name must equal the first character of
        // its comment, 甲 or 乙, so no reused row shows a name meant for another review.
        for (int i = 0; i < 30; i++) reviewList.scrollListBy(reviewList.getHeight()); // rows reused before 乙's name came
        idle();
        for (int i = 0; i < reviewList.getChildCount(); i++) {
            TextView comment = (TextView) reviewList.getChildAt(i).findViewById(R.id.evaluate_info);
            if (comment != null) assertEquals(comment.getText().toString().substring(0, 1),
                    ((TextView) reviewList.getChildAt(i).findViewById(R.id.evaluate_name)).getText().toString());
        }
    }
}
