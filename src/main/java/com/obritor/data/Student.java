/*
 * Holds a learner's profile, assigned coach id, list of reservation ids, location and completion
 * flag as a serializable value. The record constructor copies each key through the setters. The
 * no-argument constructor leaves every reference null and isFinished at 0, for callers that fill
 * in the fields themselves.
 */
package com.obritor.data;

import com.avos.avoscloud.AVObject;

import java.io.Serializable;
import java.util.List;

public class Student implements Serializable{

    private String objectId;
    private String studentId;
    private String fullName;
    private String avatarURL;
    private String myCoachId;
    private List<String> myReservation;
    private String city;
    private String province;
    private String phoneNumber;
    /**
     * Stored as an int rather than a boolean; the constructor truncates the record's number with
     * intValue, so 1.0 becomes 1.
     */
    private int isFinished = 0;

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public Student() {}

    public Student(AVObject student) {
        this.setObjectId(student.getObjectId());
        this.setStudentId(student.getString("studentId"));
        this.setFullName(student.getString("fullName"));
        this.setAvatarURL(student.getString("avatarURL"));
        this.setMyCoachId(student.getString("myCoachId"));
        this.setMyReservation(student.getList("myReservation"));
        this.setCity(student.getString("city"));
        this.setProvince(student.getString("province"));
        // The record key and the field are both phoneNumber, but the accessors are named getPhone
        // and setPhone.
        this.setPhone(student.getString("phoneNumber"));
        this.setIsFinished(student.getNumber("isFinished").intValue());
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public String getMyCoachId() {
        return myCoachId;
    }

    public void setMyCoachId(String myCoachId) {
        this.myCoachId = myCoachId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes show up in this
     * student.
     */
    public List<String> getMyReservation() {
        return myReservation;
    }

    public void setMyReservation(List<String> myReservation) {
        this.myReservation = myReservation;
    }

    public String getPhone() {
        return phoneNumber;
    }

    public void setPhone(String phone) {
        this.phoneNumber = phone;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
