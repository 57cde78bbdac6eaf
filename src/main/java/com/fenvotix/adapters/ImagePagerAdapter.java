/*
 * Turns a list of image items into ViewPager pages: each page is an ImageView filled by the shared
 * application image loader from a URL made of the prefix and the item's getL() value. Pages are
 * created and dropped through instantiateItem and destroyItem, which also keep the imageviews map
 * in line with what is attached. A tap on a page opens a dialog from ViewUtils.getImageDialog2,
 * backed by the nested wrapper. That wrapper delegates every call to this instance, so both pagers
 * read one list and one map. setData replaces the items, and POSITION_NONE forces a full rebuild.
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

public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private String urlPrefix;
	private List<ImgItem> imgUrls;
	/**
	 * Holds the ImageView for each page position; initListImageView fills it, instantiateItem
	 * replaces an entry and destroyItem deletes it.
	 */
	private SparseArray<ImageView> imageviews;
	/**
	 * getCount returns this cached size, so every change to imgUrls must refresh it, as the
	 * constructor and setData do.
	 */
	private int count;
	private LayoutInflater inflater;
	private boolean loadImageWithListener;

	public ImagePagerAdapter(Context context, String urlPrefix,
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
	 * Views still in the map are put back to the placeholder before the notify call, so the old
	 * list's pictures are not seen during the rebuild.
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
		// Treating each page as removed makes ViewPager drop and recreate all pages after
		// notifyDataSetChanged, so new data reaches visible pages.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public String getImageUrl(int position) {
		// Concatenates the two strings, e.g. "x/" with "y.png" becomes "x/y.png"; a position past
		// the list end throws IndexOutOfBoundsException.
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
		// Overwrites the position tag from above; onClick casts this tag to String to find the
		// picture's URL.
		iv.setTag(url);
		// Shown until the loader has a bitmap for the view.
		iv.setImageResource(R.drawable.sta_defaut_vignette_big);
		// The listener path restores the placeholder on failure or cancel and sets the bitmap on
		// success, redrawing the view and its parent.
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
		container.removeView((View) object);
		// Dropping the entry for this position means imageviews only holds attached pages.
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
	 * All three callbacks of this listener are empty, so adding it to a pager has no effect on
	 * paging.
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
					// Width is -1 throughout; height is also left at -1 when getSystemService
					// returns no window manager.
					int w = -1;
					int h = -1;
					if (windowManager != null) {
						// Densities the switch does not name keep 0.5, doubling the screen height,
						// e.g. 800 becomes 1600.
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
						// Example: 1280 pixels at DENSITY_HIGH gives 1280 / 1.66 = 771.08,
						// truncated to 771.
						h = (int) (height / ratio_device);
					}
					// Because the wrapper delegates to this instance, dialog pages enter and leave
					// the same imageviews map.
					dialog = ViewUtils.getImageDialog2(context, url, w, h,
							new ImagePagerAdaperWithoutClick(
									ImagePagerAdapter.this));
					dialog.show();
				}
			}
		}
	};

	/**
	 * Wraps the outer adapter so the dialog pager shows the same pages without the tap listener.
	 * It also implements ImagePagerIndicator's hook for loading one position's picture into an
	 * ImageView.
	 */
	public static class ImagePagerAdaperWithoutClick extends PagerAdapter
			implements ImagePagerIndicator.ImagePagerAdapter {
		private ImagePagerAdapter adaper;

		public ImagePagerAdaperWithoutClick(ImagePagerAdapter adapter) {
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
			// Has to run after the delegate, which has just attached the dialog-opening listener;
			// otherwise a tap in the dialog would open a second dialog.
			imageView.setOnClickListener(null);
			return imageView;
		}

		@Override
		public void displayImage(int position, ImageView imageView) {
			String url = adaper.getImageUrl(position);
			// No placeholder is set first and no listener is passed, unlike the outer
			// instantiateItem.
			RDCApplication.IMAGE_LOADER.displayImage(url, imageView,
					RDCApplication.OPTIONS_IMAGE_LOADER);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Deletes the position from the map shared with the outer pager.
			adaper.destroyItem(container, position, object);
		}
	}

}
