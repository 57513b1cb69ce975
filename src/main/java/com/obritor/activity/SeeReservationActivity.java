/*
 * Shows a coach's reservation layout through a ReservationController and lets the current student
 * go on to book with that coach. The inflated layout is handed to the controller, then the coach
 * id is set on it; a local broadcast with action "reservation_changed_action" makes the activity
 * set that coach id again. The done action only acts for a student whose isFinished value is not
 * 1, opening the reservation screen when the student's own coach id matches this coach and showing
 * a refusal toast otherwise.
 */
package com.obritor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Coach;
import com.obritor.data.Student;
import com.obritor.reservation.ReservationController;
import com.obritor.util.StartApi;

public class SeeReservationActivity extends BaseBackBarActivity
{
    private Coach coach = null;
    
    private ReservationController controller = null;
    
    /**
     * Passes the coach id to the controller again whenever a reservation-changed broadcast arrives
     * while the controller exists.
     */
    BroadcastReceiver receiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("action", "get action is " + intent.getAction());
            if (intent.getAction().equals("reservation_changed_action")
                    && controller != null)
            {
                controller.setCoachId(coach
                        .getCoachId());
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The inflated root is kept in vg so the same view tree shown on screen is given to the
        // controller.
        ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.activity_see_reservation, null);
        setContentView(vg);
        super.onCreate(savedInstanceState);
        controller = new ReservationController(this);
        controller.setReservationLayout(vg);
        // When the student's isFinished is 0, the done button text is replaced with the go-reserve
        // string; other values keep the base class's text.
        if (MyApplication.getInstance().getCurStudent()
                .getIsFinished() == 0)
            updateDoneTxt(getResources().getString(
                    R.string.reservation_go_reservation));
        // Same intent-then-saved-state lookup as in the other coach screens; the coach must be
        // non-null by the setCoachId call below.
        coach = (Coach) getIntent().getSerializableExtra("coach");
        if (coach == null && savedInstanceState != null)
        {
            if (savedInstanceState.getSerializable("seeReservationCoach") != null)
            {
                coach = (Coach) savedInstanceState
                        .getSerializable("seeReservationCoach");

            }
        }
        controller.setCoachId(coach
                .getCoachId());
        IntentFilter filter = new IntentFilter();
        filter.addAction("reservation_changed_action");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // it; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("seeReservationCoach", coach);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean done()
    {
        // Students with isFinished equal to 1 get true without the base done() running; all others
        // get the base class's result after the reservation or toast step.
        boolean f = true;
        Student student = MyApplication.getInstance().getCurStudent();
        if (student.getIsFinished() != 1)
        {
            // Only a student already bound to this coach, with a non-null coach id equal to it,
            // may start a reservation.
            if (student.getMyCoachId()  != null
                    && student.getMyCoachId().equals(
                            coach.getCoachId()))
            {
                StartApi.startReservation(this, coach);
            }
            else
            {
                Toast.makeText(this,
                        R.string.reservation_can_not_reservation,
                        Toast.LENGTH_SHORT).show();
            }
            f = super.done();
        }
        return f;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver stops getting broadcasts once
        // the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    
}
