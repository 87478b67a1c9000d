// Stand-in for the chat SDK's client: logs in and out, and keeps conversations in memory.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(-1, "user name or password is empty");
            return;
        }
        currentUser = userName;
        conversations.clear();
        callback.onSuccess();
    }

    public void logout(EMCallBack callback) {
        currentUser = null;
        conversations.clear();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMConversation getConversation(String userName) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation(userName);
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    public void sendMessage(EMMessage message) {
        if (currentUser == null) {
            throw new IllegalStateException("not logged in to chat");
        }
        message.setFrom(currentUser);
        getConversation(message.getTo()).addMessage(message);
    }
}
