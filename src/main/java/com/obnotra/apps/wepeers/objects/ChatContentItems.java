package com.obnotra.apps.wepeers.objects;

/**
 * One chat message as a row shows it: who wrote it, the text, the time, and which side it is on.
 */
public class ChatContentItems {
    private final String nameChater;
    private final String chatContent;
    private final String time;
    private final boolean left;
    private final String avatar;
    private final boolean voice;

    public ChatContentItems(String nameChater, String chatContent, String time, boolean left, String avatar,
                            boolean voice) {
        this.nameChater = nameChater;
        this.chatContent = chatContent;
        this.time = time;
        this.left = left;
        this.avatar = avatar;
        this.voice = voice;
    }

    public String getNameChater() {
        return nameChater;
    }

    public String getChatContent() {
        return chatContent;
    }

    public String getTime() {
        return time;
    }

    public boolean isLeft() {
        return left;
    }

    public boolean isVoice() {
        return voice;
    }
}
