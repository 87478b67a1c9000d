/*
 * Holds one profile record as plain fields with getters and setters: rating average and review
 * count, names, chat name, unread count, fee, job title, avatar, service text, id and two skill
 * groups. No method computes anything; each getter returns what the matching setter last stored,
 * or the field's default. MeetingDetail and ProfileItems extend it, and MeetingItem and
 * MyPaymentItem.PayLog hold instances of it, so a field added here appears in or through all of
 * them.
 */
package com.obnotra.apps.wepeers.objects;

import java.util.ArrayList;

public class ExpertItem extends CheckExpertAvailabelItems {

    /**
     * Average rating number
     */
    private double averageRating = 0;

    /**
     * Count total rating review
     */
    private int countRating = 0;

    /**
     * Both rating fields start at 0, so an item that was never filled in reads as a 0 average from
     * 0 reviews; nothing keeps the average and the count in step, so each must be set separately.
     */
    public double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public int getCountRating() {
        return countRating;
    }

    public void setCountRating(int countRating) {
        this.countRating = countRating;
    }

    private String exUserName;

    public String getExUserName() {
        return exUserName;
    }

    public void setExUserName(String exUserName) {
        this.exUserName = exUserName;
    }

    private String expChatUserName;

    /**
     * An int counter rather than a flag; it starts at 0 and the setter accepts any value,
     * including negatives.
     */
    private int exphasUnreadMessage;

    public String getExpChatUserName() {
        return expChatUserName;
    }

    public void setExpChatUserName(String expChatUserName) {
        this.expChatUserName = expChatUserName;
    }

    public int getExphasUnreadMessage() {
        return exphasUnreadMessage;
    }

    public void setExphasUnreadMessage(int exphasUnreadMessage) {
        this.exphasUnreadMessage = exphasUnreadMessage;
    }

    /**
     * The fee is stored as text exactly as given; nothing here parses or checks it as a number.
     */
    private String expFee;

    public String getExpFee() {
        return expFee;
    }

    public void setExpFee(String expFee) {
        this.expFee = expFee;
    }

    /**
     * SkillItem is a non-static inner class, so one can only be created through an existing
     * ExpertItem, for example item.new SkillItem().
     */
    public class SkillItem {
        private String type;
        private ArrayList<String> nameSkills;
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ArrayList<String> getNameSkills() {
            return nameSkills;
        }

        /**
         * Keeps the caller's list itself, so later addSkill calls also change that same list.
         */
        public void setNameSkills(ArrayList<String> nameSkills) {
            this.nameSkills = nameSkills;
        }
        /**
         * Appends to nameSkills, which starts null: setNameSkills must be given a list first, or
         * this call throws NullPointerException. Duplicate names are kept.
         */
        public void addSkill(String nameSkill){
            this.nameSkills.add(nameSkill);
        }

    }

    /**
     * Both skill groups are null until set.
     */
    private SkillItem skillMajor;
    private SkillItem skillField;

    public SkillItem getSkillMajor() {
        return skillMajor;
    }

    public void setSkillMajor(SkillItem skillMajor) {
        this.skillMajor = skillMajor;
    }

    public SkillItem getSkillField() {
        return skillField;
    }

    public void setSkillField(SkillItem skillField) {
        this.skillField = skillField;
    }

    private String expJobTitle;

    public String getExpJobTitle() {
        return expJobTitle;
    }

    public void setExpJobTitle(String expJobTitle) {
        this.expJobTitle = expJobTitle;
    }


    private String expName;

    public String getExpName() {
        return expName;
    }

    public void setExpName(String expName) {
        this.expName = expName;
    }

    private String expFolow;

    public String getExpFolow() {
        return expFolow;
    }

    public void setExpFolow(String expFolow) {
        this.expFolow = expFolow;
    }

    private String expAvatar;

    public String getExpAvatar() {
        return expAvatar;
    }

    public void setExpAvatar(String expAvatar) {
        this.expAvatar = expAvatar;
    }

    private String expServiceTitle;

    public String getExpServiceTitle() {
        return expServiceTitle;
    }

    public void setExpServiceTitle(String expServiceTitle) {
        this.expServiceTitle = expServiceTitle;
    }

    private String expServiceDescription;

    public String getExpServiceDescription() {
        return expServiceDescription;
    }

    public void setExpServiceDescription(String expServiceDescription) {
        this.expServiceDescription = expServiceDescription;
    }

    private String expShowName;

    public String getExpShowName() {
        return expShowName;
    }

    public void setExpShowName(String expShowName) {
        this.expShowName = expShowName;
    }

    private String expId;

    public String getExpId() {
        return expId;
    }

    public void setExpId(String expId) {
        this.expId = expId;
    }
}
