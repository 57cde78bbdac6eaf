/*
 * An icon strip for a ViewPager whose adapter also implements ImagePagerAdapter, so each icon is
 * an ImageView the adapter fills through displayImage. setViewPager checks the adapter and keeps a
 * reference before handing the pager to the base IconPageIndicator. notifyDataSetChanged rebuilds
 * one square icon per item, and a tap on an icon selects the page at that icon's index.
 */
package com.fenvotix.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvotix.R;
import com.viewpagerindicator.IconPageIndicator;

public class ImagePagerIndicator extends IconPageIndicator {

    /**
     * Implemented by the pager's adapter; its getCount, not the PagerAdapter's, sets how many
     * icons are built.
     */
    public interface ImagePagerAdapter {

        public void displayImage(int index, ImageView imageView);

        public int getCount();
    }

    /**
     * In dp; it is scaled by display density, so at density 2.0 it gives 96 pixels.
     */
    private static final int DEFAULT_IMAGE_HEIGHT = 48;

    /**
     * notifyDataSetChanged reads this field and throws NullPointerException if it runs before
     * setViewPager assigns it.
     */
    private ImagePagerAdapter adapter;

    public ImagePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager view) {
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (!(adapter instanceof ImagePagerAdapter)) {
            throw new IllegalArgumentException("ViewPagerAdapter must implements ImagePagerAdapter");
        }

        // Stored before super.setViewPager, so the adapter is already set when that call runs.
        this.adapter = (ImagePagerAdapter) adapter;
        super.setViewPager(view);
    }

    @Override
    public void notifyDataSetChanged() {
        float density = getResources().getDisplayMetrics().density;

        // Old icons are removed first, so repeated calls never duplicate them.
        mIconsLayout.removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(getContext(), null, R.attr.vpiIconPageIndicatorStyle);
            // Each icon is a square as tall as the strip; before layout the height is 0 and the
            // fallback applies, so at density 3.0 the icon is 144 by 144 pixels.
            int height = mIconsLayout.getHeight();
            if (height == 0)
                height = (int) (DEFAULT_IMAGE_HEIGHT * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
            // 2 dp on each side, for example 6 pixels at density 3.0.
            int margin = (int) (2 * density);
            params.setMargins(margin, 0, margin, 0);
            view.setLayoutParams(params);
            adapter.displayImage(i, view);
            view.setOnClickListener(onClickListener);
            mIconsLayout.addView(view);
        }
        // Every rebuild resets the selection to the first icon.
        setCurrentItem(0);
        requestLayout();
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the tapped icon's index by comparing identities, then selects the page at that
            // index.
            for (int i = 0; i < mIconsLayout.getChildCount(); i++) {
                final View child = mIconsLayout.getChildAt(i);
                if (v == child) {
                    setCurrentItem(i);
                }
            }
        }
    };
}
