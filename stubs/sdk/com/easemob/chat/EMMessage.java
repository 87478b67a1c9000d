// Stand-in for the chat SDK's message: a text from one user to another.
package com.easemob.chat;

public class EMMessage {
    private final String text;
    private final String to;
    private final long msgTime = System.currentTimeMillis();
    private String from;

    private EMMessage(String text, String to) {
        this.text = text;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(text, to);
    }

    public String getText() {
        return text;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
