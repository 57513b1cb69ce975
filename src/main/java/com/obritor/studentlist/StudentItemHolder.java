package com.obritor.studentlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obritor.R;
import com.obritor.data.Student;
import com.obritor.data.Transaction;
import com.obritor.reservation.ViewHolder;
import com.obritor.util.Cache;
import com.obritor.util.StartApi;
import com.obritor.util.Util;
import com.obritor.widget.CircleImageView;

/**
 * Binds one Student into a list row: avatar, name, phone and the paid price. Clicking the row
 * opens that student's info page.
 */
public class StudentItemHolder extends ViewHolder<Student> implements Cache.OnGetTransactionListener, View.OnClickListener {
    private ViewGroup vg = null;
    private CircleImageView photo = null;
    private TextView name = null;
    private TextView phone = null;
    private TextView price = null;
    private Student student = null;

    public StudentItemHolder(Context _context) {
        super(_context);
    }

    @Override
    public View getLayout() {
        // The view is inflated only once. Later calls return the same view, so the child fields
        // are looked up a single time.
        if (vg != null) {
            return vg;
        }
        vg = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.student_list_item, null);
        photo = (CircleImageView) Util.instence(context).$(vg, R.id.student_item_photo);
        name = (TextView) Util.instence(context).$(vg, R.id.student_item_name);
        phone = (TextView) Util.instence(context).$(vg, R.id.student_item_phone);
        price = (TextView) Util.instence(context).$(vg, R.id.student_item_price);
        vg.setClickable(true);
        vg.setOnClickListener(this);
        return vg;
    }

    @Override
    public void destory() {

    }

    @Override
    public void clear() {

    }

    @Override
    public void update(Student student) {
        this.student = student;
        Util.instence(context).loadImgToView(context, student.getAvatarURL(), Util.instence(context).dip2px(60), Util.instence(context).dip2px(60), photo);
        // The price TextView travels as the callback's obj. On a cache hit it is filled at once.
        // Otherwise it is filled later, when the query answers. With no transaction or a failed
        // query, the text stays empty.
        price.setText("");
        Cache.getTransaction(student.getStudentId(), this, price);
        name.setText(student.getFullName());
        phone.setText(student.getPhone());
    }

    @Override
    public void getTransactionCache(Transaction transaction, Object obj) {
        // A late answer for a student this reused row no longer shows is dropped.
        if (transaction.studentId.equals(student.getStudentId())) {
            ((TextView) obj).setText("￥" + transaction.paidPrice);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the info page for the student last passed to update().
        StartApi.startCoachStudentInfo(context,student);
    }
}
