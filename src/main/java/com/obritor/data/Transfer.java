/*
 * Describes one payout to a coach for a given stage of a transaction, read from a backend record.
 * The constructor fills in the ids, the stage, the float amount and the payee account.
 * payeeAccountType and transferStatus are not read, so they keep their initial values, and a
 * freshly built transfer always shows pending.
 */
package com.obritor.data;

import com.avos.avoscloud.AVObject;

public class Transfer {
    public String objectId = "";
    public String coachId = "";
    public String studentId = "";
    public String transactionId = "";
    public int stage = 0;
    public float amount = 0;
    public String payeeAccount = "";
    public String payeeAccountType = "支付宝";
    public String transferStatus = "pending";

    public Transfer(AVObject transfer) {
        this.objectId = transfer.getObjectId();
        this.coachId = transfer.getString("coachId");
        this.studentId = transfer.getString("studentId");
        this.transactionId = transfer.getString("transactionId");
        this.stage = transfer.getNumber("stage").intValue();
        this.amount = transfer.getNumber("amount").floatValue();
        this.payeeAccount = transfer.getString("payeeAccount");
        this.coachId = transfer.getString("coachId");
    }
}
