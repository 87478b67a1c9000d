/*
 * Mutable holder for one record, its author and its comments. The inner User and recordcomment
 * classes have package-private constructors, so code outside the package gets them only through
 * setUser, setRecordcomment and setUserComment. A User keeps only a show name and an avatar.
 * Comments are added through setRecordcomment, which returns each new comment so that its author
 * can be set afterwards with setUserComment.
 */
package com.obnotra.apps.wepeers.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * One medical record with its author and its comments.
 */
public class MedicalRecordObjects {
    private String id;
    private String title;
    private String shortdescription;
    private String record;
    private String image;
    private String created_date;
    /**
     * Null until setUser is called.
     */
    private User user;
    /**
     * The field and the inner class share the name recordcomment: a declaration uses the type, and
     * an access such as recordcomment.add uses this list. Starts empty.
     */
    private List<recordcomment> recordcomment = new ArrayList<recordcomment>();

    /**
     * Author of a record or of a comment on it.
     */
    public class User {
        private final String showname, avatar;

        User(String showname, String avatar) {
            this.showname = showname;
            this.avatar = avatar;
        }

        public String getShowname() {
            return showname;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * Inner, not static, so each comment holds a reference to its record.
     */
    public class recordcomment {
        private final String id, recordcomment, imagepath, commentdate;
        /**
         * Not final and null until setUserComment is called, so a new comment has no author at
         * first.
         */
        private User userComment;

        recordcomment(String id, String recordcomment, String imagepath, String commentdate) {
            this.id = id;
            this.recordcomment = recordcomment;
            this.imagepath = imagepath;
            this.commentdate = commentdate;
        }

        public String getId() {
            return id;
        }

        public String getRecordcomment() {
            return recordcomment;
        }

        public String getImagepath() {
            return imagepath;
        }

        public String getCommentdate() {
            return commentdate;
        }

        public User getUserComment() {
            return userComment;
        }

        /**
         * Each call replaces the author with a new User built only from showName and avatar.
         */
        public void setUserComment(String id, String username, String showName, String avatar, String userType,
                                   String jobTitle) {
            userComment = new User(showName, avatar);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShortdescription(String shortdescription) {
        this.shortdescription = shortdescription;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public User getUser() {
        return user;
    }

    /**
     * Builds the author from showName and avatar alone, replacing any earlier one.
     */
    public void setUser(String id, String username, String showName, String avatar, String userType, String jobTitle) {
        user = new User(showName, avatar);
    }

    /**
     * The live list, in the order the comments were added.
     */
    public List<recordcomment> getRecordcomment() {
        return recordcomment;
    }

    /**
     * Adds a comment and returns it, so that its author can be set on it.
     */
    public recordcomment setRecordcomment(String id, String recordId, String recordCommentId, String uid,
                                          String comment, String imagePath, String commentDate, String status) {
        // Only id, comment, imagePath and commentDate reach the stored comment.
        recordcomment item = new recordcomment(id, comment, imagePath, commentDate);
        // The item is in the list before it is returned, so setting its author afterwards also
        // changes the listed entry.
        recordcomment.add(item);
        return item;
    }
}
