package com.obnotra.apps.wepeers.common.switchview;

/**
 * Touch listener impl for the SwipeListView
 */
public interface SwipeListViewListener {

    /**
     * Called when open item
     * @param position Position of opened item
     * @param toRight View open to right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when close item
     * @param position Position of closed item
     * @param fromRight View open from right
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when choice an item
     * @param position Position of changed item
     * @param selected If item is selected or not
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Called when unselected all items and exit from choice state in multiple choice mode
     */
    void onChoiceEnded();

    /**
     * Called when select items and enter in choice state in multiple choice mode
     */
    void onChoiceStarted();

    /**
     * Called when the user clicks on a foreground view item
     * @param position Position of clicked item
     */
    void onClickFrontView(int position);

    /**
     * Called when the user clicks on a back view item
     * @param position Position of clicked item
     */
    void onClickBackView(int position);

    /**
     * Called when dismiss items
     *
     * @param reverseSortedPositions All dismissed positions, in reverse sorted order
     */
    void onDismiss(int[] reverseSortedPositions);


    /**
     * Called when open item
     * @param position Position of opening item
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when close item
     * @param position Position of closing item
     */
    void onStartClose(int position, boolean toRight);

    /**
     * The callbacks from here on carry no documented contract. The list that calls them decides
     * when they fire and what the arguments mean.
     */
    void onLastListItem();

    void onFirstListItem();

    void onListChanged();

    /**
     * The float x is passed through unchanged, so implementations must agree with the caller on
     * its units.
     */
    void onMove(int position, float x);

    /**
     * This is the only callback with a return value. Implementations must return a usable mode for
     * position.
     */
    int onChangeSwipeMode(int position);

}
