/*
 * Copies a review record's coach and student ids, its rating narrowed to float, its comment text
 * and its creation time into public fields.
 */
package com.obritor.data;

import com.avos.avoscloud.AVObject;

import java.util.Date;

public class Review {
    public String objectId = "";
    public String coachId = "";
    public String studentId = "";
    public float rating = 0;
    public String comment = "";
    public Date createAt = null;

    public Review (AVObject reviewObject) {
        this.objectId = reviewObject.getObjectId();
        this.coachId = reviewObject.getString("coachId");
        this.studentId = reviewObject.getString("studentId");
        this.rating = reviewObject.getNumber("rating").floatValue();
        this.comment = reviewObject.getString("comment");
        // Taken from the record's built-in creation timestamp rather than from a stored key.
        this.createAt = reviewObject.getCreatedAt();
    }
}
