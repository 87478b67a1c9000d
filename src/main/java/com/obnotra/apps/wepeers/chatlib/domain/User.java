/*
 * Chat contact entity built on the SDK's EMContact. It adds an avatar URL, a display header, a job
 * title, an unread-message count and a linked ChatListItem, while identity comes from the
 * inherited username.
 */
package com.obnotra.apps.wepeers.chatlib.domain;

import com.obnotra.apps.wepeers.objects.ChatListItem;
import com.easemob.chat.EMContact;

/**
 * 环信用户实体类
 * 
 */
public class User extends EMContact{

	
	private String avatar;
	private ChatListItem chatListItem;

	public User() {
	}
	public ChatListItem getChatListItem() {
		return chatListItem;
	}
	
	public void setChatListItem(ChatListItem chatListItem) {
		this.chatListItem = chatListItem;
	}
	public User(String username) {
		this.username = username;
	}
	private int unreadMsgCount;
	private String header;
	private String jobTitle;

	/**
	 * Sets header, avatar, job title and count but leaves username unset, so such an instance
	 * needs a username before equals or hashCode is used.
	 */
	public User(int countUnreadMsg, String name, String avartar,
			String jobTitle) {
		this.unreadMsgCount = countUnreadMsg;
		this.header = name;
		this.avatar = avartar;
		this.jobTitle = jobTitle;
	}

	public String getHeader() {
		return header;
	}

	public String getJobTitle() {
		return this.jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	/**
	 * Hash and equality both use only getUsername(), so two users with the same username match in
	 * maps and sets whatever their avatar or nick.
	 */
	@Override
	public int hashCode() {
		return 17 * getUsername().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		return o instanceof User && getUsername().equals(((User) o).getUsername());
	}
	/**
	 * Shows the inherited nick when it is set, else the username.
	 */
	@Override
	public String toString() {
		return nick == null?username:nick;
	}
	
}
