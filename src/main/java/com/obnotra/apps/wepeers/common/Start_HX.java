/*
 * Reads the chat user name and password saved under two preference keys and logs into the chat SDK
 * with them. It records itself in AppUtil first, and the login callback stores in AppUtil whether
 * the chat login worked.
 */
package com.obnotra.apps.wepeers.common;

import android.app.Activity;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * Logs into chat with the account saved at login: the chat user name and its password.
 */
public class Start_HX {
    private final Activity activity;

    public Start_HX(Activity activity) {
        this.activity = activity;
    }

    public void startHX() {
        // If a key is missing, the value is "", and the login is sent with it anyway.
        String userName = SharedPreferencesHelper.getStringFromSharePreferces(activity, "huanxy_user_name");
        String password = SharedPreferencesHelper.getStringFromSharePreferces(activity, "huanxy_password");
        // The instance is registered before the login starts, so it is already in AppUtil when
        // either callback runs.
        AppUtil.getInstance().setStartHx(this);
        // login returns at once, and the result arrives later in one of the callbacks below.
        EMChatManager.getInstance().login(userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                AppUtil.getInstance().setChkLoginChat(true);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                Log.e("Start_HX", message);
                AppUtil.getInstance().setChkLoginChat(false);
            }
        });
    }
}
