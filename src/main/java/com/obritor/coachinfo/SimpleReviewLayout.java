/*
 * Builds review rows as children of this LinearLayout, with divider images between rows. Each
 * row's student name and avatar arrive later through Cache.getStudent, which passes that row's
 * ReviewHolder back to getStudent. Taps on a row are reported to the OnReviewClickListener with
 * the row's index in the review list.
 */
package com.obritor.coachinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obritor.R;
import com.obritor.data.Review;
import com.obritor.data.Student;
import com.obritor.util.Cache;
import com.obritor.util.Util;

import java.util.List;

public class SimpleReviewLayout extends LinearLayout implements Cache.OnGetStudentListener, View.OnClickListener {
    private int divide = R.drawable.coach_evaluate_divide;
    private List<Review> reviews = null;
    private Context context = null;

    private OnReviewClickListener clickListener = null;

    public SimpleReviewLayout(Context context) {
        super(context);
        init(context);
    }

    public SimpleReviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnReviewClickListener(OnReviewClickListener listener) {
        this.clickListener = listener;
    }

    private void init(Context context) {
        this.context = context;
    }

    public void setDivide(int resID) {
        divide = resID;
    }

    /**
     * Rows are appended to whatever is already shown, so callers must clear with removeViews
     * before showing a new list; a null list adds nothing.
     */
    public void refreshUI(List<Review> reviews) {
        this.reviews = reviews;
        if (this.reviews != null) {
            int i = 0;
            for (Review reView : this.reviews) {
                // A divider goes before every row except the first, so 3 reviews give 5 children.
                if (i > 0) this.addDivideLine(this);
                ReviewHolder temp = new ReviewHolder(LayoutInflater.from(context).inflate(R.layout.coach_evaluate_item, null));
                Cache.getStudent(reView.studentId, this, temp);
                temp.scoreView.setScore(reView.rating, false);
                temp.detail.setText(reView.comment);
                temp.setCreateAt(reView.createAt);
                temp.getView().setClickable(true);
                temp.getView().setOnClickListener(this);
                // The id is the review's index, not the child index, because dividers sit between
                // rows; onClick hands it back as pos.
                temp.getView().setId(i);
                this.addView(temp.getView());
                i++;
            }
        }
    }

    public void removeViews() {
        this.removeAllViews();
    }

    private void addDivideLine(LinearLayout layout) {
        ImageView temp = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Util.instence(context).dip2px(1));
        // Each divider is 1 dp high with an 8 dp inset on both sides; setDivide only affects
        // dividers added after the call.
        params.leftMargin = Util.instence(context).dip2px(8);
        params.rightMargin = params.leftMargin;
        temp.setBackgroundResource(divide);
        layout.addView(temp, params);
    }

    @Override
    public void getStudent(Student student, Object object) {
        // Each row here has its own holder, so the answer is written straight in without checking
        // which student the row shows.
        ReviewHolder holder = (ReviewHolder) object;
        Util.instence(context).loadImgToView(context, student.getAvatarURL(), Util.instence(context).dip2px(54), Util.instence(context).dip2px(54), holder.photo);
        holder.name.setText(student.getFullName());
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.reviewClick(view, view.getId());
        }
    }

    public interface OnReviewClickListener {
        void reviewClick(View v, int pos);
    }
}
