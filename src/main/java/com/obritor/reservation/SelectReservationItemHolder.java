/*
 * Shows one schedule row in selectable mode. update fills the reserved photos, marks the remaining
 * slots with an add icon, and shows or hides a selection band according to schedule.selected. A
 * click on a slot at or beyond the reserved count asks the listener to accept a selection, and a
 * click on the band deselects. regist and clear register and unregister this holder with the
 * listener, which then drives setSelected across every holder bound to the same schedule.
 */
package com.obritor.reservation;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Schedule;
import com.obritor.data.Student;

public class SelectReservationItemHolder extends ReservationItemHolder{
    /**
     * Inflated from a ViewStub on the first selection; it stays null until then.
     */
    private ViewGroup selected = null;// student select the band
    private OnScheduleSelectListener selectListener = null;
    public SelectReservationItemHolder(Context context) {
        super(context);
    }
    public interface OnScheduleSelectListener {
        void registViewHolder(ViewHolder holder, Schedule schedule);
        void unregistViewHolder(ViewHolder holder, Schedule schedule);
        boolean onSelect(Schedule schedule);
        boolean unSelect(Schedule schedule);
    }
  //set reservation listener
    public void setScheduleSelectListener(OnScheduleSelectListener listener){
        this.selectListener = listener;
    }
    @Override
    public View getLayout() {
        // The layout is built once by the base class and cached in viewGroup.
        if(this.viewGroup != null){
            return this.viewGroup;
        }
        super.getLayout();
        return this.viewGroup;
    }

    @Override
    public void update(Schedule schedule) {
        super.update(schedule);
        int size = schedule.reservedStudents.size();
        // Slots from the reserved count to the end get the add icon; with 2 reserved, photos[2]
        // onward.
        for(int i=size;i<photos.length;i++){
            photos[i].setImageResource(R.drawable.ic_st_add);
        }
        Log.i("select", "the select is "+schedule.selected);
        if(schedule.selected){
            addSelectView();
        }else{
            if(selected != null) {
                selected.setVisibility(View.GONE);
            }
        }
    }
  //notify the main SelectReservaiontController using the holder item
    public void regist(){
        // Must run after a schedule is bound, because the listener keys holders by
        // schedule.objectId.
        if(selectListener != null){
            selectListener.registViewHolder(this, schedule);
        }
    }
    @Override
    public void onClick(View v) {
        // With 4 reserved, the base click runs here, and the branches below only unselect.
        if(schedule.reservedStudents.size() == 4){
            super.onClick(v);
        }
        if(v.equals(selected)){
            selected.setVisibility(View.GONE);
            schedule.selected = false;
            if(selectListener != null){
                selectListener.unSelect(schedule);
            }
        }else if(v.getId() >= schedule.reservedStudents.size()){
            if(checkIsSelected()){
                Toast.makeText(context, "您已经预约了此时间段", Toast.LENGTH_SHORT).show();
            }else{
                // Set before onSelect so the controller receives a schedule already marked
                // selected; it is reset if the controller refuses.
                schedule.selected = true;
                if(selectListener != null && selectListener.onSelect(schedule)){
                    addSelectView();
                }else {
                    schedule.selected = false;
                    Toast.makeText(context, "一次最多选择5个时间段", Toast.LENGTH_SHORT).show();
                }
            }
        }else if(schedule.reservedStudents.size() != 4){
            super.onClick(v);
        }
    }
    //check if data has been in my reservation
    private boolean checkIsSelected(){
        Student student = MyApplication.getInstance().getCurStudent();
        boolean findStudent = false;
        // Matches the current student's id against the reserved ids; a match means the student
        // already holds this slot.
        for(String id : schedule.reservedStudents){
            if(student.getStudentId().equals(id)){
                findStudent = true;
                break;
            }
        }
        return findStudent;
    }
    @Override
    public void setSelected(boolean sel) {
        // Changes the flag on the bound schedule itself and redraws; the controller calls this for
        // each registered holder.
        this.schedule.selected = sel;
        update(schedule);
    }
    private void addSelectView(){
        if(selected == null){
            // The stub can inflate only once, so it is inflated on first use and later calls only
            // fill and show the band.
            ViewStub sb = (ViewStub)(viewGroup.findViewById(R.id.reservation_selected_stub));
            sb.inflate();
            selected = (ViewGroup) viewGroup.findViewById(R.id.reservation_selected_layout);
            selected.setClickable(true);
            selected.setOnClickListener(this);
        }
        // Set on every call, as a recycled holder's band may show another schedule.
        TextView timeView = (TextView) selected.findViewById(R.id.reservation_selected_time);
        StringBuilder sd = new StringBuilder();
        sd.append(schedule.getDate(context)).append("  ").append(schedule.time).append("\n").append(schedule.course);
        timeView.setText(sd.toString());
        selected.setVisibility(View.VISIBLE);
    }
    @Override
    public void clear() {
        super.clear();
        // Hides any visible band and resets every photo to the add icon before rebinding, then
        // unregisters under the old schedule so that the controller stops updating this holder for
        // it.
        if(selected != null && selected.getVisibility() == View.VISIBLE) {
            selected.setVisibility(View.GONE);
        }
        for(ImageView view : photos){
            view.setImageResource(R.drawable.ic_st_add);
        }
        if(selectListener != null ){
            selectListener.unregistViewHolder(this, this.schedule);
        }
    }
}
