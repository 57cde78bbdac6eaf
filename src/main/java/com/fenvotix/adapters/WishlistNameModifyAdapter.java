/*
 * Shows editable wishlist names backed by a Set, indexing rows by the set's toArray order. That
 * order stays stable only while the set is unchanged. count is cached and refreshed in the
 * overridden notifyDataSetChanged. Each row's two buttons and its EditText get the caller's
 * listeners and carry the row's ViewHolder as tag, so handlers can read the position and widgets.
 * A shared focus listener shows the cursor only in the focused name field.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.model.account.Wishlist;

import java.util.Set;

public class WishlistNameModifyAdapter extends BaseAdapter {

    private Set<Wishlist> wishlists;
    private int count;
    private LayoutInflater inflater;
    private TextView.OnEditorActionListener onEditorActionListener;
    private Activity activity;
    private View.OnClickListener onClickListener;
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Acts only on the name EditText, showing its cursor while it has focus and hiding it
            // when it loses focus.
            if (v instanceof EditText && v.getId() == R.id.edtt_name_wishlist) {
                ((EditText) v).setCursorVisible(hasFocus);
            }
        }
    };

    public WishlistNameModifyAdapter(FragmentActivity activity,
            Set<Wishlist> wishlists_, View.OnClickListener onClickListener,
            TextView.OnEditorActionListener onEditorActionListener) {
        this.activity = activity;
        wishlists = wishlists_;
        count = wishlists_.size();
        inflater = activity.getLayoutInflater();
        this.onEditorActionListener = onEditorActionListener;
        this.onClickListener = onClickListener;
    }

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
        // Builds a new array on each call and indexes the set's iteration order.
        return wishlists.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_view_wishlist_name, null);
            viewHolder = new ViewHolder();
            viewHolder.modify = (Button) convertView.findViewById(R.id.btn_active_delete_wishlist);
            viewHolder.delete = (Button) convertView.findViewById(R.id.btn_delete_wishlist);
            viewHolder.nameEditable = (EditText) convertView.findViewById(R.id.edtt_name_wishlist);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both buttons share one click listener. The handler tells them apart by the clicked view
        // and finds the row through the ViewHolder tag.
        viewHolder.modify.setBackgroundResource(R.drawable.btn_supprimer_round);
        viewHolder.modify.setTag(viewHolder);
        viewHolder.modify.setOnClickListener(onClickListener);

        // The delete button is hidden on every bind, which resets any recycled row where it was
        // shown.
        viewHolder.delete.setVisibility(View.GONE);
        viewHolder.delete.setTag(viewHolder);
        viewHolder.delete.setOnClickListener(onClickListener);

        viewHolder.nameEditable.setOnEditorActionListener(onEditorActionListener);
        viewHolder.nameEditable.setTag(viewHolder);
        viewHolder.nameEditable.setOnFocusChangeListener(focusChangeListener);

        // Uses the same toArray order as getItem, so the position matches the item it returns.
        final Wishlist w = (Wishlist) wishlists.toArray()[position];

        if (w != null) {
            viewHolder.nameEditable.setText(w.getName());
            viewHolder.position = position;
        } else {
            // -1 marks a row without a wishlist for handlers reading the tag.
            viewHolder.position = -1;
        }
        return convertView;
    }

    //---- UI  ----//
    public class ViewHolder {
        /**
         * Public so listeners holding the tag can map the row back to its wishlist. -1 means there
         * is none.
         */
        public int position;
        public Button delete;
        public Button modify;
        private EditText nameEditable;
    }
}
