/*
 * A page indicator made of three child indicators, two title strips and a circle strip, which it
 * drives together from one ViewPager. It inflates a tablet or phone layout according to
 * Constants.checkLargeScreen and styles each child in code. Once bound by setViewPager, it becomes
 * the pager's page-change listener and passes each scroll and selection event to all three
 * children. Positions from an InfinitePagerAdapter are folded onto real page indexes on the way.
 * setCurrentItem requires setViewPager to have run first.
 */
package com.fenvotix.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.adapters.InfinitePagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

public class HomePagerIndicator extends LinearLayout implements PageIndicator {

	/**
	 * Null until setViewPager binds a pager; position folding and setCurrentItem depend on it.
	 */
	private ViewPager mViewPager;
	/**
	 * Stored and handed to the three children; this class never calls it itself.
	 */
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Last page index, already folded, set by onPageSelected or setCurrentItem.
	 */
	private int mCurrentPage;

	private LinearLayout layoutTitlePageIndicator;
	private TitlePageIndicator titlePageIndicator1;
	private TitlePageIndicator titlePageIndicator2;
	private CirclePageIndicator circlePageIndicator;

	/**
	 * The context is cast to Activity for the screen-size check, so building this view from any
	 * other Context throws ClassCastException.
	 */
	private void initView(Context context){
		final String infService = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		LinearLayout l;
		if (Constants.checkLargeScreen((Activity)context)) {
			l = (LinearLayout)li.inflate(R.layout.home_page_indicator_tablet, null);
		}else{
			l = (LinearLayout)li.inflate(R.layout.home_page_indicator, null);
		}
		// Inserting at index 0 puts the inflated layout before any other children this
		// LinearLayout already has.
		addView(l, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		layoutTitlePageIndicator = (LinearLayout)l.findViewById(R.id.layout_title_pager_indicator);
		titlePageIndicator1 = (TitlePageIndicator)l.findViewById(R.id.title_pager_indicator1);
		titlePageIndicator2 = (TitlePageIndicator)l.findViewById(R.id.title_pager_indicator2);
		circlePageIndicator = (CirclePageIndicator)l.findViewById(R.id.circle_pager_indicator);

		layoutTitlePageIndicator.setBackgroundResource(R.drawable.bg_gradient_top_action_bar);

		titlePageIndicator1.setSelectedColor(context.getResources().getColor(R.color.main_blue_rdc)); 
		titlePageIndicator1.setSelectedBold(false);
		titlePageIndicator1.setTextColor(context.getResources().getColor(R.color.onglet_inactif_deselected));
		titlePageIndicator1.setFooterColor(Color.TRANSPARENT);
		if (Constants.checkLargeScreen((Activity)context)) {
			// Tablets use the fixed values 20 and 24, while phones read dimension resources, which
			// getDimension returns in pixels.
			titlePageIndicator1.setTextSize(20);
		}else{
			titlePageIndicator1.setTextSize(context.getResources().getDimension(R.dimen.text_size_title_page_indicator));
		}
		titlePageIndicator2.setSelectedColor(context.getResources().getColor(R.color.main_blue_rdc));
		titlePageIndicator2.setSelectedBold(true);
		titlePageIndicator2.setTextColor(context.getResources().getColor(R.color.onglet_inactif_deselected));
		titlePageIndicator2.setFooterColor(context.getResources().getColor(R.color.main_blue_rdc));
		if (Constants.checkLargeScreen((Activity)context)) {
			titlePageIndicator2.setTextSize(24);
		}else{
			titlePageIndicator2.setTextSize(context.getResources().getDimension(R.dimen.text_size_title_page_indicator2));
		}
		// Only the second title strip gets a footer line and indicator height; the first gets a
		// transparent footer color.
		titlePageIndicator2.setFooterLineHeight(context.getResources().getDimension(R.dimen.footer_line_height_title_page_indicator));
		titlePageIndicator2.setFooterIndicatorHeight(context.getResources().getDimension(R.dimen.footer_indicator_title_page_indicator));

		circlePageIndicator.setBackgroundResource(R.color.main_blue_rdc);
		circlePageIndicator.setRadius(context.getResources().getDimension(R.dimen.radius_circle_page_indicator));
		circlePageIndicator.setFillColor(context.getResources().getColor(R.color.main_green_rdc));
		circlePageIndicator.setPageColor(Color.WHITE);
		circlePageIndicator.setStrokeColor(Color.TRANSPARENT);
		// The stroke is transparent, so its 3-pixel width does not show, and page dots show only
		// as white with the selected one filled green.
		circlePageIndicator.setStrokeWidth(3.f);

	}

	public HomePagerIndicator(Context context) {
		super(context);
		initView(context);
	}

	public HomePagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HomePagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Scroll-state changes need no folding, so they go unchanged to all three children.
		titlePageIndicator1.onPageScrollStateChanged(state);
		titlePageIndicator2.onPageScrollStateChanged(state);
		circlePageIndicator.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		// Folds the virtual position onto a real page. With a real count of 5, position 503
		// becomes 3, and the offsets are passed on unchanged. A real count of 0 leaves it as is.
		if(mViewPager != null && mViewPager.getAdapter() instanceof InfinitePagerAdapter
				&& ((InfinitePagerAdapter)mViewPager.getAdapter()).getRealCount() > 0){
			position %= ((InfinitePagerAdapter)mViewPager.getAdapter()).getRealCount();
		}
		titlePageIndicator1.onPageScrolled(position, positionOffset, positionOffsetPixels);
		titlePageIndicator2.onPageScrolled(position, positionOffset, positionOffsetPixels);
		circlePageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Uses the same fold and updates only the indicators, so the pager keeps its own
		// position.
		if(mViewPager != null && mViewPager.getAdapter() instanceof InfinitePagerAdapter){
			position %= ((InfinitePagerAdapter)mViewPager.getAdapter()).getRealCount();
		}
		mCurrentPage = position;
		titlePageIndicator1.setSubCurrentItem(mCurrentPage);
		titlePageIndicator2.setSubCurrentItem(mCurrentPage);
		circlePageIndicator.setSubCurrentItem(mCurrentPage);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager returns early, which avoids removing and re-adding this
		// listener.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// The old pager's listener is cleared first so it stops sending events here.
			mViewPager.setOnPageChangeListener(null);
		}
		PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		mViewPager = view;
		// setOnPageChangeListener replaces any listener previously set on the pager through that
		// method, leaving this view as its only such listener.
		mViewPager.setOnPageChangeListener(this);
		// Each child is bound to the same pager, but pager events reach the children only through
		// the forwarding methods of this class.
		titlePageIndicator1.setViewPagerFromParent(mViewPager);
		titlePageIndicator2.setViewPagerFromParent(mViewPager);
		circlePageIndicator.setViewPagerFromParent(mViewPager);
		invalidate();
	}

	public ViewPager getViewPager(){
		return mViewPager;
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		// Binding comes first because setCurrentItem throws while no pager is bound.
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		// With a real count of 5, item 7 folds to 2 before the pager is moved.
		if(mViewPager.getAdapter() instanceof InfinitePagerAdapter
				&& ((InfinitePagerAdapter)mViewPager.getAdapter()).getRealCount() > 0){
			item %= ((InfinitePagerAdapter)mViewPager.getAdapter()).getRealCount();
		}
		// The pager receives the folded index itself, so it moves to that raw index and not to a
		// matching virtual one.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		titlePageIndicator1.setSubCurrentItem(mCurrentPage);
		titlePageIndicator2.setSubCurrentItem(mCurrentPage);
		circlePageIndicator.setSubCurrentItem(mCurrentPage);
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// The listener is only handed down to the children, since this view is the pager's
		// registered listener.
		mListener = listener;
		titlePageIndicator1.setOnPageChangeListener(mListener);
		titlePageIndicator2.setOnPageChangeListener(mListener);
		circlePageIndicator.setOnPageChangeListener(mListener);
	}

	@Override
	public void notifyDataSetChanged() {
		// Each child rebuilds from the pager's adapter, then this container is redrawn.
		titlePageIndicator1.notifyDataSetChanged();
		titlePageIndicator2.notifyDataSetChanged();
		circlePageIndicator.notifyDataSetChanged();
		invalidate();
	}

	/**
	 * Affects only the first title strip, which is invalidated directly so the new titles are
	 * drawn.
	 */
	public void setAlternateTitleData(boolean value, CharSequence[] arrayTitle){
		titlePageIndicator1.setHasAlternateTitle(value);
		titlePageIndicator1.setAlternateTitle(arrayTitle);
		titlePageIndicator1.invalidate();
	}

	public void setHasHistory(boolean b){
		// Forwarded to the first title strip only.
		titlePageIndicator1.setHasHistory(b);
	}
}
