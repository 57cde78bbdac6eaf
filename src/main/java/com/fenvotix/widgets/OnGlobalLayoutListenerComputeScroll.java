/*
 * Holds the quick-return view, its height and the ComputeScrollY source that
 * OnComputeScrollListener reads from. On each global layout it refreshes the height from the view
 * and asks the source to recompute its item offsets, which for the grid view marks the scroll as
 * computed.
 */
package com.fenvotix.widgets;

import android.view.View;
import android.view.ViewTreeObserver;

import com.fenvotix.interfaces.ComputeScrollY;

public class OnGlobalLayoutListenerComputeScroll implements ViewTreeObserver.OnGlobalLayoutListener {

    private View quickReturnView;
    private ComputeScrollY computeScrollY;
    /**
     * Stays 0 until the first layout pass. The scroll listener compares scroll positions against
     * it.
     */
    private int quickReturnHeight = 0;

    public int getQuickReturnHeight() {
        return quickReturnHeight;
    }

    public void setQuickReturnHeight(int quickReturnHeight) {
        this.quickReturnHeight = quickReturnHeight;
    }

    public View getQuickReturnView() {
        return quickReturnView;
    }

    public void setQuickReturnView(View quickReturnView) {
        this.quickReturnView = quickReturnView;
    }

    public ComputeScrollY getComputeScrollY() {
        return computeScrollY;
    }

    public void setComputeScrollY(ComputeScrollY computeScrollY) {
        this.computeScrollY = computeScrollY;
    }

    public OnGlobalLayoutListenerComputeScroll(View quickReturnView, ComputeScrollY computeScrollY) {
        this.quickReturnView = quickReturnView;
        this.computeScrollY = computeScrollY;

    }

    @Override
    public void onGlobalLayout() {
        // this gets called on each measurement pass.
        quickReturnHeight = quickReturnView.getHeight();
        // The height is refreshed before the offsets are recomputed, so both reflect the same
        // layout pass.
        computeScrollY.computeScrollY();
    }

}
