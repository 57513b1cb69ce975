/*
 * Holds a coach's profile, pricing, student counts, rating and payout details as a serializable
 * value built from one backend record. The constructor reads each field by key and routes it
 * through the matching setter. The nested TrainingField object is not read there: it stays null
 * until a caller attaches it with setTrainingField, matched through the stored trainingFieldId.
 * toString prints every field, including that nested object, for logging.
 */
package com.obritor.data;

import com.avos.avoscloud.AVObject;

import java.io.Serializable;
import java.util.List;

public class Coach implements Serializable{
    /**
     * Starts as an empty string, but the constructor overwrites it with the record's object id,
     * just as it overwrites the empty initial values of alipayAccount and qrCodeURL.
     */
    private String objectId = "";
    private String coachId;
    private String phoneNumber;
    private String fullName;
    private String avatarURL;
    private String des;
    private String experienceYear;
    private String course;
    /**
     * price is read as an int and actualPrice as a double, so the two can differ in value and in
     * precision; neither one is computed from the other anywhere in this class.
     */
    private int price;
    private double actualPrice;
    private int passedStudentAmount;
    private String trainingFieldId;
    private List<String> images;
    private float averageRating;
    private int totalReviewAmount;
    private int currentStudentAmount;
    /**
     * The only field the constructor never assigns, so it is null on every freshly built coach.
     */
    private TrainingField trainingField;
    private String alipayAccount = "";
    private String qrCodeURL = "";


    /**
     * Maps record keys one-to-one onto fields through the setters; the order of the calls does not
     * matter because no setter reads another field.
     */
    public Coach(AVObject coach) {
        setObjectId(coach.getObjectId());
        setCoachId(coach.getString("coachId"));
        setPhoneNumber(coach.getString("phoneNumber"));
        setFullName(coach.getString("fullName"));
        setAvatarURL(coach.getString("avatarURL"));
        setDes(coach.getString("des"));
        setExperienceYear(coach.getString("experienceYear"));
        setCourse(coach.getString("course"));
        setPrice(coach.getInt("price"));
        setActualPrice(coach.getDouble("actualPrice"));
        setPassedStudentAmount(coach.getInt("passedStudentAmount"));
        setTrainingFieldId(coach.getString("trainingFieldId"));
        setImages(coach.getList("images"));
        // The rating is read only when the key exists, so a coach with no ratings keeps the Java
        // default of 0.0; whatever numeric type is stored is narrowed to float.
        if(coach.has("averageRating")) {
            setAverageRating(coach.getNumber("averageRating").floatValue());
        }
        setTotalReviewAmount(coach.getInt("totalReviewAmount"));
        setCurrentStudentAmount(coach.getInt("currentStudentAmount"));
        setAlipayAccount(coach.getString("alipayAccount"));
        setQrCodeURL(coach.getString("qrCodeURL"));
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public void setQrCodeURL(String qrCodeURL) {
        this.qrCodeURL = qrCodeURL;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public String getQrCodeURL() {
        return qrCodeURL;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getCoachId() {
        return coachId;
    }

    public void setCoachId(String coachId) {
        this.coachId = coachId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getExperienceYear() {
        return experienceYear;
    }

    public void setExperienceYear(String experienceYear) {
        this.experienceYear = experienceYear;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPassedStudentAmount() {
        return passedStudentAmount;
    }

    public void setPassedStudentAmount(int passedStudentAmount) {
        this.passedStudentAmount = passedStudentAmount;
    }

    public String getTrainingFieldId() {
        return trainingFieldId;
    }

    public void setTrainingFieldId(String trainingFieldId) {
        this.trainingFieldId = trainingFieldId;
    }

    /**
     * Returns the stored list reference itself, so a caller that modifies it changes this coach's
     * images too.
     */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public int getTotalReviewAmount() {
        return totalReviewAmount;
    }

    public void setTotalReviewAmount(int totalReviewAmount) {
        this.totalReviewAmount = totalReviewAmount;
    }

    public int getCurrentStudentAmount() {
        return currentStudentAmount;
    }

    public void setCurrentStudentAmount(int currentStudentAmount) {
        this.currentStudentAmount = currentStudentAmount;
    }

    /**
     * Returns null until setTrainingField has been called on this instance.
     */
    public TrainingField getTrainingField() {
        return trainingField;
    }

    public void setTrainingField(TrainingField trainingField) {
        this.trainingField = trainingField;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(double actualPrice) {
        this.actualPrice = actualPrice;
    }

    /**
     * String fields are wrapped in single quotes, while numbers, the images list and trainingField
     * are appended bare, the last two through their own toString; a null reference prints as null.
     */
    @Override
    public String toString() {
        return "Coach{" +
                "coachId='" + coachId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", fullName='" + fullName + '\'' +
                ", avatarURL='" + avatarURL + '\'' +
                ", des='" + des + '\'' +
                ", experienceYear='" + experienceYear + '\'' +
                ", course='" + course + '\'' +
                ", price=" + price +
                ", actualPrice=" + actualPrice +
                ", passedStudentAmount=" + passedStudentAmount +
                ", trainingFieldId='" + trainingFieldId + '\'' +
                ", images=" + images +
                ", averageRating=" + averageRating +
                ", totalReviewAmount=" + totalReviewAmount +
                ", currentStudentAmount=" + currentStudentAmount +
                ", trainingField=" + trainingField +
                ", objectId='" + objectId + '\'' +
                ", alipayAccount='" + alipayAccount + '\'' +
                ", qrCodeURL='" + qrCodeURL + '\'' +
                '}';
    }
}
