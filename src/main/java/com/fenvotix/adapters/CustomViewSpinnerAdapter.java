/*
 * Adapts a list of mixed model objects (Brand, Merchant, Nav, SortTypeSearchProduct or plain
 * String) for a spinner, showing one text per row. getView picks each row's text, and getText
 * turns an item into a label. The item count is cached in the constructor and in setData, so
 * changes to the list show only after setData is called. The last row is highlighted when it is
 * the reset entry.
 */
package com.fenvotix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.model.Brand;
import com.fenvotix.model.Merchant;
import com.fenvotix.model.Nav;
import com.fenvotix.model.SortTypeSearchProduct;

import java.util.List;

public class CustomViewSpinnerAdapter<T> extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<T> objects;
    /**
     * Size of objects when it was last set, so it must be updated together with objects.
     */
    private int count;

    public CustomViewSpinnerAdapter(Context context, List<T> objects) {
        this.objects = objects;
        this.count = objects.size();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public T getItem(int index) {
        return this.objects.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // Inflated with no parent, so this layout's root layout params are not applied.
            convertView = inflater.inflate(R.layout.item_spinner_view_type_search_result, null);

            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.image_item);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String textItem;

        // Specific case for a first Nav item: label only, without count
        if (position == 0 && objects.get(position) instanceof Nav) textItem = ((Nav) objects.get(position)).getLabel();
            // Other items
        else textItem = getText(objects.get(position));

        viewHolder.text.setText(textItem);

        // highlight the reset entry when it is the last item
        if (position == this.count -1 &&
                (objects.get(position) instanceof Nav && (((Nav)objects.get(position)).getLabel().equals(context.getString(R.string.spinner_reset_field))) ||
                        objects.get(position) instanceof Merchant && (((Merchant)objects.get(position)).getLabel().equals(context.getString(R.string.spinner_reset_field))) ||
                        objects.get(position) instanceof Brand && (((Brand)objects.get(position)).getLabel().equals(context.getString(R.string.spinner_reset_field)))
        )) {
            viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.main_green_rdc));
        } else {
            viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    /**
     * Picks the label by runtime type. null and unknown types give an empty string.
     */
    private String getText(T tObject) {
        String string;

        if (tObject == null) {
            string = "";
        } else if (tObject instanceof Brand) {
            string = ((Brand) tObject).getLabel();
        } else if (tObject instanceof Merchant) {
            string = ((Merchant) tObject).getLabel();
        } else if (tObject instanceof String) {
            string =  (String) tObject;
        } else if(tObject instanceof Nav) {
            // A positive count is appended in brackets, so a label "Rouge" with count 3 becomes
            // "Rouge (3)". A count of 0 or less shows the label alone.
            string = ((Nav) tObject).getCount() > 0 ? String.format("%s (%s)", ((Nav) tObject).getLabel(), Integer.toString(((Nav) tObject).getCount()))
                    : ((Nav) tObject).getLabel();
        } else if(tObject instanceof SortTypeSearchProduct) {
            string = ((SortTypeSearchProduct) tObject).getLabel();
        } else {
            string = "";
        }

        return string;
    }

    private class ViewHolder {
        private TextView text;
    }

    /**
     * Replaces the list and refreshes the cached count before notifying, so getCount never reports
     * the old size.
     */
    public void setData(List<T> result) {
        this.objects = result;
        this.count = objects.size();
        this.notifyDataSetChanged();
    }
}
