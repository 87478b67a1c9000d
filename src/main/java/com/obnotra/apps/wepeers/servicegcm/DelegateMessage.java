package com.obnotra.apps.wepeers.servicegcm;

/**
 * Receiver of pushed messages that the main screen registers in AppUtil.
 */
public interface DelegateMessage {
}
