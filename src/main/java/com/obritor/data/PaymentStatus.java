/*
 * Snapshots a staged payment plan from a backend record: five per-stage amounts, the transaction
 * they belong to and the stage reached so far. Each value is read as a Number and narrowed, the
 * amounts to float and the stage to int, so a fractional stage is truncated. The field
 * StageFiveAmount is filled from the key stageFiveAmount.
 */
package com.obritor.data;

import com.avos.avoscloud.AVObject;

public class PaymentStatus {
    public String objectId = "";
    public String transactionId = "";
    public float stageOneAmount = 0;
    public float stageTwoAmount = 0;
    public float stageThreeAmount = 0;
    public float stageFourAmount = 0;
    public float StageFiveAmount = 0;
    public int currentStage = 0;

    public PaymentStatus(AVObject paymentStatus) {
        this.objectId = paymentStatus.getObjectId();
        this.transactionId = paymentStatus.getString("transactionId");
        this.stageOneAmount = paymentStatus.getNumber("stageOneAmount").floatValue();
        this.stageTwoAmount = paymentStatus.getNumber("stageTwoAmount").floatValue();
        this.stageThreeAmount = paymentStatus.getNumber("stageThreeAmount").floatValue();
        this.stageFourAmount = paymentStatus.getNumber("stageFourAmount").floatValue();
        this.StageFiveAmount = paymentStatus.getNumber("stageFiveAmount").floatValue();
        this.currentStage = paymentStatus.getNumber("currentStage").intValue();
    }
}
