/*
 * Mutable holder of one question in a list. setUser builds a chat-library User from four strings,
 * and two SkillItem values hold the major and field tags. SkillItem is an inner class, so it is
 * created through a QuestionItems instance; its name list is created on the first addSkill unless
 * one was set. Counts and flags are kept as strings as given.
 */
package com.obnotra.apps.wepeers.objects;

import com.obnotra.apps.wepeers.chatlib.domain.User;

import java.util.ArrayList;

/**
 * One question of a list, with its asker and the asker's major and field tags.
 */
public class QuestionItems {
    private String id;
    private String title;
    private String question;
    private String shortDescription;
    private String commentCount;
    private String alreadyRead;
    private User user;
    /**
     * Null until set; both tag groups use the same SkillItem type.
     */
    private SkillItem skillMajor;
    private SkillItem skillField;

    public class SkillItem {
        private String type;
        /**
         * Null until setNameSkills or the first addSkill.
         */
        private ArrayList<String> nameSkills;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * May return null when no skill has been set or added.
         */
        public ArrayList<String> getNameSkills() {
            return nameSkills;
        }

        /**
         * Keeps the caller's list itself, so a later addSkill also adds to that list.
         */
        public void setNameSkills(ArrayList<String> nameSkills) {
            this.nameSkills = nameSkills;
        }

        public void addSkill(String nameSkill) {
            // Creates the list on first use, so addSkill works even if setNameSkills was never
            // called.
            if (this.nameSkills == null) {
                this.nameSkills = new ArrayList<>();
            }
            this.nameSkills.add(nameSkill);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getAlreadyRead() {
        return alreadyRead;
    }

    public void setAlreadyRead(String alreadyRead) {
        this.alreadyRead = alreadyRead;
    }

    public User getUser() {
        return user;
    }

    /**
     * The parameter order (avatar, uid, showName, username) differs from CommentItems.setUser.
     * username goes to the constructor, uid becomes the eid and showName the nick.
     */
    public void setUser(String avatar, String uid, String showName, String username) {
        user = new User(username);
        user.setEid(uid);
        user.setNick(showName);
        user.setAvatar(avatar);
    }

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
}
