/*
 * Builds and fills one reservation row: the classmates' avatars and count, the coach name, the
 * time and course, and a more button that opens a MenuDialog. getView inflates the views once and
 * must run before update. update loads the avatars through Cache, which calls back getStudent with
 * the target view, and it queries the coach record in the background. A click on an avatar, the
 * coach name or the more button is routed by its tag. A cancel from the menu is passed up with the
 * coach found for the row, and then the menu is dismissed.
 */
package com.obritor.my_reservation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Coach;
import com.obritor.data.Schedule;
import com.obritor.data.Student;
import com.obritor.dialog.ZoomImgDialog;
import com.obritor.util.Cache;
import com.obritor.util.StartApi;
import com.obritor.util.Util;
import com.obritor.widget.CircleImageView;

import java.util.List;

public class MyReservationItem implements Cache.OnGetStudentListener, View.OnClickListener, MenuDialog.OnMenuDialogOnClickListener{
	private Context mContext;
	
	private LayoutInflater mInflater;
	private View contentView;

	private TextView studentCount;
	private TextView coachName;
	private TextView reservationTime;
	private TextView reservationType;
	private ImageButton moreBtn;
	private CircleImageView studentIcon_1;
	private CircleImageView studentIcon_2;
	private CircleImageView studentIcon_3;
	/**
	 * The three avatar views in order. Each view's position in this array is also its id and the
	 * index onClick uses.
	 */
	protected ImageView[] photos = null;
	
	protected Schedule schedule = null;
	protected MenuDialog menuDialog;
	protected ZoomImgDialog zoomImgDialog = null;
	private OnCancelListener mListener;
	/**
	 * Set only when the coach query returns a record for the schedule now shown, and null before
	 * that.
	 */
	protected Coach curCoach;
	
	public interface OnCancelListener{
		public void onCancelSchedule(Schedule curSchedule, Coach curCoach);
	}
	
	public void setOnCancelListener(OnCancelListener listener){
		mListener = listener;
	}
	
	public MyReservationItem(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public View getView(){
		if(contentView != null){
			return contentView;
		}else{
			// Inflated once. Later calls return the same view, so the listeners and tags below are
			// set only once.
			contentView = mInflater.inflate(R.layout.my_reservation_item, null);
			
			studentCount = (TextView) contentView.findViewById(R.id.id_reservation_student_count);
			
			coachName = (TextView) contentView.findViewById(R.id.id_reservation_coach_name);
			coachName.setTag("coachName");
			// Stays hidden until getCoachName makes it visible.
			coachName.setVisibility(View.INVISIBLE);
			coachName.setClickable(true);
			coachName.setOnClickListener(this);
			
			reservationTime = (TextView) contentView.findViewById(R.id.id_reservation_item_time);
			reservationType = (TextView) contentView.findViewById(R.id.id_reservation_item_type);
			
			moreBtn = (ImageButton) contentView.findViewById(R.id.id_reservation_more_btn);
			moreBtn.setTag("moreBtn");
			moreBtn.setOnClickListener(this);
			
			studentIcon_1 = (CircleImageView) contentView.findViewById(R.id.id_reservation_student_1);
			studentIcon_2 = (CircleImageView) contentView.findViewById(R.id.id_reservation_student_2);
			studentIcon_3 = (CircleImageView) contentView.findViewById(R.id.id_reservation_student_3);
			
			photos = new ImageView[3];
			photos[0] = studentIcon_1;
			photos[1] = studentIcon_2;
			photos[2] = studentIcon_3;

			int i = 0;
			for(ImageView imageView : photos){
				imageView.setClickable(true);
				// Replaces the layout id with 0, 1 or 2, so onClick can read the avatar index from
				// v.getId().
				imageView.setId(i);
				imageView.setTag("imageView");
				imageView.setOnClickListener(this);
				imageView.setVisibility(View.INVISIBLE);
				i++;
			}
			
			return contentView;
		}
	}
	
	public void update(Schedule schedule){
		this.schedule = schedule;
		// When reservedStudents is null, the avatars and count keep whatever the previous schedule
		// left.
		if(schedule.reservedStudents != null){
			//reset
			for(int j = 0;j < photos.length;j++){
				// Both the bitmap and the drawable are cleared, so a reused row shows no avatar
				// from its last schedule while the new loads are pending.
				photos[j].setImageBitmap(null);
				photos[j].setImageDrawable(null);
				photos[j].setVisibility(View.INVISIBLE);
			}
			List<String> reserStudents = schedule.reservedStudents;
			Student curStudent = MyApplication.getInstance().getCurStudent();
			// This removes the current student from the schedule's own list, in place. Indexes in
			// onClick then match photos, and count covers classmates only. photos has three slots,
			// so only the first three classmates get an avatar.
			reserStudents.remove(curStudent.getStudentId());
			
			int count = reserStudents.size();
			studentCount.setText(mContext.getResources().getString(R.string.my_reservation_same_car_student) + "(" + count + ")");
			// Example: with four classmates the count reads 4, but only indexes 0 to 2 start a
			// load. Each avatar becomes visible only when its Cache callback arrives.
			for(int i = 0;i < count && i < photos.length;i++){
				Cache.getStudent(reserStudents.get(i), MyReservationItem.this, photos[i]);
			}
		}
		
		// The coach name is fetched again on every update. curCoach and the name are empty until
		// the query returns a coach for this schedule.
		curCoach = null;
		coachName.setText("");
		getCoachName(schedule.coachId, coachName);
		
		reservationTime.setText(schedule.time);
		reservationType.setText(schedule.course);
	}
	
	private void getCoachName(String coachId, final TextView textView){
		// Captures the schedule at call time. update replaces the schedule field when the row is
		// reused, and the callback compares the two.
		final Schedule shown = schedule;
		textView.setVisibility(View.VISIBLE);
		AVQuery<AVObject> query = new AVQuery<>("Coach");
		query.whereEqualTo("coachId", coachId);
		query.findInBackground(new FindCallback<AVObject>() {
		    public void done(List<AVObject> avObjects, AVException e) {
		        if (e == null) {
		        	// A recycled row may show another schedule by now, and the coach may be gone
		        	// from the store; neither changes the row.
		        	if (shown != schedule || avObjects.size() == 0) {
		        		return;
		        	}
		        	curCoach = new Coach(avObjects.get(0));
		        	final String name = curCoach.getFullName();
					// post queues the text change on the view. The schedule is checked again there
					// because the row can be refilled in between.
					textView.post(new Runnable() {
						public void run() {
							if (shown == schedule) {
								textView.setText(getBastInfo(name));
							}
						}
					});
		            Log.d("成功", "查询到" + avObjects.size() + " 条符合条件的数据");
		        } else {
		            Log.d("失败", "查询错误: " + e.getMessage());
		        }
		    }
		});
	}
	
	/**
	 * Appends the coach suffix string to the name. Example: a three-character name gives start 3,
	 * so characters 0 to 3 are bold and 3 to the end are grey 0x616161 at 0.82 size.
	 */
	private SpannableString getBastInfo(String title){
		int start = title.length();
		String str = title + mContext.getResources().getString(R.string.my_reservation_coach);
		int end = str.length();
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(new ForegroundColorSpan(android.graphics.Color.rgb(0x61, 0x61, 0x61)), start, end, 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new RelativeSizeSpan(0.82f), start, end, 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, start,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	@Override
	public void onClick(View v) {
		if(v.getTag().equals("imageView")){
			// Guards against an avatar index past the end of the list. Cache then calls getStudent
			// with the zoom dialog as the target.
			if(v.getId() < schedule.reservedStudents.size()){
				if(zoomImgDialog == null){
					zoomImgDialog = new ZoomImgDialog(mContext, R.style.zoom_dialog);
				}
				Cache.getStudent(schedule.reservedStudents.get(v.getId()), MyReservationItem.this, zoomImgDialog);
			}
		}else if(v.getTag().equals("coachName")){
			if(curCoach != null){
				StartApi.startCoachInfo(mContext, curCoach);
			}
		}else if(v.getTag().equals("moreBtn")){
			// Created once per row and then reused. The row registers itself to receive the
			// cancel.
			if(menuDialog == null){
				menuDialog = new MenuDialog(mContext, R.style.my_dialog);
				menuDialog.setOnMenuDialogOnClickListener(this);
			}
			menuDialog.showMune(moreBtn, schedule);
		}
	}

	@Override
	public void getStudent(Student student, Object object) {
		// The second argument is the target passed to Cache.getStudent: the zoom dialog for an
		// avatar tap, otherwise one of the avatar views.
		if(object instanceof ZoomImgDialog){
			zoomImgDialog.setZoomImgeRes(student.getAvatarURL(), student.getFullName());
		}else{
			// The avatar is loaded at the size dip2px(61) gives, for both width and height.
			int size = Util.instence(mContext).dip2px(61);
			((ImageView)object).setVisibility(View.VISIBLE);
			Util.instence(mContext).loadImgToView(mContext, student.getAvatarURL(), size, size, ((ImageView)object));
		}
	}

	@Override
	public void onCancelSchedule(Schedule curSchedule) {
		if(mListener != null){
			mListener.onCancelSchedule(curSchedule, curCoach);
		}
		// menuDialog is set by now, because only the MenuDialog created in onClick calls this
		// method. dismiss also restores the more button's normal background.
		menuDialog.dismiss();
	}
}
