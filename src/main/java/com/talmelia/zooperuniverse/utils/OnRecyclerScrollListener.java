/*
 * Hides or shows a control once the list has scrolled more than 20 pixels in one direction.
 * Movement is only added up when it points toward a change of state: downward while the control is
 * visible, upward while it is hidden. The count resets to zero after each onHide or onShow.
 */
package com.talmelia.zooperuniverse.utils;

import android.support.v7.widget.RecyclerView;

public abstract class OnRecyclerScrollListener extends RecyclerView.OnScrollListener {

    private static final int HIDE_VALUE = 20;
    private int scrollDistance = 0;
    private boolean controlVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The threshold is checked before this event's dy is added. For example, while visible, dy
        // values of 15 and then 10 give a distance of 25, and the next call fires onHide.
        if (scrollDistance > HIDE_VALUE && controlVisible) {
            onHide();
            controlVisible = false;
            scrollDistance = 0;
        } else if(scrollDistance < -HIDE_VALUE && !controlVisible) {
            onShow();
            controlVisible = true;
            scrollDistance = 0;
        }

        if((controlVisible && dy>0) || (!controlVisible && dy<0)) {
            scrollDistance += dy;
        }

    }

    public abstract void onHide();
    public abstract void onShow();
}
