/*
 * Drives a side menu list whose rows, icons and click actions depend on whether the current user
 * is a student or a coach. Three parallel arrays of resource ids hold the titles and the unfocused
 * and focused icons, and getView indexes all three by row position. setItemValue swaps those
 * arrays and records the user type that the click handler later branches on. Each row carries its
 * position as its view id, so one shared click listener maps a tap to an action, marks that row
 * selected and notifies the caller. Logout goes through a lazily created dialog that calls back
 * into onLogout.
 */
package com.obritor.coachlist;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.activity.LoginActivity;
import com.obritor.coachinfo.CallDialog;
import com.obritor.data.Student;
import com.obritor.util.StartApi;
import com.umeng.analytics.MobclickAgent;

public class SideMenuListAdapter extends BaseAdapter implements
		LogOutDialog.OnLogOutBtnListener {

	private Context mContext;
	/**
	 * Index of the highlighted row; getView compares it with each position, so a value outside the
	 * list highlights nothing.
	 */
	private int select_item = 0;
	private OnSideMenuClickListener mListener;

	private String curType = MyApplication.USER_TYPE_STUDENT;

	/**
	 * Created on the first logout tap and reused afterwards, with this adapter registered as its
	 * listener.
	 */
	private LogOutDialog logOutDialog;

	public SideMenuListAdapter(Context context) {
		// curType is the student type, as the items shown, until setItemValue is called.
		mContext = context;
		// 默认显示学车界面
		initStudentItemValue();
	}

	/**
	 * Parallel arrays where entry i of each belongs to row i, so they must stay the same length;
	 * the student set has seven rows and the coach set four.
	 */
	private int[] titles;
	private int[] unfocusImgs;
	private int[] focusImgs;

	// 初始化显示学生界面
	private void initStudentItemValue() {
		titles = new int[] { R.string.side_student_menu_car,
				R.string.side_student_menu_list,
				R.string.side_student_menu_calenda,
				R.string.side_student_menu_reservation,
				R.string.side_menu_person,R.string.coach_info_menu_connect,
				R.string.side_menu_exit };
		unfocusImgs = new int[] {
				R.drawable.ic_side_menu_item_car_unfocus,
				R.drawable.ic_side_menu_item_list_unfocus,
				R.drawable.ic_side_menu_item_calenda_unfocus,
				R.drawable.ic_side_menu_item_reservation_unfocus,
				R.drawable.ic_side_menu_item_person_unfocus,
				R.drawable.ic_side_menu_item_call_unfocus,
				R.drawable.ic_side_menu_item_exit_unfocus};
		focusImgs = new int[] { R.drawable.ic_side_menu_item_car_focus,
				R.drawable.ic_side_menu_item_list_focus,
				R.drawable.ic_side_menu_item_calenda_focus,
				R.drawable.ic_side_menu_item_reservation_focus,
				R.drawable.ic_side_menu_item_person_focus,
				R.drawable.ic_side_menu_item_call_focus,
				R.drawable.ic_side_menu_item_exit_focus};
	}

	// 初始化显示教练界面
	private void initCoachItemValue() {
		// Coach rows are train time, my students, person and exit, so click positions 0 to 3 are
		// the only ones a coach can reach.
		titles = new int[] { R.string.side_coach_menu_train_time,
				R.string.side_coach_menu_my_student,
				R.string.side_menu_person,R.string.side_menu_exit};
		unfocusImgs = new int[] { R.drawable.ic_side_menu_item_calenda_unfocus,
				R.drawable.ic_side_menu_item_reservation_unfocus,
				R.drawable.ic_side_menu_item_person_unfocus,
				R.drawable.ic_side_menu_item_exit_unfocus };
		focusImgs = new int[] { R.drawable.ic_side_menu_item_calenda_focus,
				R.drawable.ic_side_menu_item_reservation_focus,
				R.drawable.ic_side_menu_item_person_focus,
				R.drawable.ic_side_menu_item_exit_focus };
	}

	/**
	 * A null type is ignored entirely; a type that matches neither constant still becomes curType
	 * but keeps the current arrays, and the list is still refreshed.
	 */
	public void setItemValue(String type) {
		if (type != null) {
			curType = type;
			if (type.equals(MyApplication.USER_TYPE_STUDENT)) {
				initStudentItemValue();
			} else if (type.equals(MyApplication.USER_TYPE_COACH)) {
				initCoachItemValue();
			}
			SideMenuListAdapter.this.notifyDataSetChanged();
		}
	}

	/**
	 * Lets the host mark a row selected without running that row's click action.
	 */
	public void refreshSelectItem(int item) {
		select_item = item;
		SideMenuListAdapter.this.notifyDataSetChanged();
	}

	public void setOnSideMenuClickListener(OnSideMenuClickListener lis) {
		mListener = lis;
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.coach_side_menu_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.id_side_menu_item_title);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.id_side_menu_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (select_item == position) {
			holder.iconView.setImageResource(focusImgs[position]);
			holder.textView
				.setTextColor(-2000585);
		} else {
			holder.iconView.setImageResource(unfocusImgs[position]);
			holder.textView
				.setTextColor(-12172219);
		}
		holder.textView.setText(titles[position]);
		// The view id carries the position into clickListener, which reads it back with getId; it
		// is set on every bind because recycled views move between positions.
		convertView.setId(position);
		convertView.setOnClickListener(clickListener);
		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = v.getId();
			Log.v("lgx", "onClick position == " + position);
			// Case numbers are row positions and mean different rows for each user type, so each
			// case branches on curType; cases 4 to 6 exist only in the student list.
			switch (position) {
			case 0:
				if (curType.equals(MyApplication.USER_TYPE_STUDENT)) {
					StartApi.startHahaStudent(mContext);
				} else if (curType.equals(MyApplication.USER_TYPE_COACH)) {
					StartApi.startPracticeTimeActivity(mContext);
				}
				break;
			case 1:
				if (curType.equals(MyApplication.USER_TYPE_STUDENT)) {
					StartApi.startCoachList(mContext);
				} else if (curType.equals(MyApplication.USER_TYPE_COACH)) {
					StartApi.startStudentListActivity(mContext);
				}
				break;
			case 2:
				if (curType.equals(MyApplication.USER_TYPE_STUDENT)) {
					Student student = MyApplication.getInstance().getCurStudent();
					// Skipped when row 2 is already selected, so tapping it again does not start
					// the reservation screen a second time.
					if ((student != null) && (select_item != 2)) {
						StartApi.startReservation(mContext, student.getMyCoachId());
					}
				} else if (curType.equals(MyApplication.USER_TYPE_COACH)) {
					StartApi.startCoachPage(mContext);
				}
				break;
			case 3:
				if (curType.equals(MyApplication.USER_TYPE_STUDENT)) {
					StartApi.startMyReservation(mContext);
				} else if (curType.equals(MyApplication.USER_TYPE_COACH)) {
					if(logOutDialog == null){
						logOutDialog = new LogOutDialog(mContext);
						logOutDialog.setOnLogOutBtnListener(SideMenuListAdapter.this);
					}
					logOutDialog.show();
				}
				break;
			case 4:
				StartApi.startMyPage(mContext);
				break;
			case 5:
				// A new call dialog is built on each tap, titled with the service string from
				// resources.
				CallDialog dia = new CallDialog(mContext, mContext.getResources().getString(R.string.coach_call_service), "4000123456");
				dia.show();
				break;
			case 6:
				if(logOutDialog == null){
					logOutDialog = new LogOutDialog(mContext);
					logOutDialog.setOnLogOutBtnListener(SideMenuListAdapter.this);
				}
				logOutDialog.show();
				break;	
			default:
				break;
			}
			// Every tap, including one that only opens a dialog, moves the highlight to the tapped
			// row.
			select_item = position;
			SideMenuListAdapter.this.notifyDataSetChanged();
			// Passes the dialog's logout flag as it stands right after the click. It is false when
			// no logout dialog has been created yet; a confirmed logout is reported from onLogout.
			boolean boo = false;
			if(logOutDialog != null){
				boo = logOutDialog.logout;
			}
			if(mListener != null){
				mListener.onSideItemClickEvent(boo);
			}
		}
	};

	private static class ViewHolder {
		TextView textView;
		ImageView iconView;
	}

	public interface OnSideMenuClickListener {
		public void onSideItemClickEvent(boolean boo);
	}

	@Override
	public void onLogout() {
		MobclickAgent.onProfileSignOff();
		AVUser.logOut();
		MyApplication.getInstance().setCurCoach(null);
		MyApplication.getInstance().setCurStudent(null);
		Intent in = new Intent(mContext,LoginActivity.class);
		mContext.startActivity(in);
		logOutDialog.dismiss();
		if(mListener != null){
			mListener.onSideItemClickEvent(true);
		}
	}

	@Override
	public void onBack() {
		
	}

}
