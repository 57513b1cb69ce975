/*
 * Feeds a sticky-header list in which each position is one date group of schedules. Each group has
 * a header showing its date and a MyReservationHolder row. Cancel requests from rows arrive in
 * onCancle, which fills and shows a confirm dialog. On ok, the schedule is removed from the
 * student's reservations and the student from the schedule, each saved to the cloud store in that
 * order. Then the schedule is dropped from the local lists and the activity refreshes.
 */
package com.obritor.my_reservation;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.activity.MyReservationActivity;
import com.obritor.data.Coach;
import com.obritor.data.Schedule;
import com.obritor.data.Student;
import com.obritor.reservation.HeaderViewHolder;
import com.obritor.widget.stickylist.StickyListHeadersAdapter;

import java.util.List;

public class MyReservationStickListAdapter extends BaseAdapter implements StickyListHeadersAdapter, MyReservationHolder.OnItemCancelListener{
	/**
	 * The outer list has one entry per date group, and each inner list holds the schedules of that
	 * date. getCount returns 0 while this is null. refreshUI keeps the caller's list, and
	 * deleteListItem changes it in place.
	 */
	private List<List<Schedule>> scheduleLists = null;
	private Context mContext;
	private LayoutInflater inflater;
	
	private Dialog cancelDialog;
	private TextView dialog_TimeView;
	private TextView dialog_tipView;
	private Button dialog_okBtn;
	private Button dialog_back;
	private ProgressBar dialog_progress;
	
	/**
	 * The context must be a MyReservationActivity, because deleteListItem casts it to call
	 * onRefresh.
	 */
	public MyReservationStickListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void refreshUI(List<List<Schedule>> schedule){
		scheduleLists = schedule;
		notifyDataSetChanged();
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
        if (convertView == null) {
        	holder = new HeaderViewHolder(mContext);
            holder.getLayout().setTag(holder);
        } else {
        	holder = (HeaderViewHolder) convertView.getTag();
        }
        // The date comes from the group's first schedule, so every inner list must be non-empty.
        // deleteListItem drops a group when its last schedule goes.
        holder.update(scheduleLists.get(position).get(0).getDate(mContext));
		return holder.getLayout();
	}

	@Override
	public long getHeaderId(int position) {
		// Each position is its own group, so each one gets its own header id.
		return position;
	}

	@Override
	public int getCount() {
		return scheduleLists == null ? 0 : scheduleLists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyReservationHolder holder;
		if (convertView == null) {
			holder = new MyReservationHolder(mContext);
            // The holder is kept in the layout's tag, so a recycled row view maps back to its
            // holder.
            holder.getLayout().setTag(holder);
        } else {
        	holder = (MyReservationHolder) convertView.getTag();
        }
		holder.update(scheduleLists.get(position));
		// Set on every bind, replacing any earlier listener with this adapter.
		holder.setOnItemCancelListener(this);
		return holder.getLayout();
	}

	@Override
	public void onCancle(final Schedule curSchedule, Coach curCoach) {
		final Student curStudent = MyApplication.getInstance().getCurStudent();
		// The dialog and its views are built once and reused for every cancel.
		if(cancelDialog == null){
			cancelDialog = new Dialog(mContext, R.style.my_dialog);
			initDialogLayout();
		}
		String date = curSchedule.getDate(mContext);
		dialog_TimeView.setText(date + "\n" + curSchedule.time);
		// curCoach is null until the row's coach query found one.
		String tip = String.format(mContext.getResources().getString(R.string.my_reservation_cancel_tip), curCoach == null ? "" : curCoach.getFullName());
		dialog_tipView.setText(tip);
		
		// The listeners are replaced on each call, so ok acts on this schedule and this student,
		// not on those of an earlier request.
		dialog_okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_progress.setVisibility(View.VISIBLE);
				refreshStudentReservation(curStudent, curSchedule);
			}
		});
		
		dialog_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog.dismiss();
			}
		});
		cancelDialog.show();
	}
	
	private void initDialogLayout(){
		View view = inflater.inflate(R.layout.cancel_reservation_dialog_layout, null);
		cancelDialog.setContentView(view);
		
		dialog_progress = (ProgressBar) view.findViewById(R.id.id_reservation_progress);
		dialog_TimeView = (TextView) view.findViewById(R.id.id_reservation_time);
		dialog_tipView = (TextView) view.findViewById(R.id.id_reservation_cancel_tip);
		dialog_okBtn = (Button) view.findViewById(R.id.id_reservation_btn_ok);
		dialog_back = (Button) view.findViewById(R.id.id_reservation_btn_back);
	}
	
	/**
	 * Cancelling is chained: remove the schedule from the student's reservations and save. Only on
	 * success is the student removed from the schedule, and then the row. On any failure the
	 * progress bar hides and the dialog stays open, so ok can be tapped again.
	 */
	private void refreshStudentReservation(final Student curStudent, final Schedule curSchedule){
		if(curStudent != null){
			final List<String> myReservation = curStudent.getMyReservation();
			if(myReservation != null){
				String deletReservation = null;
				for(String reservation : myReservation){
					if(curSchedule.objectId.equals(reservation)){
						deletReservation = reservation;
					}
				}
				// Only the last matching entry is kept, and with no match deletReservation stays
				// null. removed records whether the local list changed, for the restore in the
				// callback.
				final boolean removed = myReservation.remove(deletReservation);
				
				// A reference by object id only, so put and save send just the myReservation
				// field.
				AVObject stutent = AVObject.createWithoutData("Student", curStudent.getObjectId());
		        stutent.put("myReservation", myReservation);
				stutent.saveInBackground(new SaveCallback() {
					@Override
					public void done(AVException e) {
						if(e == null){
							// The second save starts only after this first save succeeds.
							refreshScheduleReservationStudent(curStudent, curSchedule);
						}else{
							// The save failed, so the local list gets the reservation back.
							if(removed){
								myReservation.add(curSchedule.objectId);
							}
							dialog_progress.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Removes the current student's id from the schedule's reservedStudents, saves it, and on
	 * success removes the local row. The row was shown, so MyReservationItem.update already took
	 * this id out of the same list in place. The loop then finds no match unless the id appeared
	 * twice, and the list is saved as shown.
	 */
	private void refreshScheduleReservationStudent(final Student curStudent, final Schedule curSchedule){
		List<String> reservationStudents = curSchedule.reservedStudents;
		if(reservationStudents != null){
			String deletStudent = null;
			for(String student : reservationStudents){
				if(curStudent.getStudentId().equals(student)){
					deletStudent = student;
				}
			}
			reservationStudents.remove(deletStudent);
			AVObject schedule = AVObject.createWithoutData("Schedule", curSchedule.objectId);
			schedule.put("reservedStudents", reservationStudents);
			schedule.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if(e == null){
						deleteListItem(curSchedule);
					}else{
						dialog_progress.setVisibility(View.GONE);
					}
				};
			});
		}
	}
	
	/**
	 * Finds the schedule by objectId across all groups, and the last match wins. Example: if it is
	 * the only schedule in group 2, that group is removed too, so getHeaderView never sees an
	 * empty list.
	 */
	private void deleteListItem(Schedule curSchedule){
		int deleteIndex_1 = -1;
		int deleteIndex_2 = -1;
		for(int i = 0;i < scheduleLists.size();i++){
			List<Schedule> schedules = scheduleLists.get(i);
			for(int j = 0;j < schedules.size();j++){
				if(schedules.get(j).objectId.equals(curSchedule.objectId)){
					deleteIndex_1 = i;
					deleteIndex_2 = j;
				}
			}
		}
		if(deleteIndex_1 != -1 && deleteIndex_2 != -1){
			scheduleLists.get(deleteIndex_1).remove(deleteIndex_2);
			if(scheduleLists.get(deleteIndex_1).size() == 0){
				scheduleLists.remove(deleteIndex_1);
			}
			// The list is notified first, and then the progress bar hides and the confirm dialog
			// closes.
			notifyDataSetChanged();
			if(cancelDialog != null && dialog_progress != null){
				dialog_progress.setVisibility(View.GONE);
				cancelDialog.dismiss();
			}
			// The activity reloads its pages, so load-more neither brings the cancelled schedule
			// back nor skips a reserved one.
			((MyReservationActivity) mContext).onRefresh();
		}
	}
}
