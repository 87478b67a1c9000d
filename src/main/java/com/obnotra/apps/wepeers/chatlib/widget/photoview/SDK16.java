/*
 * Wraps View.postOnAnimation, added in API 16; @TargetApi only silences lint, so callers must
 * check the device level.
 */
package com.obnotra.apps.wepeers.chatlib.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 *  Used to access SDK 16 API
 */
@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
    	
    	view.postOnAnimation(r);
    }
}
