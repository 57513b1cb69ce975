package com.obritor.coachinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obritor.R;
import com.obritor.data.Review;
import com.obritor.data.Student;
import com.obritor.util.Cache;
import com.obritor.util.Util;

import java.util.List;

/**
 * ListView adapter. Each student's name and avatar arrive later through Cache, and are written
 * into the holder that went out with the request while it still shows that student.
 */
public class ReviewAdapter extends android.widget.BaseAdapter implements Cache.OnGetStudentListener {

    private Context context = null;
    private List<Review> datas = null;

    public ReviewAdapter(Context context) {
        this.context = context;
    }

    public void refreshUI(List<Review> data) {
        // The list is kept by reference. A null list shows zero rows.
        datas = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ReviewHolder holder = null;
        if (view == null) {
            holder = new ReviewHolder(LayoutInflater.from(context).inflate(R.layout.coach_review_item, viewGroup, false));
            holder.getView().setTag(holder);
        } else {
            // A recycled row still carries its holder in its tag.
            holder = (ReviewHolder) view.getTag();
        }
        // The holder goes with the request and comes back as the object argument of getStudent.
        // The row is cleared and tagged with its student, so a late answer for a reused row is dropped.
        holder.name.setText("");
        holder.photo.setImageDrawable(null);
        holder.name.setTag(datas.get(position).studentId);
        Cache.getStudent(datas.get(position).studentId, this, holder);
        holder.scoreView.setScore(datas.get(position).rating, false);
        holder.detail.setText(datas.get(position).comment);
        holder.setCreateAt(datas.get(position).createAt);

        return holder.getView();
    }

    @Override
    public void getStudent(Student student, Object object) {
        ReviewHolder holder = (ReviewHolder) object;
        if (!student.getStudentId().equals(holder.name.getTag())) return;
        // The avatar is loaded at 54dp square.
        Util.instence(context).loadImgToView(context, student.getAvatarURL(), Util.instence(context).dip2px(54), Util.instence(context).dip2px(54), holder.photo);
        holder.name.setText(student.getFullName());
    }
}
