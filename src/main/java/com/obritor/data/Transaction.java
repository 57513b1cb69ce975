/*
 * Reads one payment record's id, its student and coach ids and its paid price narrowed to float;
 * paymentMethod is never read from the record and keeps its fixed initial label.
 */
package com.obritor.data;

import com.avos.avoscloud.AVObject;

public class Transaction {
    public String objectId = "";
    public String studentId = "";
    public String coachId = "";
    public float paidPrice = 0;
    public String paymentMethod = "支付宝";

    public Transaction(AVObject transaction) {
        this.objectId = transaction.getObjectId();
        this.studentId = transaction.getString("studentId");
        this.coachId = transaction.getString("coachId");
        this.paidPrice = transaction.getNumber("paidPrice").floatValue();
    }
}
