/*
 * Feeds a list of students to an AdapterView, reusing row views through a StudentItemHolder stored
 * in each row's tag. refreshUI swaps in a new list and notifies observers, and the count is zero
 * until it is first called.
 */
package com.obritor.studentlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obritor.data.Student;

import java.util.List;

/**
 * Rows of students, each bound by a StudentItemHolder kept as the row's tag.
 */
public class StudentListAdapter extends BaseAdapter {
    private Context context = null;
    private List<Student> students = null;

    public StudentListAdapter(Context context) {
        this.context = context;
    }

    public void refreshUI(List<Student> students) {
        // The list is kept by reference, so later changes to it show only after another notify or
        // refreshUI.
        this.students = students;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return students == null ? 0 : students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they don't stay with a student across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentItemHolder holder;
        if (convertView == null) {
            holder = new StudentItemHolder(context);
            // The holder goes into the row's tag, so a recycled convertView can hand it back below
            // without building a new holder.
            holder.getLayout().setTag(holder);
        } else {
            holder = (StudentItemHolder) convertView.getTag();
        }
        holder.update(students.get(position));
        return holder.getLayout();
    }
}
