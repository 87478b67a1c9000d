/*
 * Passes each touch event to a GestureDetector. Its onFling takes the dominant axis from the
 * travel between the down event and the fling event, then calls one of four empty hooks that
 * subclasses override. A fling too short or too slow on that axis calls no hook.
 */
package com.obnotra.apps.wepeers.viewhelper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells which way a view was flung: left, right, up or down.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Both thresholds are in raw pixels and pixels per second, with no density scaling.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector detector;

    public OnSwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onDown must return true, or the detector drops the rest of the gesture and no
                // fling is reported.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A tie (|dx| == |dy|) goes to the vertical branch.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // Only the dominant axis is checked. For example, 150 px to the right at 80
                    // px/s fails the velocity check and returns false.
                    if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    if (Math.abs(dy) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (dy > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's answer, so the view consumes each down event, because onDown
        // returns true.
        return detector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
