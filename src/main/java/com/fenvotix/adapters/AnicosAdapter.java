/*
 * Shows promotional banner images for the Anico items of an Anicos container in a list, each sized
 * to the full screen width. Item clicks are routed by the offer's type_deal_offer: type 1 opens a
 * dialog, type 2 picks a search, selection or web destination from the API link, and type 3 opens
 * an offer fragment using a reference cut out of the link. Types 2 and 3 cast the activity to
 * BaseFragmentActivity. The click listener is handed out by getOnItemClickListener for the caller
 * to attach. A WebView is also built with a client that closes any open progress dialog when a
 * page finishes.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.account.Anico;
import com.fenvotix.model.account.Anicos;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.util.Utils;
import com.fenvotix.util.ViewUtils;

import java.util.List;

public class AnicosAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Snapshot of the list size taken in the constructor; getCount reports it even if the list
     * changes later.
     */
    private int count;
    private WebView wv;
    private List<Anico> items;
    private int widthImageView = -1;
    private int heightImageView = -1;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Anico anico = items.get(position);
            // Types other than 1, 2 and 3 are ignored.
            switch (anico.getType_deal_offer()) {
                case 1:
                    ViewUtils.showAnicoType1Dialog(inflater.getContext(), anico);
                    break;
                case 2:
                    manageAnicoType2(anico);
                    break;
                case 3:
                    // The offer reference is the link with a fixed prefix and a fixed query suffix
                    // removed; if a link lacks either part, that part is left unchanged and passed
                    // on.
                    String offerReference = anico.getApiLink().replace("http://api.store.example/Offer/id:", "");
                    offerReference = offerReference.replace("?apikey=0123456789", "");
                    ((BaseFragmentActivity) activity).loadOfferFragment(offerReference);
                    break;
                default:
                    break;
            }

        }
    };
    private ProgressDialog progDial = null;

    public AnicosAdapter(Activity activity, Anicos offers) {
        super();
        this.activity = activity;
        this.items = offers.getOffers();
        this.count = items.size();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = activity.getWindowManager();
        Display d = wm.getDefaultDisplay();
        widthImageView = (int) d.getWidth();
        // Banner height keeps a 2.04:1 ratio to the screen width, e.g. 1080 px wide gives
        // (int)(1080 / 2.04) = 529 px.
        heightImageView = (int) (widthImageView / 2.04);
        wv = ViewUtils.getWebView(activity, new MyClientWebView());
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return count;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // With an empty list no row is built and null is returned.
        if (count != 0) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_view_anico, parent, false);
                holder = new ViewHolder();
                holder.imageAnico = (ImageView) convertView
                        .findViewById(R.id.image_view_anico);
                // The computed size is applied once, when the row is inflated; recycled rows keep
                // it.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(widthImageView, heightImageView);
                holder.imageAnico.setLayoutParams(params);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();

            // Guards against positions past the current list, since count can lag behind it.
            if (position < items.size()) {
                String url = items.get(position).getImage();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                RDCApplication.IMAGE_LOADER.displayImage(url, holder.imageAnico,
                        RDCApplication.OPTIONS_IMAGE_LOADER);
            }

            view = convertView;
        }
        return view;
    }

    /**
     * Checks run in order and the first match wins. Both contains and startsWith are case
     * sensitive, so "/selection/" and the capitalized selection prefix are separate cases. For
     * "/selection/", the id is the text after its first occurrence, up to any second one. Any
     * exception, such as a null link or nothing after the marker, is swallowed and the tap does
     * nothing.
     */
    private void manageAnicoType2(Anico anico) {
        try {
            if (anico.getApiLink().contains("/NosVentesFlash/")) {
                SearchParam sp = new SearchParam();
                sp.setFs("1");
                ((BaseFragmentActivity) activity).loadSearchResultFragment(sp);
            } else if (anico.getApiLink().contains("/selection/")) {
                String idSelection = anico.getApiLink().split("/selection/")[1];
                ((BaseFragmentActivity) activity).loadSearchResultFragment(idSelection);
            } else if (anico.getApiLink().startsWith("http://api.store.example/Selection/id:")) {
                String idSelection = anico.getApiLink().replace("http://api.store.example/Selection/id:", "");
                idSelection = idSelection.replace("?apikey=0123456789", "");
                ((BaseFragmentActivity) activity).loadSearchResultFragment(idSelection);
            } else {
                Utils.loadMobileDetectUriFromUrl((BaseFragmentActivity) activity, anico.getApiLink());
            }
        } catch (Exception e) {
        }
    }

    private class ViewHolder {
        private ImageView imageAnico;
    }

    /**
     * Dismisses any visible dialog first, so only one is shown at a time.
     */
    private void showDialog() {
        dismiss();
        progDial = ProgressDialog.show(activity, "",
                activity.getResources().getString(R.string.load_loading));
    }

    private void dismiss() {
        if (progDial != null) {
            if (progDial.isShowing()) {
                progDial.dismiss();
            }
        }
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    private class MyClientWebView extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links containing "/mobile-detect/" are not loaded. Other URLs are loaded explicitly,
            // and returning false also lets the WebView continue with the request itself.
            if (!url.contains("/mobile-detect/")) {
                view.loadUrl(url);
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A finished page closes any progress dialog still showing.
            dismiss();
        }
    }
}
