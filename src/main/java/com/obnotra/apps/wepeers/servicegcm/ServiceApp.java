package com.obnotra.apps.wepeers.servicegcm;

import com.obnotra.apps.wepeers.chatlib.domain.User;

import java.util.Map;

/**
 * Holds the chat contacts by user name, shared with AppUtil.setMapListUser.
 */
public class ServiceApp {
    public static Map<String, User> mapUser;
}
