/*
 * A mutable holder of six strings for one user: id, username, showpass, avatar, usertpye and
 * jobtitle. The only constructor sets all six at once, and each setter replaces one field with no
 * check.
 */
package com.obnotra.apps.wepeers.objects;

public class CurrentUser {
	private String id;
	private String username;
	private String showpass;
	private String avatar;
	private String usertpye;
	private String jobtitle;

	/**
	 * The parameter spelled avator is stored in the avatar field; all six arguments are taken as
	 * given, nulls included.
	 */
	public CurrentUser(String id, String username, String showpass,
			            String avator,String usertpye,String jobtitle) {
		super();
		this.id = id;
		this.username = username;
		this.showpass = showpass;
		this.avatar = avator;
		this.usertpye = usertpye;
		this.jobtitle = jobtitle;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getShowpass() {
		return showpass;
	}
	public void setShowpass(String showpass) {
		this.showpass = showpass;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getUsertpye() {
		return usertpye;
	}
	public void setUsertpye(String usertpye) {
		this.usertpye = usertpye;
	}
	public String getJobtitle() {
		return jobtitle;
	}
	public void setJobtitle(String jobtitle) {
		this.jobtitle = jobtitle;
	}
	
}
