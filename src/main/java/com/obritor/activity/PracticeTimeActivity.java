/*
 * Shows a coach's practice time in a layout driven by ReservationController and adds an "add time"
 * button that opens AddTimeActivity with the coach's ID. The coach is read once from
 * MyApplication. A local broadcast with action "add_time_action" makes the receiver pass the coach
 * ID to the controller again. The receiver is registered at the end of onCreate and unregistered
 * in onDestroy.
 */
package com.obritor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.coachlist.SideMenuListAdapter;
import com.obritor.data.Coach;
import com.obritor.reservation.ReservationController;
import com.obritor.util.Util;

public class PracticeTimeActivity extends BaseToolBarActivity implements
		SideMenuListAdapter.OnSideMenuClickListener{
	private Coach coach = null;
	private Button addTime = null;
	private ReservationController controller = null;

	/**
	 * Reacts only to "add_time_action". Nothing happens when the controller or coach is null.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("action", "get action is " + intent.getAction());
			if (intent.getAction().equals("add_time_action")) {
				if (controller != null && coach != null) {
					controller.setCoachId(coach.getCoachId());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The coach is read once here. It is null when none is set (e.g. after the process was
		// restored); the screen then stays empty.
		coach = MyApplication.getInstance().getCurCoach();
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.reservation_layout, null);
		// The controller gets the inflated layout before the layout is attached and before any
		// coach ID is set.
		controller = new ReservationController(this);
		controller.setReservationLayout(layout);
		MyApplication.getInstance().addActivity(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.id_toolbar);
		contentLayout.addView(layout, params);
		setSideMenuValue();
		setToolbarEvent(R.string.practice_time);
		floatBtn.setVisibility(View.GONE);
		listAdapter.setOnSideMenuClickListener(this);

		// Built in code with white 15sp text on a transparent background.
		addTime = new Button(this);
		addTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		addTime.setText(R.string.add_time);
		addTime.setGravity(Gravity.CENTER);
		addTime.setTextColor(getResources().getColor(android.R.color.white));
		addTime.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		addTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (coach != null) {
					Intent intent = new Intent(PracticeTimeActivity.this,
							AddTimeActivity.class);
					intent.putExtra("coachId", coach.getCoachId());
					startActivity(intent);
				}
			}
		});
		// The button is 56dp tall and pinned to the right edge of mainLayout with a 17dp margin.
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, Util.instence(this).dip2px(56),
				Gravity.RIGHT);
		params1.rightMargin = Util.instence(this).dip2px(17);
		mainLayout.addView(addTime, params1);
		// Marks side-menu entry 0 as selected. onSideItemClickEvent applies the same index again.
		listAdapter.refreshSelectItem(0);
		
		if (coach != null) {
			// This is the initial controller setup. The broadcast receiver repeats the same call
			// later.
			controller.setCoachId(coach.getCoachId());
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("add_time_action");
		// LocalBroadcastManager delivers only broadcasts sent within this app process.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	public void onSideItemClickEvent(boolean logout) {
		// Closes the drawer and keeps entry 0 highlighted. On logout the activity is finished.
		if (listAdapter != null) {
			if (mDrawerLayout != null) {
				mDrawerLayout.closeDrawers();
			}
			listAdapter.refreshSelectItem(0);
			if (logout) {
				finish();
			}
		}
	}
}
