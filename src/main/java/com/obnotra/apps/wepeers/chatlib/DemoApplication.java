package com.obnotra.apps.wepeers.chatlib;

import android.app.Application;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.chatlib.domain.User;
import com.obnotra.apps.wepeers.common.applib.utils.HXPreferenceUtils;

import java.util.Map;
import java.util.Stack;

/**
 * The application: holds the queue every backend call runs through, the chat contacts, and the
 * chat login of the current account.
 */
public class DemoApplication extends Application {
    private static DemoApplication instance;

    public Stack<AccountAsync> stackApi = new Stack<AccountAsync>();
    private Map<String, User> contactList;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        HXPreferenceUtils.init(this);
    }

    public static DemoApplication getInstance() {
        return instance;
    }

    public Map<String, User> getContactList() {
        return contactList;
    }

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    /**
     * The chat user name of the account that is logged in.
     */
    public String getUserName() {
        return HXPreferenceUtils.getInstance().getPreferenceName();
    }

    /**
     * Logs out of chat and forgets the contacts and the chat user name.
     */
    public void logout(EMCallBack callback) {
        contactList = null;
        HXPreferenceUtils.getInstance().setPreferenceName(null);
        EMChatManager.getInstance().logout(callback);
    }
}
