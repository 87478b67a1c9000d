// Stand-in for the chat SDK's client: logs in and out, and keeps the messages of each pair of chat
// users in memory, across logins, as the chat server would.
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
        callback.onSuccess();
    }

    public void logout(EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** The current user's conversation with userName. */
    public EMConversation getConversation(String userName) {
        String user = String.valueOf(currentUser);
        String pair = user.compareTo(userName) < 0 ? user + "\n" + userName : userName + "\n" + user;
        EMConversation conversation = conversations.get(pair);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(pair, conversation);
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
