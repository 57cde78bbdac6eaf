/*
 * Expandable list adapter for an offer's attributes: each group is a name from attrNameList, and
 * its children are the ItemAttr entries that mapAttrs holds under that name. Each time a group
 * header is built it shows the name upper-cased and asks the parent ExpandableListView to expand
 * that group, so a group reopens whenever its header is rebound. Child rows show the attribute
 * value styled by its enabled and selected flags, or "?" when no entry can be found.
 */
package com.fenvotix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.model.offer.ItemAttr;

import java.util.HashMap;
import java.util.List;

public class AttrsOfferExpandableListAdatper extends
        BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> attrNameList;
    /**
     * Keys are the names in attrNameList; getChildrenCount dereferences the lookup without a
     * check, so each name needs an entry.
     */
    private HashMap<String, List<ItemAttr>> mapAttrs;
    private List<ItemAttr> itemAttrList;

    public AttrsOfferExpandableListAdatper(Context context,
                                           List<String> attrNameList, HashMap<String, List<ItemAttr>> mapAttrs,
                                           List<ItemAttr> itemAttrList) {
        super();
        this.context = context;
        this.attrNameList = attrNameList;
        this.mapAttrs = mapAttrs;
        this.itemAttrList = itemAttrList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are read directly from mapAttrs in getChildView, so no child object is returned
        // here.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id, e.g. group 2, child 5 gives 2005; ids stay distinct
        // while every group has fewer than 1000 children.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_view_child_attrs_offer, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView
                    .findViewById(R.id.text_value_group_attr_offer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing key or an out-of-range child leaves item null, and setChildView then shows the
        // "?" row.
        ItemAttr item = null;
        try {
            item = mapAttrs.get(attrNameList.get(groupPosition)).get(childPosition);
        } catch (Exception e) {
        }
        setChildView(holder, item);

        return convertView;
    }

    /**
     * Every branch sets the right-hand drawable explicitly, so a check mark left on a recycled row
     * is cleared.
     */
    private void setChildView(ViewHolder holder, ItemAttr item) {
        if (item != null) {

            // Enabled values are bold in the search text color, with a check mark only when also
            // selected; disabled values are plain black with no mark.
            if (item.isEnable()) {
                if (item.isSelected()) {
                    holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blt_check, 0);
                } else {
                    holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                holder.text.setTextColor(context.getResources().getColor(R.color.color_text_search));
                holder.text.setTypeface(null, Typeface.BOLD);

            } else {
                holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.text.setTextColor(context.getResources().getColor(R.color.black));
                holder.text.setTypeface(null, Typeface.NORMAL);
            }
            holder.text.setText(item.getAttr().getValue());
        } else {
            holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.text.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.text.setText("?");
        }
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return mapAttrs.get(attrNameList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return attrNameList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return attrNameList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // Groups are always shown expanded
        if (parent instanceof ExpandableListView) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }
        // Group rows reuse the same ViewHolder type as child rows, holding the title TextView
        // instead.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_view_group_attr_offer, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView
                    .findViewById(R.id.text_title_group_attr_offer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String titleAttr = attrNameList.get(groupPosition);
        holder.text.setText(titleAttr.toUpperCase());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions, so they do not stay the same across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable so the list delivers clicks on them.
        return true;
    }

    private class ViewHolder {
        private TextView text;
    }

}
