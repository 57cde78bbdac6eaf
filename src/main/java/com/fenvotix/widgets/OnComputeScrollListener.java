/*
 * Moves a quick-return view in step with list scrolling. Each scroll event reads the offset from
 * the ComputeScrollY held by the layout listener, then applies a zero-length TranslateAnimation to
 * the view. A three-state machine (on screen, off screen, returning) chooses that offset. mMinRawY
 * carries a reference scroll position from one call to the next. Until the layout listener has run
 * computeScrollY, scrollYIsComputed gates the read, so the offset stays 0.
 */
package com.fenvotix.widgets;

import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

import com.fenvotix.interfaces.ComputeScrollY;

public class OnComputeScrollListener implements AbsListView.OnScrollListener {
    private static final int STATE_ONSCREEN = 0;
    private static final int STATE_OFFSCREEN = 1;
    private static final int STATE_RETURNING = 2;
    /**
     * mMinRawY is the scroll position that the returning offset is measured from, and it is
     * updated by each state.
     */
    private int mState = STATE_ONSCREEN;
    private int mMinRawY = 0;
    private int mScrollY;
    private OnGlobalLayoutListenerComputeScroll globalLayoutListenerComputeScroll;
    private TranslateAnimation anim;

    public OnComputeScrollListener(OnGlobalLayoutListenerComputeScroll globalLayoutListenerComputeScroll) {
        this.globalLayoutListenerComputeScroll = globalLayoutListenerComputeScroll;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ComputeScrollY computeScrollY = globalLayoutListenerComputeScroll.getComputeScrollY();
        // The offset is reset on every call, so an uncomputed scroll reads as 0 and leaves the
        // state machine on screen with no offset.
        mScrollY = 0;
        int translationY = 0;
        
        if (computeScrollY.scrollYIsComputed()) {
            mScrollY = computeScrollY.getComputedScrollY();
        }

        int rawY = mScrollY;
        switch (mState) {
            case STATE_OFFSCREEN:
                // While the scroll does not decrease, the reference follows it. The first decrease
                // switches to returning, and the move takes effect on the next event.
                if (rawY >= mMinRawY) {
                    mMinRawY = rawY;
                } else {
                    mState = STATE_RETURNING;
                }
                translationY = rawY;
                break;

            case STATE_ONSCREEN:
                // Once the scroll passes the view's height, the state becomes off screen with the
                // reference at this position.
                if (rawY > globalLayoutListenerComputeScroll.getQuickReturnHeight()) {
                    mState = STATE_OFFSCREEN;
                    mMinRawY = rawY;
                }
                translationY = rawY;
                break;

            case STATE_RETURNING:
                // Example with height 100 and mMinRawY 500: at rawY 450 the offset is 50. At rawY
                // 380 the offset would be -20, so it is clamped to 0 and the reference is reset to
                // 480.
                translationY = (rawY - mMinRawY) + globalLayoutListenerComputeScroll.getQuickReturnHeight();
                if (translationY < 0) {
                    translationY = 0;
                    mMinRawY = rawY + globalLayoutListenerComputeScroll.getQuickReturnHeight();
                }
                if (rawY == 0) {
                    mState = STATE_ONSCREEN;
                    translationY = 0;
                }

                // Example with reference 480: at rawY 600 the offset is 220, which is over 100, so
                // the state goes off screen with reference 600. This call still applies 220.
                if (translationY > globalLayoutListenerComputeScroll.getQuickReturnHeight()) {
                    mState = STATE_OFFSCREEN;
                    mMinRawY = rawY;
                }
                break;
        }

        // From and to are equal and the duration is 0, so the view jumps straight to the offset,
        // and fillAfter keeps it there after the animation ends.
        anim = new TranslateAnimation(0, 0, translationY, translationY);
        anim.setFillAfter(true);
        anim.setDuration(0);
        globalLayoutListenerComputeScroll.getQuickReturnView().startAnimation(anim);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
