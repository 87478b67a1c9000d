/*
 * Mutable holder of one thread node. Replies are appended with addHasComments and can hold replies
 * of their own, so the tree's depth is not fixed. setUser builds a chat-library User from four
 * strings instead of taking a ready object.
 */
package com.obnotra.apps.wepeers.objects;

import com.obnotra.apps.wepeers.chatlib.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a question's thread as the server sends it: the question itself or a comment, with its
 * replies in hasComments.
 */
public class CommentItems {
    private String id;
    private String title;
    private String like;
    private String question;
    private String askDate;
    private String comment;
    private String commentDate;
    private String image;
    private User user;
    /**
     * Starts empty, never null; a node without replies has an empty list.
     */
    private List<CommentItems> hasComments = new ArrayList<CommentItems>();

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

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAskDate() {
        return askDate;
    }

    public void setAskDate(String askDate) {
        this.askDate = askDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public User getUser() {
        return user;
    }

    /**
     * username goes to the User constructor, uid becomes the eid and showName the nick. Each call
     * replaces any earlier User.
     */
    public void setUser(String uid, String username, String showName, String avatar) {
        user = new User(username);
        user.setEid(uid);
        user.setNick(showName);
        user.setAvatar(avatar);
    }

    /**
     * The live list, not a copy; adding to it changes this node's replies.
     */
    public List<CommentItems> getHasComments() {
        return hasComments;
    }

    public void addHasComments(CommentItems reply) {
        hasComments.add(reply);
    }
}
