/*
 * A mutable holder of four strings, expTitle, expFolow, expNotes and expCommentss, each with a
 * plain getter and setter. The no-argument constructor leaves all four null, while the
 * four-argument one stores them in exactly that order, so swapping arguments at a call site
 * silently swaps fields.
 */
package com.obnotra.apps.wepeers.objects;

public class ChatItem {
	private String expTitle;
	private String expFolow;
	private String expNotes;
	private String expCommentss;
	
	public ChatItem() {
		
	}
	

	public ChatItem(String expTitle, String expFolow, String expNotes,
			String expCommentss) {
		super();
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
