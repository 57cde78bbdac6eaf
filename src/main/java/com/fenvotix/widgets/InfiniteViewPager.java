/*
 * A ViewPager that shifts the target of the first setCurrentItem after each setAdapter. With an
 * InfinitePagerAdapter the shift is the real count times 100, which leaves room to scroll back
 * from the start. setAdapter sets a one-shot flag and at once calls setCurrentItem(0), which uses
 * it up; later calls pass through unchanged.
 */
package com.fenvotix.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.fenvotix.adapters.InfinitePagerAdapter;

public class InfiniteViewPager extends ViewPager {

	/**
	 * Set in setAdapter and cleared by the next setCurrentItem, so only one call is shifted.
	 */
	private boolean lockCurrentItemWithOffsetAmount;
	
	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		lockCurrentItemWithOffsetAmount = false;
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		lockCurrentItemWithOffsetAmount = true;
		setCurrentItem(0);
	}
	
	@Override
	public void setCurrentItem(int item) {
		if(lockCurrentItemWithOffsetAmount){
			// A missing or empty adapter leaves the item unshifted. A plain adapter
			// gets an offset of 0.
			if (getAdapter() != null && getAdapter().getCount() > 0) {
				// A real count of 5 gives an offset of 500, so setCurrentItem(0) becomes 500.
				item = getOffsetAmount() + (item % getAdapter().getCount());
			}
			lockCurrentItemWithOffsetAmount = false;
		}
		super.setCurrentItem(item);
	}
	
	private int getOffsetAmount() {
		// A plain adapter gets offset 0, so only the modulo applies.
		return getAdapter() instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter)getAdapter()).getRealCount() * 100 : 0;
	}
}
