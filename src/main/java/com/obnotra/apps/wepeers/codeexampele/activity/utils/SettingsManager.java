/*
 * Supplies fixed swipe settings for the conversation rows through one shared instance. Every
 * getter returns a constant, so the object holds no state and every caller sees the same values.
 */
package com.obnotra.apps.wepeers.codeexampele.activity.utils;

import com.obnotra.apps.wepeers.common.switchview.SwipeListView;

/**
 * How the conversation rows swipe: both ways, revealing the back view, offsets in dp.
 */
public class SettingsManager {
    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public int getSwipeMode() {
        return SwipeListView.SWIPE_MODE_BOTH;
    }

    public int getSwipeActionLeft() {
        return SwipeListView.SWIPE_ACTION_REVEAL;
    }

    public int getSwipeActionRight() {
        return SwipeListView.SWIPE_ACTION_REVEAL;
    }

    public float getSwipeOffsetLeft() {
        // The same 90 is used for both sides, so left and right reveals open equally far.
        return 90;
    }

    public float getSwipeOffsetRight() {
        return 90;
    }

    public long getSwipeAnimationTime() {
        return 200;
    }

    /**
     * A long press opens a row as well as a swipe.
     */
    public boolean isSwipeOpenOnLongPress() {
        return true;
    }
}
