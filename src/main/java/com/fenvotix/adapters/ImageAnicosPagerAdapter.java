/*
 * Shows a list of image items as ViewPager pages, one ImageView per page, each loaded through the
 * application's shared image loader from the prefix plus the item's getL() value. instantiateItem
 * and destroyItem keep the imageviews map in step with the pages currently attached. Tapping a
 * page opens a dialog from ViewUtils.getImageDialog2 that gets the nested wrapper adapter. That
 * wrapper delegates to this same instance, so both pagers share its list, prefix and imageviews
 * map. setData swaps the list, and because getItemPosition returns POSITION_NONE, the pager
 * rebuilds every page.
 */
package com.fenvotix.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.ImgItem;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.widgets.ImagePagerIndicator;

import java.util.List;

public class ImageAnicosPagerAdapter extends PagerAdapter {

	private Context context;
	private String urlPrefix;
	private List<ImgItem> imgUrls;
	/**
	 * Page position to ImageView; filled by initListImageView, overwritten per position by
	 * instantiateItem and cleared per position by destroyItem.
	 */
	private SparseArray<ImageView> imageviews;
	/**
	 * Cached list size returned by getCount; it must change whenever imgUrls changes, as the
	 * constructor and setData both do.
	 */
	private int count;
	private LayoutInflater inflater;
	private boolean loadImageWithListener;

	public ImageAnicosPagerAdapter(Context context, String urlPrefix,
			List<ImgItem> urls) {
		super();
		this.context = context;
		this.imgUrls = urls;
		this.imageviews = new SparseArray<>();
		this.count = urls.size();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.urlPrefix = urlPrefix;
		this.loadImageWithListener = false;
		initListImageView();
	}

	private void initListImageView() {
		for (int i = 0; i < count; i++) {
			imageviews.put(i, (ImageView) inflater.inflate(
					R.layout.image_pager_view, null));
		}
	}

	/**
	 * Every view still held is reset to the placeholder before notifying, so pictures from the old
	 * list do not linger while the pager rebuilds its pages.
	 */
	public void setData(String urlPrefix, List<ImgItem> urls) {
		this.urlPrefix = urlPrefix;
		this.imgUrls = urls;
		this.count = urls.size();
		for (int i = 0; i < imageviews.size(); i++) {
			int key = imageviews.keyAt(i);
			if (imageviews.get(key) != null) {
				imageviews.get(key).setImageResource(R.drawable.sta_defaut_vignette_big);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes ViewPager destroy and re-instantiate all pages on
		// notifyDataSetChanged, which is how setData reaches pages already on screen.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public String getImageUrl(int position) {
		// Plain concatenation: prefix "a/" and getL() "b.jpg" give "a/b.jpg". A position outside
		// imgUrls throws IndexOutOfBoundsException.
		return (urlPrefix + imgUrls.get(position).getL());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = (ImageView) inflater.inflate(
				R.layout.image_pager_view, null);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setTag(position);
		imageviews.put(position, iv);
		String url = getImageUrl(position);
		// This String tag replaces the position tag set just above; the click listener reads it
		// back to know which picture to open.
		iv.setTag(url);
		// The placeholder stays visible until the loader delivers the bitmap.
		iv.setImageResource(R.drawable.sta_defaut_vignette_big);
		// With the listener, failure or cancellation puts the placeholder back and success sets
		// the bitmap, each redrawing the view and its parent.
		if (loadImageWithListener) {
			RDCApplication.IMAGE_LOADER.displayImage(url, iv,
					RDCApplication.OPTIONS_IMAGE_LOADER, listenerImageLoader);
		} else {
			RDCApplication.IMAGE_LOADER.displayImage(url, iv,
					RDCApplication.OPTIONS_IMAGE_LOADER);
		}
		container.addView(iv);
		iv.setOnClickListener(onClickListener);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the entry by position keeps imageviews limited to pages that are attached.
		container.removeView((View) object);
		imageviews.remove(position);

	}

	public class ViewHolder {
		ImageView image;
	}

	private ImageLoadingListener listenerImageLoader = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String url, View view) {

		}

		@Override
		public void onLoadingFailed(String url, View view, FailReason reason) {
			setViewNoImage(view);
		}

		@Override
		public void onLoadingComplete(String url, View view, Bitmap bitmap) {
			setViewComplete(view, bitmap);
		}

		@Override
		public void onLoadingCancelled(String url, View view) {
			setViewNoImage(view);
		}

		private void setViewNoImage(View view) {
			if (view != null && view instanceof ImageView) {
				((ImageView) view)
						.setImageResource(R.drawable.sta_defaut_vignette_big);
				view.invalidate();
				if (view.getParent() != null) {
					((View) view.getParent()).invalidate();
				}
			}
		}

		private void setViewComplete(View view, Bitmap bitmap) {
			if (view != null && view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
				view.invalidate();
				if (view.getParent() != null) {
					((View) view.getParent()).invalidate();
				}
			}
		}

	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffsetPixels,
				int positionOffset) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Each callback of the returned listener has an empty body, so registering it leaves paging
	 * unchanged.
	 */
	public ViewPager.OnPageChangeListener getOnPageChangeListener() {
		return onPageChangeListener;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof ImageView) {
				String url = (String) v.getTag();
				if (url != null) {
					Dialog dialog;
					WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					// Width is passed as -1 in every case; height stays -1 too when no window
					// manager is returned.
					int w = -1;
					int h = -1;
					if (windowManager != null) {
						// A density missing from the switch keeps 0.5, so the computed height
						// becomes twice the screen height, e.g. 1280 gives 2560.
						double ratio_device = 0.5;
						DisplayMetrics metrics = new DisplayMetrics();
						windowManager.getDefaultDisplay().getMetrics(metrics);
						Display display = windowManager.getDefaultDisplay();
						int height = display.getHeight();
						// scale the dialog height according to the screen density
						switch (metrics.densityDpi) {
						case DisplayMetrics.DENSITY_LOW:
							ratio_device = 1.33;
							break;
						case DisplayMetrics.DENSITY_MEDIUM:
							ratio_device = 1.5;
							break;
						case DisplayMetrics.DENSITY_TV:
							ratio_device = 1.8;
							break;
						case DisplayMetrics.DENSITY_HIGH:
							ratio_device = 1.66;
							break;
						case DisplayMetrics.DENSITY_XHIGH:
							ratio_device = 1.76;
							break;
						case DisplayMetrics.DENSITY_XXHIGH:
							ratio_device = 1.9;
							break;
						case DisplayMetrics.DENSITY_XXXHIGH:
							ratio_device = 2.0;
							break;
						default:
							break;
						}
						// Example: a 1920-pixel-high screen at DENSITY_XXHIGH gives 1920 / 1.9 =
						// 1010.5, cast down to 1010.
						h = (int) (height / ratio_device);
					}
					// The wrapper shares this adapter's state, so pages the dialog creates are
					// also put into imageviews and removed from it by destroyItem.
					dialog = ViewUtils.getImageDialog2(context, url, w, h,
							new ImagePagerAdaperWithoutClick(
									ImageAnicosPagerAdapter.this));
					dialog.show();
				}
			}
		}
	};

	/**
	 * Lets the dialog pager reuse the outer adapter's pages and URLs with tap-to-open turned off.
	 * It also gives ImagePagerIndicator a way to load any position's image into a given ImageView.
	 */
	public static class ImagePagerAdaperWithoutClick extends PagerAdapter
			implements ImagePagerIndicator.ImagePagerAdapter {
		private ImageAnicosPagerAdapter adaper;

		public ImagePagerAdaperWithoutClick(ImageAnicosPagerAdapter adapter) {
			this.adaper = adapter;
		}

		@Override
		public int getCount() {
			return adaper.getCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adaper.isViewFromObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = (ImageView) adaper.instantiateItem(
					container, position);
			// Must come after the delegate call, which attaches the dialog-opening listener;
			// clearing it stops a tap inside the dialog from opening another dialog.
			imageView.setOnClickListener(null);
			return imageView;
		}

		@Override
		public void displayImage(int position, ImageView imageView) {
			String url = adaper.getImageUrl(position);
			// Unlike instantiateItem, this sets no placeholder first and passes no listener.
			RDCApplication.IMAGE_LOADER.displayImage(url, imageView,
					RDCApplication.OPTIONS_IMAGE_LOADER);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the position from the shared imageviews map, the same entry the outer pager
			// uses for that position.
			adaper.destroyItem(container, position, object);
		}
	}

}
