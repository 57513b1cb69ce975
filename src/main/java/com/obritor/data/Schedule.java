/*
 * Turns a coach's time-slot record into display-ready values. The constructor uses a Calendar to
 * split the start time into year, month, day and weekday, and builds a time-range label from the
 * start and end times. getDate and getWeek then format those parts through string resources, and
 * weekMap turns the weekday number into its Chinese character.
 */
package com.obritor.data;

import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.AVObject;
import com.obritor.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Schedule {
    public String objectId = "";
    public String coachId = "";
    public Date startDateTime = null;
    public Date endDateTime = null;
    public List<String> reservedStudents = null;
    public String course = "";
    public int year = 0;
    public int month = 0;
    public int week = 0;
    public int day = 0;
    public String time = "";
    public boolean selected = false;

    /**
     * Pads minutes below 10 with a leading zero, so 5 becomes 05 while 30 stays 30.
     */
    private String getMiniutes(int minute) {
        String miniutes;
        if(minute < 10) {
            miniutes = "0" + minute;
        } else {
            miniutes = String.valueOf(minute);
        }
        return miniutes;
    }

    // Calendar.DAY_OF_WEEK value to the Chinese weekday character
    public static HashMap<Integer, String> weekMap = new HashMap<>();

    static {
        weekMap.put(1, "日");
        weekMap.put(2, "一");
        weekMap.put(3, "二");
        weekMap.put(4, "三");
        weekMap.put(5, "四");
        weekMap.put(6, "五");
        weekMap.put(7, "六");
    }

    public Schedule() {}

    public Schedule (AVObject schedule) {
        this.objectId = schedule.getObjectId();
        this.coachId = schedule.getString("coachId");
        this.reservedStudents = schedule.getList("reservedStudents");
        this.course = schedule.getString("course");
        this.startDateTime = schedule.getDate("startDateTime");
        this.endDateTime = schedule.getDate("endDateTime");
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.startDateTime);
        this.year = cal.get(Calendar.YEAR);
        // Calendar months count from 0, so adding 1 gives 1 for January.
        this.month = cal.get(Calendar.MONTH)+1;
        this.day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which matches the keys of
        // weekMap.
        this.week = cal.get(Calendar.DAY_OF_WEEK);
        Log.i("week", "the week is "+this.week);
        // The start label must be built before the same Calendar is reset to the end time. Hours
        // are not padded, so a slot from 9:05 to 10:30 yields 9:05 到 10:30.
        String start = cal.get(Calendar.HOUR_OF_DAY)+":"+getMiniutes(cal.get(Calendar.MINUTE));
        cal.setTime(this.endDateTime);
        String end = cal.get(Calendar.HOUR_OF_DAY)+":"+getMiniutes(cal.get(Calendar.MINUTE));
        this.time = start+" 到 "+end;
    }

    public String getDate(Context context) {
        return String.format(context.getResources().getString(R.string.reservation_date), year, month, day);
    }

    public String getWeek(Context context) {
        // A schedule made with the no-argument constructor has week 0, which has no entry in
        // weekMap, so the lookup yields null.
        return String.format(context.getResources().getString(R.string.coach_appointment_week), weekMap.get(week));
    }
}
