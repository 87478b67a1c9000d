// Stand-in for the chat SDK's contact: a user name, a nick and an id.
package com.easemob.chat;

public class EMContact {
    protected String username;
    protected String nick;
    private String eid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }
}
