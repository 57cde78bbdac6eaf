/*
 * Base scroll listener for an AbsListView that hands every scroll event to the subclass through
 * perfomTaskOnScroll and leaves scroll-state changes unhandled. It also holds a quick-return
 * computation. That computation is a three-state machine (on screen, off screen, returning) fed by
 * the scroll offset that a view implementing ComputeScrollY reports. Its threshold height comes
 * from the view's layout parameters through a global layout listener. The Activity given to the
 * constructor is kept in act for subclasses.
 */
package com.fenvotix.interfaces;

import android.app.Activity;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

import java.io.Serializable;

public abstract class OnScrollListenerCustom implements AbsListView.OnScrollListener, Serializable {

	private static final long serialVersionUID = 1L;
	private int counter = 0;
	private int mScrollY;
	
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	/**
	 * mState moves between the three STATE_ constants; mMinRawY is the scroll offset that the
	 * current off-screen or returning phase is measured from.
	 */
	private int mState = STATE_ONSCREEN;
	private int mMinRawY = 0;
	private float minDistY;
	private boolean lockScroll = true;
	private int quickReturnHeight;
	protected Activity act;
	private TranslateAnimation anim;
	public OnScrollListenerCustom(Activity ca) {
		// The threshold is 0 until a layout pass reports a height, so before that any positive
		// offset counts as leaving the screen.
		quickReturnHeight = 0;
		minDistY = (float) 0.15;
		act = ca;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		perfomTaskOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if(lockScroll) {
		}
			
	}

	public abstract void perfomTaskOnScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount, int totalItemCount);
	/*
	 * Calcule l'etat du quick return selon la position de scroll
	 */
	private void onScrollComputeView(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof ComputeScrollY) {
			ComputeScrollY scrollView = (ComputeScrollY) view;
			int translationY = 0;
			mScrollY = 0;
			// When the view has not computed its offset yet, rawY is 0, which in the returning
			// state snaps back to on screen.
			if (scrollView.scrollYIsComputed()) mScrollY = scrollView.getComputedScrollY();
			int rawY = mScrollY;
			switch (mState) {
			case STATE_OFFSCREEN:
				if (rawY >= mMinRawY) mMinRawY = rawY;
				else mState = STATE_RETURNING;
				translationY = rawY;
				break;
			case STATE_ONSCREEN:
				if(rawY>quickReturnHeight)
					{ mState = STATE_OFFSCREEN;
					  mMinRawY = rawY;
					}
					translationY = rawY;
				break;
			case STATE_RETURNING:
				// Example with quickReturnHeight 100 and mMinRawY 500: rawY 450 gives 50 and stays
				// returning; rawY 350 gives -50, clamped to 0 with mMinRawY reset to 450; rawY 600
				// then gives 250, above 100, so the state goes off screen with mMinRawY 600.
				translationY = (rawY- mMinRawY) + quickReturnHeight;
				if (translationY < 0)
					{translationY = 0;
					 mMinRawY = rawY + quickReturnHeight;
					}
				if (rawY == 0) { mState = STATE_ONSCREEN; translationY = 0; }
				if (translationY > quickReturnHeight) { mState = STATE_OFFSCREEN; mMinRawY = rawY; }
				break;
			}
		}
	}
	
	/**
	 * 	Memorise la position du premier element visible
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	private void onScrollView(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem > counter) {
			counter = firstVisibleItem;
		} else if (firstVisibleItem < counter) {
			counter = firstVisibleItem;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	 /**
	  * Une fois un changement de layout est produit la hauteur du layout de scroll
	  * va etre automatiquement actualise
	  * @param img
	  */
	 private void setOnGlobalLayoutListener(final AbsListView img) {
         img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                 	if (img instanceof ComputeScrollY) {
                 		quickReturnHeight = img.getLayoutParams().height; 
                 	}
                 }
         });
 }
	
}
