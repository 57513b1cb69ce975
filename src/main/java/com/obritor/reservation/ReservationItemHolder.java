/*
 * Shows one schedule as a card with its time, its course, a reserved count and up to four student
 * avatars. update requests each reserved student through Cache.getStudent, passing an ImageView as
 * the token. getStudent then acts on the token it gets back: an ImageView gets the avatar loaded,
 * a ZoomImgDialog gets the avatar and name, and the coach user-type string opens the student's
 * info. Tapping an avatar requests the same student, with the token chosen by the current user
 * type. getLayout must run before update, because update writes into the views it finds.
 */
package com.obritor.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Schedule;
import com.obritor.data.Student;
import com.obritor.dialog.ZoomImgDialog;
import com.obritor.util.Cache;
import com.obritor.util.StartApi;
import com.obritor.util.Util;

import java.util.ArrayList;

public class ReservationItemHolder extends ViewHolder<Schedule> implements Cache.OnGetStudentListener,
        View.OnClickListener{
    protected ViewGroup viewGroup = null;
    private ImageView photo1 = null;
    private ImageView photo2 = null;
    private ImageView photo3 = null;
    private ImageView photo4 = null;
    /**
     * Avatar slots in index order; each slot's view id is set to its index, so a click maps to a
     * student.
     */
    protected ImageView[] photos = null;
    private TextView time = null;
    private TextView course = null;
    private TextView hasSelected = null;
    protected Schedule schedule = null;
    protected ZoomImgDialog zoomImgDialog = null;

    public ReservationItemHolder(Context context){
        super(context);
    }

    @Override
    public View getLayout() {
        if(viewGroup != null){
            return viewGroup;
        }else{
            viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.coach_appointment, null);
            photo1 = (ImageView) viewGroup.findViewById(R.id.appointment_photo11);
            photo2 = (ImageView) viewGroup.findViewById(R.id.appointment_photo12);
            photo3 = (ImageView) viewGroup.findViewById(R.id.appointment_photo13);
            photo4 = (ImageView) viewGroup.findViewById(R.id.appointment_photo14);
            time = (TextView) viewGroup.findViewById(R.id.reservation_time);
            course = (TextView) viewGroup.findViewById(R.id.reservation_course);
            hasSelected = (TextView) viewGroup.findViewById(R.id.reservation_has_reservated);
            photos = new ImageView[4];
            photos[0] = photo1;
            photos[1] = photo2;
            photos[2] = photo3;
            photos[3] = photo4;
            // Ids 0 to 3 replace the layout ids here, so onClick can use them as indexes into
            // reservedStudents.
            int i = 0;
            for(ImageView imageView : photos){
                imageView.setClickable(true);
                imageView.setId(i);
                imageView.setOnClickListener(this);
                i++;
            }
            return viewGroup;
        }
    }

    @Override
    public void destory() {

    }

    @Override
    public void clear() {

    }

    @Override
    public void update(Schedule schedule) {
        this.schedule = schedule;
        // A null list is replaced by an empty one on the schedule itself, so the count shows 0 and
        // onClick can read its size.
        if(schedule.reservedStudents == null){
            schedule.reservedStudents = new ArrayList<String>();
        }
        int size = schedule.reservedStudents.size();
        // Every slot is cleared first, so a reused card shows no avatars from its previous
        // schedule.
        for (ImageView view : photos){
            view.setImageDrawable(null);
        }
        // One avatar slot per reserved student; past the four slots the count alone shows them.
        for(int i = 0; i < size && i < photos.length; i++){
            Cache.getStudent(schedule.reservedStudents.get(i), this, photos[i]);
        }
        time.setText(schedule.time);
        course.setText(schedule.course);
        hasSelected.setText(String.format(context.getResources().getString(R.string.reservation_has_selected), size));
    }

    @Override
    public void getStudent(Student student, Object object) {
        // The token decides the action; the dialog case depends on onClick having created
        // zoomImgDialog.
        if(object instanceof ZoomImgDialog){
            zoomImgDialog.setZoomImgeRes(student.getAvatarURL(), student.getFullName());
        }else if(object.equals(MyApplication.USER_TYPE_COACH)){
            StartApi.startCoachStudentInfo(context, student);
        }else{
            Util.instence(context).loadImgToView(context, student.getAvatarURL(), Util.instence(context).dip2px(56),
                    Util.instence(context).dip2px(56), (ImageView)object);
        }
    }

    @Override
    public void onClick(View view) {
        // Only slots that hold a student respond; with two students, taps on slots 2 and 3 do
        // nothing.
        if(view.getId() < schedule.reservedStudents.size()){
            if(MyApplication.getInstance().getUserType().equals(MyApplication.USER_TYPE_COACH)){
                Cache.getStudent(schedule.reservedStudents.get(view.getId()), this, MyApplication.USER_TYPE_COACH);
            }else{
                if(zoomImgDialog == null){
                    zoomImgDialog = new ZoomImgDialog(context, R.style.zoom_dialog);
                }
                Cache.getStudent(schedule.reservedStudents.get(view.getId()), this, zoomImgDialog);
            }
        }
    }
}
