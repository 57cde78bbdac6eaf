/*
 * Binds Address objects to CheckableAddressItemView rows inside a ListFragment, showing a
 * capitalized name, the text from Utils.formatTextAddress, and a checkbox that is checked when the
 * address's default flag is "1". Checkbox visibility and one shared checked-change listener are
 * set on the adapter and applied as each row is bound. Taps on a row's content area are passed to
 * the fragment's onListItemClick as if the list row itself had been tapped.
 */
package com.fenvotix.adapters;

import android.content.Context;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.fenvotix.R;
import com.fenvotix.model.account.Address;
import com.fenvotix.util.Utils;
import com.fenvotix.widgets.CheckableAddressItemView;

import java.util.List;

public class AdressDeliveryAdapter extends ArrayAdapter<Address> {

    private LayoutInflater inflater;
    private ListFragment fragment;
    private boolean showCheckBox = true;

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public AdressDeliveryAdapter(Context context, ListFragment fragment, List<Address> objects) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default row creation is not used.
        super(context, 0, objects);
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Read in getView, so it only affects rows bound after the call.
     */
    public void setShowCheckbox(boolean showCheckbox) {
        showCheckBox = showCheckbox;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckableAddressItemView view = null;
        if (convertView == null) {
            view = (CheckableAddressItemView) inflater.inflate(R.layout.item_view_child_address_delivery, null);
        } else {
            view = (CheckableAddressItemView) convertView;
        }
        Address item = getItem(position);
        // Only the first letter is upper-cased: "home office" becomes "Home office" and "h"
        // becomes "H"; a null or empty name leaves an empty label.
        String name = "";
        if (item.getAddress_name() != null) {
            if (!item.getAddress_name().equals("")) {
                if (item.getAddress_name().length() > 1) {
                    name=Character.toUpperCase(item.getAddress_name().charAt(0)) + item.getAddress_name().substring(1);
                } else {
                    name=item.getAddress_name().toUpperCase();
                }
            }
        }

        view.setName(name);
        view.setInfo(Utils.formatTextAddress(item));
        if (showCheckBox) {
            view.setCheckboxVisibility(View.VISIBLE);
        } else {
            view.setCheckboxVisibility(View.GONE);
        }
        // Detach the listener so restoring the checked state does not fire it
        view.setOnCheckedChangeListener(null);
        // Comparing from the literal side treats a null flag as not default instead of throwing.
        if ("1".equals(item.getDefault())) {
            view.setChecked(true);
        } else {
            view.setChecked(false);
        }
        // This is the row being returned, whether recycled or freshly inflated.
        final View vConvert = view;
        view.setOnCheckedChangeListener(onCheckedChangeListener);

        View content = view.findViewById(R.id.view_content);
        // A new listener is set on every bind so the captured position matches the item now shown
        // in a recycled row; getItemId here is ArrayAdapter's, which returns the position.
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment.onListItemClick(fragment.getListView(), vConvert, position, getItemId(position));

            }
        });
        return view;
    }

}
