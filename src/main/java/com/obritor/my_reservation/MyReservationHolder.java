/*
 * Keeps a vertical list of reservation item views for one date group, reusing the item objects
 * between updates and passing their cancel events up. getLayout creates the container and must run
 * before update, because new items are added to it.
 */
package com.obritor.my_reservation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obritor.data.Coach;
import com.obritor.data.Schedule;

import java.util.ArrayList;
import java.util.List;

public class MyReservationHolder implements MyReservationItem.OnCancelListener {
	private LinearLayout mainLayout = null;
	private List<MyReservationItem> itemHolders = new ArrayList<MyReservationItem>();
	private Context mContext;
	private OnItemCancelListener mListener;
	
	public interface OnItemCancelListener{
		public void onCancle(Schedule schedule, Coach coach);
	}
	
	public void setOnItemCancelListener(OnItemCancelListener listener){
		mListener = listener;
	}
	
	public MyReservationHolder(Context context) {
		mContext = context;
	}

	public View getLayout(){
		if(mainLayout != null){
			return mainLayout;
		}else{
			initMainLayout();
			return mainLayout;
		}
	}
	
	private void initMainLayout(){
		mainLayout = new LinearLayout(mContext);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(params);
	}
	
	public void update(List<Schedule> schedules){
		int i = 0;
		// An item is created only when the list is longer than any list seen before. Existing
		// items are shown and refilled in order.
		for(i = 0;i < schedules.size();i++){
			if(itemHolders.size() - 1 < i){
				addReservationItem(i);
			}
			itemHolders.get(i).getView().setVisibility(View.VISIBLE);
			itemHolders.get(i).update(schedules.get(i));
		}
		
		// Leftover items are hidden, not removed. With five items and two schedules, i ends at 2,
		// so indexes 4, 3 and 2 are hidden. An empty list hides every item.
		for(int j = itemHolders.size();j > i;j--){
			itemHolders.get(j-1).getView().setVisibility(View.GONE);
		}
	}
	
	private void addReservationItem(int i){
		MyReservationItem item = new MyReservationItem(mContext);
		// The holder listens to every item it creates and forwards each cancel unchanged.
		item.setOnCancelListener(this);
		itemHolders.add(item);
		mainLayout.addView(item.getView());
	}

	@Override
	public void onCancelSchedule(Schedule curSchedule, Coach curCoach) {
		if(mListener != null){
			mListener.onCancle(curSchedule, curCoach);
		}
	}
}
