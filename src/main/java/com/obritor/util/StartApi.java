/*
 * Opens the app's screens: each method builds an explicit Intent for one activity, adds the extras
 * that screen reads, and starts it from the given context. Some methods take the current student's
 * phone and id from MyApplication, so a student must be set there first; the rest carry only what
 * the caller passes.
 */
package com.obritor.util;

import android.content.Context;
import android.content.Intent;

import com.obritor.MyApplication;
import com.obritor.activity.AddTimeActivity;
import com.obritor.activity.AgreementActivity;
import com.obritor.activity.CoachInfoActivity;
import com.obritor.activity.CoachListActivity;
import com.obritor.activity.CoachMyPageActivity;
import com.obritor.activity.MyPageActivity;
import com.obritor.activity.MyReservationActivity;
import com.obritor.activity.PracticeTimeActivity;
import com.obritor.activity.RegistInfoActivity;
import com.obritor.activity.ReservationActivity;
import com.obritor.activity.ReviewActivity;
import com.obritor.activity.SeeReservationActivity;
import com.obritor.activity.StudentHomePageActivity;
import com.obritor.activity.StudentListActivity;
import com.obritor.activity.StudentQRActivity;
import com.obritor.data.Coach;
import com.obritor.data.Student;

public class StartApi {
    /**
     * Sends the signed-in student's phone and id under "curPhone" and "curStudentID";
     * getCurStudent must not return null, or the call throws before any screen opens.
     */
    public static void startHahaStudent(Context context) {
        Intent intent = new Intent(context, StudentHomePageActivity.class);
        intent.putExtra("curPhone", MyApplication.getInstance().getCurStudent().getPhone());
        intent.putExtra("curStudentID", MyApplication.getInstance().getCurStudent().getStudentId());
        context.startActivity(intent);
    }

    /**
     * Same screen and keys as the no-argument form, but for whichever student the caller names.
     */
    public static void startHahaStudent(Context context, String phone, String studentID) {
        Intent intent = new Intent(context, StudentHomePageActivity.class);
        intent.putExtra("curPhone", phone);
        intent.putExtra("curStudentID", studentID);
        context.startActivity(intent);
    }

    public static void startUpdateInfo(Context context) {
        Intent intent = new Intent(context, RegistInfoActivity.class);
        intent.putExtra("is_update", true);
        context.startActivity(intent);
    }


    public static void startCoachList(Context context) {
        Intent intent = new Intent(context, CoachListActivity.class);
        // Carries the same "curPhone" and "curStudentID" pair, read from the current student, as
        // startHahaStudent.
        intent.putExtra("curPhone", MyApplication.getInstance().getCurStudent().getPhone());
        intent.putExtra("curStudentID", MyApplication.getInstance().getCurStudent().getStudentId());
        context.startActivity(intent);
    }

    public static void startMyReservation(Context context) {
        Intent intent = new Intent(context, MyReservationActivity.class);
        context.startActivity(intent);
    }

    public static void startMyPage(Context context) {
        Intent intent = new Intent(context, MyPageActivity.class);
        context.startActivity(intent);
    }

    public static void startCoachStudentInfo(Context context, Student student){
        // Reuses MyPageActivity, which startMyPage also opens, adding "isStudentInfo" true and the
        // Student itself; a tap on a StudentItemHolder row ends up here.
        Intent intent = new Intent(context, MyPageActivity.class);
        intent.putExtra("isStudentInfo", true);
        intent.putExtra("student", student);
        context.startActivity(intent);
    }

    public static void startCoachPage(Context context) {
        Intent intent = new Intent(context, CoachMyPageActivity.class);
        context.startActivity(intent);
    }

    public static void startCoachInfo(Context context, Coach coach) {
        Intent intent = new Intent(context, CoachInfoActivity.class);
        // The Coach goes in under "coach"; this putExtra overload accepts it only because Coach is
        // Serializable or Parcelable.
        intent.putExtra("coach", coach);
        context.startActivity(intent);
    }

    /**
     * The two startReservation overloads use different keys, "coachId" with a string and "coach"
     * with a Coach, so ReservationActivity receives one or the other.
     */
    public static void startReservation(Context context, String coachId) {
        Intent intent = new Intent(context, ReservationActivity.class);
        intent.putExtra("coachId", coachId);
        context.startActivity(intent);
    }

    public static void startReservation(Context context, Coach coach) {
        Intent intent = new Intent(context, ReservationActivity.class);
        intent.putExtra("coach", coach);
        context.startActivity(intent);
    }

    public static void startReview(Context context, Coach coach) {
        Intent intent = new Intent(context, ReviewActivity.class);
        intent.putExtra("coach", coach);
        context.startActivity(intent);
    }

    public static void startSeeReservation(Context context, Coach coach) {
        Intent intent = new Intent(context, SeeReservationActivity.class);
        intent.putExtra("coach", coach);
        context.startActivity(intent);
    }

    public static void startAddTimeActivity(Context context, String coachId) {
        Intent intent = new Intent(context, AddTimeActivity.class);
        // Uses the "coachId" key, the same as the id form of startReservation.
        intent.putExtra("coachId", coachId);
        context.startActivity(intent);
    }

    public static void startPracticeTimeActivity(Context context) {
        Intent intent = new Intent(context, PracticeTimeActivity.class);
        context.startActivity(intent);
    }

    public static void startStudentListActivity(Context context) {
        Intent intent = new Intent(context, StudentListActivity.class);
        context.startActivity(intent);
    }

    public static void startAgreementActivity(Context context, String url) {
        Intent intent = new Intent(context, AgreementActivity.class);
        // The url string goes through unchanged under "url".
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startQRActivity(Context context, String studentID) {
        Intent intent = new Intent(context, StudentQRActivity.class);
        // The key here is "studentID", unlike the "curStudentID" key that startHahaStudent uses.
        intent.putExtra("studentID", studentID);
        context.startActivity(intent);
    }
}
