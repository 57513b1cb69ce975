/*
 * Feeds the sticky-header list, where each row is one day's schedules taken from the nested list
 * passed to refreshUI. getView reuses the ReservationHolder stored in a row's tag and refills it,
 * and getHeaderView shows that day's date taken from its first schedule. Because getHeaderId
 * returns the position, every row gets its own header. The selection mode and listener are copied
 * into a holder only when it is created, so set them before the first refreshUI.
 */
package com.obritor.reservation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obritor.data.Schedule;
import com.obritor.widget.stickylist.StickyListHeadersAdapter;

import java.util.List;

public class ReservationAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context = null;
    private List<List<Schedule>> scheduleLists = null;
    private boolean canSelected = false;
    private SelectReservationItemHolder.OnScheduleSelectListener selectListener = null;


    public ReservationAdapter(Context context){
        this.context = context;
    }

    public void setSelectListener(SelectReservationItemHolder.OnScheduleSelectListener selectListener){
        this.selectListener = selectListener;
    }

    public void setCanSelected(boolean sel){
        this.canSelected = sel;
    }

    public void refreshUI(List<List<Schedule>> schedule) {
        this.scheduleLists = schedule;
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if(convertView == null){
            holder = new HeaderViewHolder(context);
            holder.getLayout().setTag(holder);
        }else{
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Assumes each day list is non-empty, since the date comes from its first schedule.
        holder.update(scheduleLists.get(position).get(0).getDate(context));
        return holder.getLayout();
    }

    @Override
    public long getHeaderId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Before the first refreshUI the list is simply empty.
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
        ReservationHolder holder;
        if(convertView == null){
            holder = new ReservationHolder(context);
            holder.setCanSelected(canSelected);
            holder.setSelectListener(selectListener);
            holder.getLayout().setTag(holder);
        }else{
            holder = (ReservationHolder) convertView.getTag();
        }
        // A recycled holder is cleared before the new day's schedules are drawn into it.
        holder.clear();
        holder.update(scheduleLists.get(position));
        return holder.getLayout();
    }
}
