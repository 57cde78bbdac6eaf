/*
 * Makes a wrapped PagerAdapter look almost endless. It reports Integer.MAX_VALUE pages and folds
 * each position back onto the real range with a modulo before delegating. Calls that take no
 * position, and isViewFromObject, pass straight through, so the wrapped adapter still creates and
 * owns its page objects.
 */
package com.fenvotix.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a PagerAdapter so its pages repeat without end: virtual position p shows real page
 * p % getRealCount(). An empty wrapped adapter gives an empty pager.
 */
public class InfinitePagerAdapter extends PagerAdapter {

	private PagerAdapter adapter;

	public InfinitePagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public int getCount() {
		// With 3 real pages this gives 2147483647 virtual ones, and virtual position 7 maps to
		// real page 1. Returning 0 when the wrapped adapter is empty means no position is
		// requested, so the modulo below never divides by zero.
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return adapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		adapter.destroyItem(container, position % getRealCount(), object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return adapter.getPageTitle(position % getRealCount());
	}

	@Override
	public void startUpdate(ViewGroup container) {
		adapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		adapter.finishUpdate(container);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		adapter.setPrimaryItem(container, position % getRealCount(), object);
	}
}
