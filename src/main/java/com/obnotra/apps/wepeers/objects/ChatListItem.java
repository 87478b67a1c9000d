/*
 * A mutable row of chat-list data: names, last message text and time, user id and avatar, plus a
 * discussion id, job title and unread count in the longer form. Both constructors copy their
 * arguments straight into fields. Each getter and setter reads or replaces one field, with no
 * checks.
 */
package com.obnotra.apps.wepeers.objects;

public class ChatListItem {
	
	private String nickName;
	private String userChatName;
	private String lastChat;
	private String lastTime;
	private String showName;
	private String uId;
	private String userName;
	private String avatar;
	private String discustionId;
	private String jobTitle;
	/**
	 * Plain int with no bounds: it starts at 0 and the setter accepts any value, negatives
	 * included.
	 */
	private int unreadMessageCount;
	
	

	/**
	 * The short form leaves discustionId and jobTitle null and unreadMessageCount at 0, so callers
	 * that read those must use the setters or the other constructor.
	 */
	public ChatListItem(String nickName, String userChatName, String lastChat,
			String lastTime, String showName, String uId, String userName,
			String avatar) {
		super();
		this.nickName = nickName;
		this.userChatName = userChatName;
		this.lastChat = lastChat;
		this.lastTime = lastTime;
		this.showName = showName;
		this.uId = uId;
		this.userName = userName;
		this.avatar = avatar;
	}
	
	/**
	 * The long form takes its arguments in a different order from the short one (discussion id
	 * first, nickName eighth), so with all String parameters a misordered call compiles and stores
	 * values in the wrong fields.
	 */
	public ChatListItem(String discustionId, String uId, String userName,
			String showName,  String jobTitle, String avatar,
			String userChatName, String nickName, String lastChat,
			String lastTime,int unreadMessageCount) {
		super();
		this.discustionId = discustionId;
		this.uId = uId;
		this.userName = userName;
		this.showName = showName;
		this.jobTitle = jobTitle;
		this.avatar = avatar;
		this.userChatName = userChatName;
		this.nickName = nickName;
		this.lastChat = lastChat;
		this.lastTime = lastTime;
		this.unreadMessageCount = unreadMessageCount;
	}

	public String getDiscustionId() {
		return discustionId;
	}

	public void setDiscustionId(String discustionId) {
		this.discustionId = discustionId;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserChatName() {
		return userChatName;
	}

	public void setUserChatName(String userChatName) {
		this.userChatName = userChatName;
	}

	public String getLastChat() {
		return lastChat;
	}

	public void setLastChat(String lastChat) {
		this.lastChat = lastChat;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
