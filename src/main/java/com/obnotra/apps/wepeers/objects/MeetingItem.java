/*
 * A short meeting record pairing a customer and an expert, both ExpertItem objects, with a meeting
 * id and status text; unlike MeetingDetail it holds no time, payment or address values.
 */
package com.obnotra.apps.wepeers.objects;

public class MeetingItem {
    /**
     * Both people are null until their setters are called.
     */
    private ExpertItem customerItem;
    private ExpertItem expertItem;
    private String meetingID;
    private String status;

    public ExpertItem getCustomerItem() {
        return customerItem;
    }

    public void setCustomerItem(ExpertItem customerItem) {
        this.customerItem = customerItem;
    }

    public ExpertItem getExpertItem() {
        return expertItem;
    }

    public void setExpertItem(ExpertItem expertItem) {
        this.expertItem = expertItem;
    }

    public String getMeetingID() {
        return meetingID;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
