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
    private User user;
    private List<recordcomment> recordcomment = new ArrayList<recordcomment>();

    /**
     * Author of a record or of a comment on it.
     */
    public class User {
        private final String id, username, showname, avatar, userType, jobTitle;

        User(String id, String username, String showname, String avatar, String userType, String jobTitle) {
            this.id = id;
            this.username = username;
            this.showname = showname;
            this.avatar = avatar;
            this.userType = userType;
            this.jobTitle = jobTitle;
        }

        public String getShowname() {
            return showname;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public class recordcomment {
        private final String id, recordId, recordCommentId, uid, recordcomment, imagepath, commentdate, status;
        private User userComment;

        recordcomment(String id, String recordId, String recordCommentId, String uid, String recordcomment,
                      String imagepath, String commentdate, String status) {
            this.id = id;
            this.recordId = recordId;
            this.recordCommentId = recordCommentId;
            this.uid = uid;
            this.recordcomment = recordcomment;
            this.imagepath = imagepath;
            this.commentdate = commentdate;
            this.status = status;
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

        public void setUserComment(String id, String username, String showName, String avatar, String userType,
                                   String jobTitle) {
            userComment = new User(id, username, showName, avatar, userType, jobTitle);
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

    public void setUser(String id, String username, String showName, String avatar, String userType, String jobTitle) {
        user = new User(id, username, showName, avatar, userType, jobTitle);
    }

    public List<recordcomment> getRecordcomment() {
        return recordcomment;
    }

    /**
     * Adds a comment and returns it, so that its author can be set on it.
     */
    public recordcomment setRecordcomment(String id, String recordId, String recordCommentId, String uid,
                                          String comment, String imagePath, String commentDate, String status) {
        recordcomment item = new recordcomment(id, recordId, recordCommentId, uid, comment, imagePath, commentDate,
                status);
        recordcomment.add(item);
        return item;
    }
}
