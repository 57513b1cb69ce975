/*
 * One row of the reservation list: a vertical layout that stacks one item view per schedule of a
 * day. update adds item holders as needed, shows and fills one per schedule, and hides the rest,
 * so holders are reused and never removed. Whether a new item is selectable, and which listener it
 * gets, are read when the item is created, so setCanSelected and setSelectListener must come
 * before the first update. getLayout must also run before update, because new item views are added
 * to mainLayout.
 */
package com.obritor.reservation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obritor.data.Schedule;
import com.obritor.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ReservationHolder extends ViewHolder<List<Schedule>>{
    private LinearLayout mainLayout = null;
    private List<ReservationItemHolder> itemHolders = new ArrayList<ReservationItemHolder>();
    private boolean canSelected = false;
    private SelectReservationItemHolder.OnScheduleSelectListener selectListener = null;

    public ReservationHolder(Context context) {
        super(context);
    }

    public void setSelectListener(SelectReservationItemHolder.OnScheduleSelectListener selectListener){
        this.selectListener = selectListener;
    }

    public void setCanSelected(boolean sel){
        this.canSelected = sel;
    }

    @Override
    public void update(List<Schedule> schedule) {
        int i = 0;
        for (; i < schedule.size(); i++) {
            // A holder is added only when this list is longer than any shown before; for example,
            // 3 holders and 5 schedules adds items 3 and 4.
            if(itemHolders.size() - 1 < i){
                addReservationItem(i);
            }
            itemHolders.get(i).getLayout().setVisibility(View.VISIBLE);
            itemHolders.get(i).update(schedule.get(i));
            // regist is called on selectable items at every update, not just when they are
            // created.
            if(itemHolders.get(i) instanceof SelectReservationItemHolder){
                ((SelectReservationItemHolder)itemHolders.get(i)).regist();
            }
        }
        // Holders past the last schedule stay attached but are set to GONE, so they take no space.
        for(int j = itemHolders.size() - 1; j >= i; j--){
            itemHolders.get(j).getLayout().setVisibility(View.GONE);
        }
    }

    private void initMainLayout(){
        mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.setPadding(Util.instence(context).dip2px(11), 0, Util.instence(context).dip2px(11), 0);
        mainLayout.setLayoutParams(params);
    }

    @Override
    public View getLayout() {
        if(mainLayout != null){
            return mainLayout;
        }else{
            initMainLayout();
            return mainLayout;
        }
    }

    private void addReservationItem(int i){
        ReservationItemHolder holder;
        if(canSelected){
            holder = new SelectReservationItemHolder(context);
            ((SelectReservationItemHolder)holder).setScheduleSelectListener(selectListener);
        }else{
            holder = new ReservationItemHolder(context);
        }
        itemHolders.add(holder);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.instence(context).dip2px(122));
        // Only items after the first get a 10dp top gap.
        if(i > 0){
            params.topMargin = Util.instence(context).dip2px(10);
        }
        mainLayout.addView(holder.getLayout(), params);
    }

    @Override
    public void destory() {
        for(ViewHolder holder : itemHolders){
            holder.destory();
        }
    }

    @Override
    public void clear() {
        for(ViewHolder holder : itemHolders){
            holder.clear();
        }
    }
}
