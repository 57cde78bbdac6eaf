/*
 * ViewPager adapter for a carousel of promotion images. It builds each page's ImageView on demand,
 * loads its URL through the shared image loader, and dispatches taps by the matching Anico's deal
 * type, as the list adapter does. Live page views are tracked by position, so setData can swap in
 * new URLs and reload them in place before notifying the pager. Page positions index both imgUrls
 * and items. The nested ImagePagerAdaperWithoutClick wraps an instance to serve the same pages
 * without tap handling and to feed an ImagePagerIndicator.
 */
package com.fenvotix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.ImgItem;
import com.fenvotix.model.account.Anico;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.util.Utils;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.widgets.ImagePagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class AnicosImagePagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Each item's getL() gives either an absolute URL or a path that getImageUrl joins to
     * urlPrefix.
     */
    private List<ImgItem> imgUrls;
    private int count;
    private ArrayList<Anico> items;
    private LayoutInflater inflater;
    private String urlPrefix;
    /**
     * Image views by page position: filled with placeholders in the constructor, replaced in
     * instantiateItem, removed in destroyItem, and reloaded by setData.
     */
    private SparseArray<ImageView> imageviews;
    /**
     * When true, instantiateItem loads through listenerImageLoader instead of the loader's plain
     * call.
     */
    private boolean loadImageWithListener;
    /**
     * Failed or cancelled loads fall back to the default thumbnail, and a completed load sets the
     * bitmap; either way the view and its parent are invalidated so the page redraws.
     */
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

        // Ignores null views and anything that is not an ImageView.
        private void setViewNoImage(View v) {
            if (v != null) {
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageResource(R.drawable.sta_defaut_vignette_big);
                    v.invalidate();
                    if (v.getParent() != null) {
                        View vv = (View) v.getParent();
                        vv.invalidate();
                    }
                }
            }
        }

        private void setViewComplete(View v, Bitmap bitmap) {
            if (v != null) {
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageBitmap(bitmap);
                    v.invalidate();
                    if (v.getParent() != null) {
                        View vv = (View) v.getParent();
                        vv.invalidate();
                    }
                }
            }
        }
    };
    /**
     * All callbacks are empty; the listener is there so callers can attach something through
     * getOnPageChangeListener.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public AnicosImagePagerAdapter(Context context, String urlPrefix, List<ImgItem> urls, ArrayList<Anico> items) {
        this.context = context;
        imgUrls = urls;
        imageviews = new SparseArray<ImageView>();
        count = urls.size();
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.urlPrefix = urlPrefix;

        loadImageWithListener = false;
        initListImageView();
    }

    /**
     * Creates one placeholder per URL position, so setData has views to reload even before pages
     * are instantiated.
     */
    private void initListImageView() {
        for (int i = 0; i < count; i++) {
            imageviews.put(i, (ImageView) inflater.inflate(R.layout.image_pager_view, null));
        }
    }

    /**
     * Replaces the URL list and reloads tracked views in place. Each view is reset to the default
     * thumbnail, and only positions below the new count get a new URL. For example, with views at
     * positions 0 to 4 and a new list of 3 URLs, positions 3 and 4 keep the placeholder.
     */
    public void setData(String urlPrefix, List<ImgItem> urls) {
        this.urlPrefix = urlPrefix;
        imgUrls = urls;
        count = urls.size();
        for (int i = 0; i < imageviews.size(); i++) {
            int position = imageviews.keyAt(i);
            if (imageviews.get(position) != null) {
                imageviews.get(position).setImageResource(R.drawable.sta_defaut_vignette_big);
                if (position < count) {
                    String url = getImageUrl(position);
                    imageviews.get(position).setTag(url);
                    RDCApplication.IMAGE_LOADER.displayImage(url, imageviews.get(position), RDCApplication.OPTIONS_IMAGE_LOADER);
                }
            }
        }
        // Makes the pager query getCount again for the new size.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so comparing identities is enough.
        return view == object;
    }

    public String getImageUrl(int position) {
        String url = imgUrls.get(position).getL();
        // Absolute URLs pass unchanged and others are joined to the prefix, e.g. prefix "P/" and
        // path "a.jpg" give "P/a.jpg".
        return (url.startsWith("http://") || url.startsWith("https://")) ? url : urlPrefix + url;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView iv = null;
        iv = (ImageView) inflater.inflate(R.layout.item_view_anico, null);
        iv.setTag(position);
        imageviews.put(position, iv);
        String url = getImageUrl(position);
        // The URL replaces the position tag set above, so the view's tag ends up holding the URL.
        iv.setTag(url);
        // The default thumbnail shows until the loader delivers the image.
        iv.setImageResource(R.drawable.sta_defaut_vignette_big);
        if (loadImageWithListener) {
            RDCApplication.IMAGE_LOADER.displayImage(url, iv, RDCApplication.OPTIONS_IMAGE_LOADER, listenerImageLoader);
        } else {
            RDCApplication.IMAGE_LOADER.displayImage(url, iv, RDCApplication.OPTIONS_IMAGE_LOADER);
        }
        // The page has to be in the container before it is returned for the pager to display it.
        container.addView(iv);
        // The final position is captured, so a tap looks up the Anico at the same index as the
        // image.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Anico anico = items.get(position);
                switch (anico.getType_deal_offer()) {
                    case 1:
                        ViewUtils.showAnicoType1Dialog(context, anico);
                        break;
                    case 2:
                        manageAnicoType2(anico);
                        break;
                    case 3:
                        String offerReference = anico.getApiLink().replace("http://api.store.example/Offer/id:", "");
                        offerReference = offerReference.replace("?apikey=0123456789", "");
                        ((BaseFragmentActivity) context).loadOfferFragment(offerReference);
                        break;
                    default:
                        break;
                }

            }
        });
        return iv;
    }

    /**
     * Follows the same routing as the list adapter, with one extra branch: links starting with the
     * search API prefix are parsed by getSearchParamFromApiLink into search criteria. Branches are
     * tried in order, and any exception is swallowed, so the tap then has no effect.
     */
    private void manageAnicoType2(Anico anico) {
        try {
            if (anico.getApiLink().contains("/NosVentesFlash/")) {
                SearchParam sp = new SearchParam();
                sp.setFs("1");
                ((BaseFragmentActivity) context).loadSearchResultFragment(sp);
            } else if (anico.getApiLink().contains("/selection/")) {
                String idSelection = anico.getApiLink().split("/selection/")[1];
                ((BaseFragmentActivity) context).loadSearchResultFragment(idSelection);
            } else if (anico.getApiLink().startsWith("http://api.store.example/Selection/id:")) {
                String idSelection = anico.getApiLink().replace("http://api.store.example/Selection/id:", "");
                idSelection = idSelection.replace("?apikey=0123456789", "");
                ((BaseFragmentActivity) context).loadSearchResultFragment(idSelection);
            } else if (anico.getApiLink().startsWith("http://api.store.example/Search")) {
                SearchParam searchParam = new SearchParam();
                searchParam = searchParam.getSearchParamFromApiLink(anico.getApiLink());
                ((BaseFragmentActivity) context).loadSearchResultFragment(searchParam);
            } else {
                Utils.loadMobileDetectUriFromUrl((BaseFragmentActivity) context, anico.getApiLink());
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the tracking entry keeps setData from touching views the pager has discarded.
        container.removeView((View) object);
        imageviews.remove(position);
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }

    public class ViewHolder {
        ImageView image;
    }

    /**
     * Wraps another instance and delegates count, page identity, creation and removal to it,
     * clearing the click listener on each page it creates. displayImage loads a page's URL into
     * any ImageView the ImagePagerIndicator supplies.
     */
    public static class ImagePagerAdaperWithoutClick extends PagerAdapter implements ImagePagerIndicator.ImagePagerAdapter {

        private AnicosImagePagerAdapter adaper;

        public ImagePagerAdaperWithoutClick(AnicosImagePagerAdapter adapter) {
            adaper = adapter;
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
            // Creating the page through the wrapped adapter also registers the view in that
            // adapter's imageviews, so setData on it updates these pages too.
            ImageView iv = (ImageView) adaper.instantiateItem(container, position);
            iv.setOnClickListener(null);
            return iv;
        }

        @Override
        public void displayImage(int position, ImageView imageView) {
            String url = adaper.getImageUrl(position);
            RDCApplication.IMAGE_LOADER.displayImage(url, imageView, RDCApplication.OPTIONS_IMAGE_LOADER);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adaper.destroyItem(container, position, object);
        }
    }

}
