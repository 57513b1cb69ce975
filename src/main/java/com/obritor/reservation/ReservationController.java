/*
 * Loads a coach's upcoming schedules from the AVOS cloud "Schedule" class and fills the category
 * bar and pager with them. getSchedule counts the matching rows, then loadData fetches them 20 at
 * a time in start-time order. Each fetch is appended to currentSchudule, and every page is rebuilt
 * from the whole list. onRefresh starts over, and onLoadMore fetches the next page until the count
 * is reached. Students see only the next fourteen days. setReservationLayout must run before
 * setCoachId, because results are written into the views it finds. The loading indicator shows
 * only for the first load.
 */
package com.obritor.reservation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Schedule;
import com.obritor.util.Util;
import com.obritor.widget.Loading;
import com.obritor.widget.refreshlist.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReservationController implements XListView.IXListViewListener{
    public static final String RESERVATION_CHANGED_ACTION = "reservation_changed_action";
    protected ViewPager viewPager = null;
    protected ReservationCategory category = null;
    protected ReservationPagerAdapter pagerAdapter = null;
    protected String coachId = "";
    /**
     * Count of matching schedules from the last count query; onLoadMore stops once currentSchudule
     * reaches it.
     */
    protected int total = 0;
    protected List<Schedule> currentSchudule = new ArrayList<Schedule>();
    protected boolean isLoading = false;
    protected Context context = null;
    private boolean first = true;
    /**
     * Fourteen days in milliseconds: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000.
     */
    private final static long FOURTEEN_DAY = 1209600000L;
    protected Loading loading = null;

    public ReservationController(Context context){
        this.context = context;
        loading = new Loading(context);
    }

    public void setReservationLayout(ViewGroup vg){
        viewPager = (ViewPager) Util.instence(context).$(vg, R.id.reservation_content);
        category = (ReservationCategory) Util.instence(context).$(vg, R.id.reservation_course_category);
        pagerAdapter = new ReservationPagerAdapter(context);
        pagerAdapter.setIXListViewListener(this);
        viewPager.setAdapter(pagerAdapter);
        category.setViewPager(viewPager);
    }

    public void setCoachId(String id){
        this.coachId = id;
        getSchedule(coachId);
    }

    protected void getSchedule(final String id){
        if(first){
            loading.showLoading();
        }
        // Restarts paging, because an empty list makes the next loadData skip zero rows.
        currentSchudule.clear();
        AVQuery<AVObject> query = new AVQuery<AVObject>("Schedule");
        query.whereEqualTo("coachId", id);
        // Uses the same filters as loadData, so the count matches the rows that paging will
        // return.
        query.whereGreaterThan("startDateTime", new Date(System.currentTimeMillis()));
        if(MyApplication.getInstance().getUserType().equals(MyApplication.USER_TYPE_STUDENT)){
            Date date = new Date(System.currentTimeMillis() + FOURTEEN_DAY);
            query.whereLessThan("startDateTime", date);
        }
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException avException) {
                // A failed count loads nothing, as a failed page does in loadData, rather than
                // storing a count that would end paging early.
                if(avException != null){
                    loadEnded();
                    return;
                }
                total = i;
                loadData(id);
            }
        });
    }

    private void loadData(String id) {
        AVQuery<AVObject> query = new AVQuery<AVObject>("Schedule");
        query.whereEqualTo("coachId", id);
        query.orderByAscending("startDateTime");
        query.limit(20);
        // Skips what is already loaded; for example, after two pages of 20 the third query skips
        // 40.
        query.setSkip(currentSchudule.size());
        query.whereGreaterThan("startDateTime", new Date(System.currentTimeMillis()));
        if(MyApplication.getInstance().getUserType().equals(MyApplication.USER_TYPE_STUDENT)){
            Date date = new Date(System.currentTimeMillis() + FOURTEEN_DAY);
            query.whereLessThan("startDateTime", date);
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if(e == null){
                    for(AVObject object : avObjects){
                        currentSchudule.add(new Schedule(object));
                    }
                    // Groups schedules by course in an insertion-ordered map. The `all` bucket
                    // goes in first, so it becomes the first tab, and every schedule is added both
                    // to its own course and to that bucket.
                    LinkedHashMap<String, List<Schedule>> tempCourseMap = new LinkedHashMap<String, List<Schedule>>();
                    String all = "全部课程";
                    tempCourseMap.put(all, new ArrayList<Schedule>());
                    for(Schedule schedule : currentSchudule){
                        String course = schedule.course;
                        if(tempCourseMap.get(course) == null){
                            tempCourseMap.put(course, new ArrayList<Schedule>());
                        }
                        tempCourseMap.get(course).add(schedule);
                        tempCourseMap.get(all).add(schedule);
                    }
                    Iterator<Map.Entry<String, List<Schedule>>> iter  = tempCourseMap.entrySet().iterator();
                    List<List<List<Schedule>>> scheduleLists = new ArrayList<List<List<Schedule>>>();
                    List<String> title= new ArrayList<String>();
                    while(iter.hasNext()){
                        Map.Entry<String, List<Schedule>> entry = iter.next();
                        title.add(entry.getKey());
                        List<Schedule> tempList = entry.getValue();
                        // Inside each course, schedules are split by display date in arrival
                        // order. That order stays chronological because the query sorts by start
                        // time, and each date list becomes one row of the page.
                        LinkedHashMap<String, List<Schedule>> dateMap = new LinkedHashMap<String, List<Schedule>>();
                        for(Schedule schedule : tempList){
                            String date = schedule.getDate(context);
                            if(dateMap.get(date) == null){
                                dateMap.put(date, new ArrayList<Schedule>());
                            }
                            dateMap.get(date).add(schedule);
                        }
                        Iterator<Map.Entry<String, List<Schedule>>> dateIter = dateMap.entrySet().iterator();
                        List<List<Schedule>> tempDay = new ArrayList<List<Schedule>>();
                        while(dateIter.hasNext()){
                            Map.Entry<String, List<Schedule>> dateEntry = dateIter.next();
                            tempDay.add(dateEntry.getValue());
                        }
                        scheduleLists.add(tempDay);
                    }
                    // When there are at least three tabs and the second title equals that fixed
                    // course name, that tab and its page are moved to the end together, so titles
                    // and pages stay matched by index.
                    if(title.size() > 2 && title.get(1).equals("科目三")){
                        title.add(title.remove(1));
                        scheduleLists.add(scheduleLists.remove(1));
                    }
                    category.refreshUI(title);
                    pagerAdapter.refreshUI(scheduleLists);
                }
                // Runs after a failure too, so the loading flag and the first-load indicator are
                // reset either way.
                loadEnded();
            }
        });
    }

    private void loadEnded(){
        isLoading = false;
        if(first){
            loading.hideLoading();
            first = false;
        }
    }

    @Override
    public void onRefresh() {
        // Ignores a refresh while another is running; loadEnded clears the flag.
        if(!isLoading){
            getSchedule(coachId);
            isLoading = true;
        }
    }

    @Override
    public boolean onLoadMore() {
        // Returns whether a further page load was started; none is started once every counted
        // schedule is loaded.
        if(currentSchudule.size() >= total){
            return false;
        }else{
            loadData(coachId);
            return true;
        }
    }
}
