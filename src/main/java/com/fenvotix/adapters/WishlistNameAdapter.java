/*
 * Lists wishlist names and opens the clicked one through the hosting BaseFragmentActivity. The
 * mode picks the row layout at inflation and the typeface at each bind: 0 gives a plain row, any
 * other value a centered bold name. count is cached and recomputed only in the overridden
 * notifyDataSetChanged, so callers that change the list must call it.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.account.Wishlist;

import java.util.ArrayList;

public class WishlistNameAdapter extends BaseAdapter {

    private ArrayList<Wishlist> wishlists;
    private int count;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * 0 : item classique, sinon : nom centré en gras
     */
    private int mode = 0;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ArrayList.get throws for an index out of range. The null check only covers null
            // entries.
            Wishlist w = (Wishlist) getItem(position);
            if (w != null) {
                ((BaseFragmentActivity) activity).loadWishlistFragment(w.getWishlist_id());
            }
        }
    };

    public WishlistNameAdapter(Activity activity, ArrayList<Wishlist> wishlists_) {
        this.activity = activity;
        wishlists = wishlists_;
        count = wishlists_.size();
        inflater = activity.getLayoutInflater();
    }

    public WishlistNameAdapter(Activity activity, ArrayList<Wishlist> wishlists_, final int mode) {
        this(activity, wishlists_);
        this.mode = mode;
    }

    /**
     * Refreshes the cached count before notifying, so the list view sees the new size.
     */
    @Override
    public void notifyDataSetChanged() {
        count = wishlists.size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return wishlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            // mode is fixed per adapter, so recycled views always have the layout chosen here.
            if(mode == 0) {
                convertView = inflater.inflate(R.layout.item_view_name_wishlist, null);
            } else {
                convertView = inflater.inflate(R.layout.item_view_wishlist_name_center, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.nameWishlist = (TextView) convertView.findViewById(R.id.text_name_wishlist);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The typeface is set on every bind. Passing null resets the plain mode to the default
        // face.
        if (mode == 0) {
            viewHolder.nameWishlist.setTypeface(null);
        } else {
            viewHolder.nameWishlist.setTypeface(null, Typeface.BOLD);
        }

        final Wishlist w = (Wishlist) getItem(position);
        // A null entry leaves the recycled row showing its previous name.
        if (w != null) {
            viewHolder.nameWishlist.setText(w.getName());
        }
        return convertView;
    }

    /**
     * @return the onItemClickListener
     */
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    //---- UI  ----//
    private class ViewHolder {
        private TextView nameWishlist;
    }
}
