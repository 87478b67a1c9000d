/*
 * Carries the values for one meeting: its id, status, question, time, order and payment values,
 * address, background, patient details and service description, plus separate expert and customer
 * records. All values are stored as given, mostly as text, with no parsing or checks. It extends
 * ExpertItem, so it also carries a full set of profile fields of its own besides the two
 * ExpertItem objects it holds.
 */
package com.obnotra.apps.wepeers.objects;

public class MeetingDetail extends ExpertItem {

    private String meetingId;
    private String meetingStatus;
    private String meetingQuestion;
    private String meetingDateTime;
    private String meetingOrderNumber;
    /**
     * The amount is text, so comparing or summing amounts needs a conversion first.
     */
    private String meetingOrderAmount;
    private String meetingPaymentDatetime;
    private String meetingMeetingAddressCode;
    private String meetingMeetingBackground;
    /**
     * Held by reference: the getter returns the same object that was set, so changes made through
     * it show here.
     */
    private CheckExpertAvailabelItems.ServiceDes serviceDes;

    /**
     * These two records are independent of the ExpertItem fields this object inherits; setting
     * expertItem does not fill getExpName() or any other inherited value, and both stay null until
     * set.
     */
    private ExpertItem expertItem;
    private ExpertItem customerItem;

    public ExpertItem getCustomerItem() {
        return customerItem;
    }

    public void setCustomerItem(ExpertItem customerItem) {
        this.customerItem = customerItem;
    }



    public String getMeetingMeetingAddressCode() {
        return meetingMeetingAddressCode;
    }

    public void setMeetingMeetingAddressCode(String meetingMeetingAddressCode) {
        this.meetingMeetingAddressCode = meetingMeetingAddressCode;
    }

    public String getMeetingMeetingBackground() {
        return meetingMeetingBackground;
    }

    public void setMeetingMeetingBackground(String meetingMeetingBackground) {
        this.meetingMeetingBackground = meetingMeetingBackground;
    }

    public CheckExpertAvailabelItems.ServiceDes getServiceDes() {
        return serviceDes;
    }

    public void setServiceDes(CheckExpertAvailabelItems.ServiceDes serviceDes) {
        this.serviceDes = serviceDes;
    }

    public ExpertItem getExpertItem() {
        return expertItem;
    }

    public void setExpertItem(ExpertItem expertItem) {
        this.expertItem = expertItem;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingStatus() {
        return meetingStatus;
    }

    public void setMeetingStatus(String meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public String getMeetingQuestion() {
        return meetingQuestion;
    }

    public void setMeetingQuestion(String meetingQuestion) {
        this.meetingQuestion = meetingQuestion;
    }

    public String getMeetingOrderNumber() {
        return meetingOrderNumber;
    }

    public void setMeetingOrderNumber(String meetingOrderNumber) {
        this.meetingOrderNumber = meetingOrderNumber;
    }

    public String getMeetingOrderAmount() {
        return meetingOrderAmount;
    }

    public void setMeetingOrderAmount(String meetingOrderAmount) {
        this.meetingOrderAmount = meetingOrderAmount;
    }

    public String getMeetingPaymentDatetime() {
        return meetingPaymentDatetime;
    }

    public void setMeetingPaymentDatetime(String meetingPaymentDatetime) {
        this.meetingPaymentDatetime = meetingPaymentDatetime;
    }

    public String getMeetingDateTime() {
        return meetingDateTime;
    }

    public void setMeetingDateTime(String meetingDateTime) {
        this.meetingDateTime = meetingDateTime;
    }

    /**
     * Patient age is a String like the other patient fields, so it can hold any text, not only a
     * number.
     */
    private String patientImage;
    private String patientGender;
    private String patientAge;

    public String getPatientImage() {
        return patientImage;
    }

    public void setPatientImage(String patientImage) {
        this.patientImage = patientImage;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    /**
     * The address and meetingMeetingAddressCode are set separately; nothing here keeps them
     * consistent.
     */
    private String meetingMeetingAddress;

    public String getMeetingMeetingAddress() {
        return meetingMeetingAddress;
    }

    public void setMeetingMeetingAddress(String meetingMeetingAddress) {
        this.meetingMeetingAddress = meetingMeetingAddress;
    }


}
