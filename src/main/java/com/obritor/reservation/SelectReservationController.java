/*
 * Lets a student pick up to five schedules on the current page and reserve them in one commit.
 * Item holders register under their schedule's objectId, so a change in selection can be pushed to
 * every holder showing that schedule. onSelect and unSelect keep the selected list and the commit
 * button in step; the button shows the count and slides in or out. A page change clears the whole
 * selection. A commit saves each schedule on a worker thread, then returns to the UI thread to
 * report, reload and broadcast. setReservationLayout must run first, because it finds the commit
 * button and wires the pager adapter and category to this controller.
 */
package com.obritor.reservation;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Schedule;
import com.obritor.data.Student;
import com.obritor.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectReservationController extends ReservationController implements ReservationCategory.OnPageChangeListener, SelectReservationItemHolder.OnScheduleSelectListener {
	private List<Schedule> selectedSchedule = new ArrayList<Schedule>();// the schedules be selected by student
	/**
	 * Maps a schedule objectId to the holders now bound to it; it holds a list because several
	 * holders can register the same id.
	 */
	private HashMap<String, List<ViewHolder>> holderMaps = new HashMap<String, List<ViewHolder>>();
	private TextView commit = null;// commit button
	/**
	 * Format string that takes the selected count; updateCommit fills it.
	 */
	private String commitTxt = "";
	private ProgressBar progerssBar = null; // the commit progressbar
	/**
	 * Written by the commit worker thread and read afterwards inside runOnUiThread.
	 */
	private int successCount = 0;

	public SelectReservationController(Context context) {
		super(context);
	}

	@Override
	public void setReservationLayout(ViewGroup vg) {
		super.setReservationLayout(vg);
		commit = (TextView) Util.instence(context).$(vg, R.id.reservation_commit);
		commit.setOnClickListener(commitClickListener);
		commitTxt = context.getResources().getString(R.string.reservation_click_commit);
		// The pager adapter hands these to every ReservationAdapter it creates, so the items
		// become selectable and report to this controller.
		pagerAdapter.setCanSelected(true);
		pagerAdapter.setSelectListener(this);
		category.setPageChangeListener(this);
	}

	@Override
	public void registViewHolder(ViewHolder holder, Schedule schedule) {
		// The first holder for an id creates its list; entries stay in the map even after their
		// list empties.
		if (holderMaps.get(schedule.objectId) == null) {
			holderMaps.put(schedule.objectId, new ArrayList<>());
		}
		holderMaps.get(schedule.objectId).add(holder);
		Log.i("select", "regist " + schedule.objectId);
	}

	@Override
	public void unregistViewHolder(ViewHolder holder, Schedule schedule) {
		if (holderMaps.get(schedule.objectId) != null && holderMaps.get(schedule.objectId).contains(holder)) {
			holderMaps.get(schedule.objectId).remove(holder);
		}
	}

	@Override
	public boolean onSelect(Schedule schedule) {
		boolean canSelect = true;
		// At five selected, the call adds nothing and returns false; the holder then resets its
		// flag and shows a toast.
		if (selectedSchedule.size() == 5) {
			canSelect = false;
		} else {
			selectedSchedule.add(schedule);
			updateCommit(true);
		}
		return canSelect;
	}

	@Override
	public boolean unSelect(Schedule schedule) {
		if (selectedSchedule.contains(schedule)) {
			selectedSchedule.remove(schedule);
		}
		// Runs even when the schedule was not in the list, so the button text is always redrawn.
		updateCommit(false);
		return true;
	}

	@Override
	public void pageChanged(int current) {
		// Recorded before clearing, so the button updates only when something was actually
		// deselected.
		boolean change = selectedSchedule.size() > 0;
		for (Schedule schedule : selectedSchedule) {
			schedule.selected = false;
			List<ViewHolder> holders = holderMaps.get(schedule.objectId);
			for (ViewHolder holder : holders) {
				holder.setSelected(schedule.selected);
			}
		}
		selectedSchedule.clear();
		if (change) {
			updateCommit(false);
		}
	}

	private void updateSelectHolder(Schedule schedule) {
		List<ViewHolder> holders = holderMaps.get(schedule.objectId);
		for (ViewHolder holder : holders) {
			holder.setSelected(schedule.selected);
		}
	}

	private void updateCommit(boolean isSelect) {
		// For example, with 3 selected, commitTxt is formatted with 3.
		String txt = String.format(commitTxt, selectedSchedule.size());
		// Text after the first newline is drawn white, bold and at 0.7 size.
		SpannableString spanStr = getBaseInfo(txt, Color.parseColor("#ffffff"), 0.7f, "\n");
		commit.setText(spanStr);
		if (selectedSchedule.size() > 0) {
			// The button slides up from its own height to 0 only when the count goes from 0 to 1;
			// further selections only change the text. At zero it slides back down, and its
			// visibility is left as it was.
			if (isSelect && selectedSchedule.size() == 1) {
				translateYAnimation(commit.getHeight(), 0);
			}
			commit.setVisibility(View.VISIBLE);
		} else {
			translateYAnimation(0, commit.getHeight());
		}
	}

	private static SpannableString getBaseInfo(String name, int color, float proportion, String divide) {
		SpannableString spanStr = new SpannableString(name);
		// With no divider the text is returned without styling.
		if (name.contains(divide)) {
			int start = name.indexOf(divide);
			ForegroundColorSpan godefaultColor = new ForegroundColorSpan(color);
			spanStr.setSpan(godefaultColor, start, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(proportion);
			spanStr.setSpan(sizeSpan, start, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
			spanStr.setSpan(boldSpan, start, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanStr;
	}

	private void translateYAnimation(float from, float to) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(commit, "translationY", from, to);
		animator.setDuration(200);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.start();
	}
	/*
	 * commit button clicklistener
	 */
	View.OnClickListener commitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (selectedSchedule.size() > 0) {
				// The selection is copied and then cleared, so the button resets at once and the
				// worker iterates a list that later selections cannot change.
				final ArrayList<Schedule> tempSchedules = new ArrayList<>();
				tempSchedules.addAll(selectedSchedule);
				selectedSchedule.clear();
				updateCommit(false);
				loading.showLoading();
				successCount = 0;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Student student = MyApplication.getInstance().getCurStudent();
							if (student.getMyReservation() == null) {
								student.setMyReservation(new ArrayList<>());
							}
							// A failed save stops the loop. Later schedules are then not saved,
							// while the Student record still takes the ones already saved, which
							// successCount reports.
							for (Schedule schedule : tempSchedules) {
								// Refers to the existing Schedule by id; reservedStudents is sent
								// as the local list with the current student's id appended.
								AVObject post = AVObject.createWithoutData("Schedule", schedule.objectId);
								if (schedule.reservedStudents == null) {
									schedule.reservedStudents = new ArrayList<String>();
								}
								schedule.reservedStudents.add(MyApplication.getInstance().getCurStudent().getStudentId());
								post.put("reservedStudents", schedule.reservedStudents);
								try {
									post.save();
								} catch (AVException e) {
									e.printStackTrace();
									break;
								}
								student.getMyReservation().add(post.getObjectId());
								successCount++;
							}
							// The Student record is saved once, after the loop, with every id
							// collected; if this save throws, the catch below still lets the toast
							// report successCount.
							AVObject post = AVObject.createWithoutData("Student", student.getObjectId());
							post.put("myReservation", student.getMyReservation());
							post.save();
						} catch (AVException e) {
							e.printStackTrace();
						}
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Fewer saved than selected shows the failure as well.
								Toast.makeText(context,
										String.format(context.getResources().getString(successCount < tempSchedules.size()
												? R.string.reservation_failed : R.string.reservation_success),
												successCount), Toast.LENGTH_SHORT).show();
								// Reloads the coach's schedules so that the pages show the new
								// reservations.
								getSchedule(coachId);
								loading.hideLoading();
								// The broadcast goes out only when at least one schedule was
								// saved.
								if(successCount > 0) {
									LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
									lbm.sendBroadcast(new Intent("reservation_changed_action"));
									Log.i("action", "send broadcast reservation_changed_action");
								}
							}
						});
					}
				}).start();
			}

		}

	};

}
