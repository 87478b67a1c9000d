/*
 * A plain holder for four notification values, title, follow text, notes and comments, filled
 * through the four-argument constructor or through setters.
 */
package com.obnotra.apps.wepeers.objects;

public class NotificationItem {
    private String expTitle;
    /**
     * expFolow is a String here, while ListItemCs keeps the same-named value as an int, so the two
     * are not interchangeable.
     */
    private String expFolow;
    private String expNotes;
    private String expCommentss;

    /**
     * Leaves all four fields null.
     */
    public NotificationItem() {
    }

    public NotificationItem(String expTitle, String expFolow, String expNotes, String expCommentss) {
        this.expTitle = expTitle;
        this.expFolow = expFolow;
        this.expNotes = expNotes;
        this.expCommentss = expCommentss;
    }

    public String getExpTitle() {
        return expTitle;
    }

    public void setExpTitle(String expTitle) {
        this.expTitle = expTitle;
    }

    public String getExpFolow() {
        return expFolow;
    }

    public void setExpFolow(String expFolow) {
        this.expFolow = expFolow;
    }

    public String getExpNotes() {
        return expNotes;
    }

    public void setExpNotes(String expNotes) {
        this.expNotes = expNotes;
    }

    public String getExpCommentss() {
        return expCommentss;
    }

    public void setExpCommentss(String expCommentss) {
        this.expCommentss = expCommentss;
    }
}
