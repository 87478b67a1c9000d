/*
 * A plain holder for four list-row values, a title, an int follow count, notes and comments, set
 * either all at once through the four-argument constructor or one by one through setters.
 */
package com.obnotra.apps.wepeers.objects;

public class ListItemCs {
    private String expTitle;
    private int expFolow;
    private String expNotes;
    private String expCommentss;

    /**
     * Leaves the text fields null and expFolow at 0 until setters are called.
     */
    public ListItemCs() {
    }

    public ListItemCs(String expTitle, int expFolow, String expNotes, String expCommentss) {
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

    public int getExpFolow() {
        return expFolow;
    }

    public void setExpFolow(int expFolow) {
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
