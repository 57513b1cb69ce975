/*
 * Keeps process-wide, in-memory lookups of students and of transactions, both keyed by student id.
 * The get methods answer from the map when they can; on a miss they run an AVQuery on the backend
 * class of the same name, filtered by "studentId" in the background, store the first match and
 * then call the listener. The listener thus runs at once on a hit, later on a miss, and not at all
 * when the query fails or finds nothing. The caller's obj comes back untouched, so a callback can
 * tell which view or request it belongs to.
 */
package com.obritor.util;

import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obritor.data.Student;
import com.obritor.data.Transaction;

import java.util.HashMap;
import java.util.List;

public class Cache {
    /**
     * Nothing evicts entries on its own; removeStudent and clear are the only ways out, and
     * putStudent overwrites an entry with the same id.
     */
    private static HashMap<String, Student> studentCache = new HashMap<String, Student>();
    private static HashMap<String, Transaction> transactionCache = new HashMap<String, Transaction>();

    public static void putStudent(Student student) {
        studentCache.put(student.getStudentId(), student);
    }

    public static void getStudent(String studentID, final OnGetStudentListener listener, final Object obj) {
        if (studentCache.get(studentID) != null) {
            listener.getStudent(studentCache.get(studentID), obj);
        } else {
            AVQuery<AVObject> query = new AVQuery<AVObject>("Student");
            query.whereEqualTo("studentId", studentID);
            query.findInBackground(new FindCallback<AVObject>() {

                @Override
                public void done(List<AVObject> avObjects, AVException avException) {
                    if (avException == null) {
                        if (!avObjects.isEmpty()) {
                            // Only the first match is used; any further rows for the same id are
                            // ignored.
                            Student student = new Student(avObjects.get(0));
                            studentCache.put(student.getStudentId(), student);
                            listener.getStudent(student, obj);
                        }
                        // The count is logged even when it is zero, a case that leaves the
                        // listener uncalled.
                        Log.d("成功", "查询到" + avObjects.size() + " 条符合条件的数据");
                    } else {
                        Log.d("失败", "查询错误: " + avException.getMessage());
                    }
                }
            });
        }
    }

    public static void removeStudent(String studentID) {
        if (studentCache.containsKey(studentID)) {
            studentCache.remove(studentID);
        }
    }

    public static void clear() {
        // After clear, every lookup goes back to the server until its answer is stored again.
        studentCache.clear();
        transactionCache.clear();
    }

    public static void getTransaction(String studentID, final OnGetTransactionListener listener, final Object obj) {
        if (transactionCache.get(studentID) != null) {
            listener.getTransactionCache(transactionCache.get(studentID), obj);
        } else {
            AVQuery<AVObject> query = new AVQuery<AVObject>("Transaction");
            query.whereEqualTo("studentId", studentID);
            query.findInBackground(new FindCallback<AVObject>() {

                @Override
                public void done(List<AVObject> avObjects, AVException avException) {
                    if (avException == null) {
                        if (!avObjects.isEmpty()) {
                            Transaction transaction = new Transaction(avObjects.get(0));
                            // Keyed by the transaction's own studentId, which StudentItemHolder
                            // compares against its current student before showing paidPrice.
                            transactionCache.put(transaction.studentId, transaction);
                            listener.getTransactionCache(transaction, obj);
                        }
                        Log.d("成功", "查询到" + avObjects.size() + " 条符合条件的数据");
                    } else {
                        Log.d("失败", "查询错误: " + avException.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Implemented by StudentItemHolder, which passes its price TextView as obj.
     */
    public interface OnGetTransactionListener {
        public void getTransactionCache(Transaction transaction, Object obj);
    }

    public interface OnGetStudentListener {

        public void getStudent(Student student, Object obj);
    }

}
