/*
 * Flattens a nested comment tree (CommentItems, each with child lists from getHasComments) into a
 * flat list of CommentItem rows, and also serves as the row type itself. getList starts the walk
 * with an empty parent id, setContent recurses through each level, and getContents copies one node
 * into a new row that records its parent id. The rows accumulate in this instance's commentItems
 * list, so calling getList twice on the same object appends the tree a second time.
 */
package com.obnotra.apps.wepeers.objects;

import android.util.Log;

import com.obnotra.apps.wepeers.chatlib.domain.User;

import java.util.ArrayList;
import java.util.List;

public class CommentItem {
	private String comment;
	private String commentDate;
	private String commentParent;
	private String title;
	/**
	 * Starts at 0 and getContents never sets it, so flattened rows keep 0 unless a caller sets it.
	 */
	private int level = 0;
	private String idparent;
	private String question;
	private String image;
	private User user;


	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public String getAskDate() {
		return askDate;
	}
	public void setAskDate(String askDate) {
		this.askDate = askDate;
	}
	private String askDate;
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}



	private List<CommentItem> commentItems = new ArrayList<CommentItem>();

	public CommentItem(){

	}

	private String id;
	public CommentItem(String id){
		this.id = id;
	}



	/**
	 * Two items are equal only by id, with two null ids counting as equal; every other field is
	 * ignored.
	 */
	@Override
	public boolean equals(Object object)
	{
		boolean isEqual= false;

		if (object != null && object instanceof CommentItem)
		{
			String otherId = ((CommentItem) object).getId();
			isEqual = (this.getId() == null ? otherId == null : this.getId().equals(otherId));
		}

		return isEqual;
	}


	/**
	 * Example: roots A (with child B) and C give rows A, B, C with parent ids "", A and "";
	 * top-level rows always carry the empty string as parent.
	 */
	public List<CommentItem> getList(List<CommentItems> items){
		setContent(items,"");
		return commentItems;
	}
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getIdparent() {
		return idparent;
	}

	public void setIdparent(String idparent) {
		this.idparent = idparent;
	}

	public String getTitle() {
		return title;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentParent() {
		return commentParent;
	}

	public void setCommentParent(String commentParent) {
		this.commentParent = commentParent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public User getUser() {
		return user;
	}
	public void setUser(String uid,String username,String showName,String avatar) {
		User user2 = new User();
		user2.setEid(uid);
		user2.setAvatar(avatar);
		user2.setNick(showName);
		user2.setUsername(username);
		user = user2;
	}
	public void setUser(String uid) {
		User user2 = new User();
		user2.setEid(uid);
		user = user2;
	}
	/**
	 * Keeps the passed reference itself, so later changes to that User show through getUser.
	 */
	public void setUser(User user2){
		user = new User();
		user = user2;
	}

	// Flattens the comment tree depth-first, tagging each entry with its parent's id.
	public void setContent(List<CommentItems> commentItemses,String idParent){

		if(commentItemses != null && commentItemses.size()>0){
			for(CommentItems t: commentItemses){
				commentItems.add(getContents(t,idParent));
				setContent(t.getHasComments(),t.getId());
			}
		}
	}

	public CommentItem getContents(CommentItems items,String idparent){
		CommentItem item = new CommentItem();
		item.setId(items.getId());
		// A node with a question is treated as a question: only question and askDate are copied,
		// and comment and commentDate stay null; otherwise the reverse.
		if(items.getQuestion() != null){
			item.setQuestion(items.getQuestion());
			item.setAskDate(items.getAskDate());
		}else{
			item.setComment(items.getComment());
			item.setCommentDate(items.getCommentDate());
		}

		if(items.getImage() != null)
			item.setImage(items.getImage());

		item.setTitle(items.getTitle());
		item.setUser(items.getUser());
		item.setIdparent(idparent);
		Log.i("parent id: ", item.getIdparent());
		return item;
	}
}
