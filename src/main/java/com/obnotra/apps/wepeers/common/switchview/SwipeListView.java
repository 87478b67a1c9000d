/*
 * Tracks a sideways drag on one row's front view at a time. onInterceptTouchEvent records where a
 * touch went down and claims the gesture once it passes the touch slop in an allowed direction.
 * onTouchEvent then moves the front view with the finger, and on release it hands the view to
 * move, which animates it open or shut and tells the listener. A long press also opens a row. The
 * adapter is expected to call recycle for each row it binds, so that the translation and tap
 * handlers match the row's position.
 */
package com.obnotra.apps.wepeers.common.switchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list whose rows slide sideways to show the view behind them. Each row is a ViewGroup whose
 * first child is the back view and whose second child is the front view.
 */
public class SwipeListView extends ListView {
    /**
     * RIGHT allows only drags with positive dx and LEFT only negative ones. NONE blocks both drags
     * and long-press opening.
     */
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;
    /**
     * The only action value defined here; it is only passed on to onStartOpen.
     */
    public static final int SWIPE_ACTION_REVEAL = 0;

    private int swipeMode = SWIPE_MODE_BOTH;
    private int swipeActionLeft = SWIPE_ACTION_REVEAL;
    private int swipeActionRight = SWIPE_ACTION_REVEAL;
    /**
     * How much of the front view stays on screen when open: the view slides by its width minus
     * this offset.
     */
    private float offsetLeft;
    private float offsetRight;
    private long animationTime = 200;
    private boolean swipeOpenOnLongPress = true;
    private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();

    private final int touchSlop;
    private float downX;
    /**
     * The front view's translation at touch-down, so a drag on an open row continues from where it
     * rests instead of jumping from 0.
     */
    private float downTranslation;
    private int downPosition = INVALID_POSITION;
    private View swipingFront;
    /**
     * Set once a drag is claimed. While it is true, onTouchEvent moves the row instead of letting
     * the list scroll.
     */
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Null unless the row is a ViewGroup with at least two children; such rows are ignored by
     * swipes and by recycle.
     */
    private static View front(View row) {
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1 ? ((ViewGroup) row).getChildAt(1) : null;
    }

    /**
     * Binds a row that the adapter hands out: closes it and routes taps on its two views.
     */
    public void recycle(final View row, final int position) {
        final View front = front(row);
        if (front == null) {
            return;
        }
        // A reused row view may still carry the translation of the row it showed before, so it
        // starts closed.
        front.setTranslationX(0);
        // The listeners capture position, so they are bound again each time the view is reused.
        front.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickFrontView(position);
            }
        });
        front.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (swipeOpenOnLongPress && swipeMode != SWIPE_MODE_NONE) {
                    // A long press opens toward the one allowed side: right in SWIPE_MODE_RIGHT,
                    // and left in LEFT and BOTH.
                    move(front, position, swipeMode != SWIPE_MODE_RIGHT ? -1 : 1);
                }
                return swipeOpenOnLongPress;
            }
        });
        ((ViewGroup) row).getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickBackView(position);
            }
        });
    }

    private boolean allowed(float dx) {
        // BOTH allows either sign. Otherwise the sign of dx must match the one side the mode
        // allows.
        return swipeMode == SWIPE_MODE_BOTH || (dx > 0 ? swipeMode == SWIPE_MODE_RIGHT : swipeMode == SWIPE_MODE_LEFT);
    }

    /**
     * Slides the front view: -1 opens it to the left, 1 to the right, 0 closes it.
     */
    private void move(View front, int position, int direction) {
        // With width 400 and offsetLeft 100, opening left targets -300. With offsetRight 100,
        // opening right targets 300. Closing always targets 0.
        float target = direction < 0 ? -(front.getWidth() - offsetLeft) : direction > 0 ? front.getWidth() - offsetRight : 0;
        // For a close, the side comes from the current translation: a positive value means the row
        // was open to the right.
        boolean right = direction > 0 || (direction == 0 && front.getTranslationX() > 0);
        if (direction == 0) {
            listener.onStartClose(position, right);
        } else {
            listener.onStartOpen(position, right ? swipeActionRight : swipeActionLeft, right);
        }
        // The animation runs asynchronously, so onClosed and onOpened fire as soon as it starts,
        // not when it ends.
        front.animate().translationX(target).setDuration(animationTime).start();
        if (direction == 0) {
            listener.onClosed(position, right);
        } else {
            listener.onOpened(position, right);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // pointToPosition gives an adapter position, but getChildAt counts only visible
            // children; that is why the first visible position is subtracted.
            downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            swipingFront = downPosition == INVALID_POSITION ? null
                    : front(getChildAt(downPosition - getFirstVisiblePosition()));
            downTranslation = swipingFront == null ? 0 : swipingFront.getTranslationX();
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipingFront != null && swipeMode != SWIPE_MODE_NONE) {
            float dx = ev.getX() - downX;
            // Returning true takes the rest of the gesture from the list's children, so later
            // events go to onTouchEvent.
            if (Math.abs(dx) > touchSlop && allowed(dx)) {
                swiping = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - downX;
        // For example, a row open at -300 that the finger moves 120 to the right gives x = -180.
        float x = downTranslation + dx;
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            swipingFront.setTranslationX(x);
            // The listener gets the finger's travel dx, not the view's new translation x.
            listener.onMove(downPosition, dx);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // The row opens toward the sign of x only if it passed a third of its width and did
            // not cross sides (downTranslation * x >= 0); otherwise it closes. With width 300, a
            // drag from 0 to -120 opens it left. A drag from -250 to +40 gives a negative product,
            // so it closes. CANCEL ends a drag the same way as UP.
            move(swipingFront, downPosition, Math.abs(x) > swipingFront.getWidth() / 3f && downTranslation * x >= 0 ? (x < 0 ? -1 : 1) : 0);
            swiping = false;
        }
        // Every event of a claimed drag is consumed, so the list does not scroll.
        return true;
    }
}
