package com.Renrivo.android.slitte.fragments.base;

/**
 * Implemented by the activity: tapp pages report their scrolling to it.
 */
public interface OnTappScrollInterface {

    void onTappScroll(int l, int t);

    /** The current scroll y value of the page as the action bar sees it. */
    float getScrollY();

    void showActionBar();
}
