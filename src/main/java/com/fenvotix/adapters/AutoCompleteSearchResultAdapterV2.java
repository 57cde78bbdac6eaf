/*
 * Backs an expandable search-suggestion list that works in one of two modes, chosen at
 * construction. In normal mode it shows keyword, category and brand suggestions from an
 * AutoCompleteResult. On the first screen it shows saved searches followed by search history. The
 * constructor fills two parallel lists, groupData and groupNames, and adds a group only when its
 * source list is non-empty, so the index of a group depends on which earlier groups exist. Every
 * later callback reads those lists by position and branches on showFirstScreen and the runtime
 * list type to decide how to cast and render each row, with children capped at ten per group.
 */
package com.fenvotix.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.model.AutoCompleteResult;
import com.fenvotix.model.UniverseAreaCategory;
import com.fenvotix.model.account.Search;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.util.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AutoCompleteSearchResultAdapterV2
        extends BaseExpandableListAdapter {
    /**
     * Each entry is the raw source list of one group; the entry at the same index in groupNames
     * holds that group's title.
     */
    private final ArrayList<Object> groupData = new ArrayList<>();

    /**
     * Parallel to groupData; a null entry marks the untitled saved-searches group, which
     * getGroupView hides and getGroupResourceId maps to -1.
     */
    private final ArrayList<String> groupNames = new ArrayList<>();

    private final AutoCompleteResult acr;
    private final Context context;
    private final String searchString;
    private final boolean showFirstScreen;
    private final Search searchP;

    /**
     * KEYWORDS_GROUP and SAVED_SEARCH_GROUP are both 0 because each belongs to a different mode.
     * Since empty groups are skipped, a group's real index moves down when an earlier group is
     * absent: with no keywords, categories sit at index 0 rather than at CATEGORIES_GROUP.
     */
    public static final int SAVED_SEARCH_GROUP = 0;
    public static final int KEYWORDS_GROUP = 0;
    public static final int CATEGORIES_GROUP = 1;
    public static final int BRANDS_GROUP = 2;
    public static final int HISTORY_GROUP = 1;

    public AutoCompleteSearchResultAdapterV2(AutoCompleteResult acr,
            Search searchP, Context context, String searchString,
            boolean showFirstScreen) {
        this.acr = acr;
        // Normal mode adds groups in the fixed order keywords, categories, brands, each only when
        // its list is non-null and non-empty.
        if (!showFirstScreen) {
            if ((acr.getKeywords() != null) && acr.getKeywords().size() > 0) {
                groupData.add(acr.getKeywords());
                groupNames.add(context
                        .getString(R.string.autocomplete_search_group_keywords));
            }

            if ((acr.getCategories() != null) && acr.getCategories().size() > 0) {
                groupData.add(acr.getCategories());
                groupNames.add(context
                        .getString(R.string.autocomplete_search_group_categories));
            }

            if ((acr.getBrands() != null) && acr.getBrands().size() > 0) {
                groupData.add(acr.getBrands());
                groupNames.add(context
                        .getString(R.string.autocomplete_search_group_brands));
            }
        } else {
            // Saved searches need a non-null list and a positive getCount. They go first with a
            // null title, so their group shows no header text.
            if ((searchP != null) && (searchP.getSearches() != null)
                    && (searchP.getCount() > 0)) {
                groupData.add(searchP.getSearches());
                groupNames.add(null);
            }

            // History follows saved searches, so it lands at index 0 when there are no saved
            // searches.
            if ((acr.getHistory() != null) && acr.getHistory().size() > 0) {
                groupData.add(acr.getHistory());
                groupNames.add(context
                        .getString(R.string.autocomplete_search_group_history));
            }

        }

        this.context = context;
        this.searchString = searchString;
        this.showFirstScreen = showFirstScreen;
        this.searchP = searchP;
    }

    /**
     * Returns a group's stored source list through an unchecked cast. Callers get the whole list,
     * not the at most ten rows that getChildrenCount exposes.
     */
    public ArrayList<Object> getDataForGroup(int groupPosition) {
        return (ArrayList<Object>) groupData.get(groupPosition);
    }

    public boolean isFirstScreen() {
        return showFirstScreen;
    }

    /**
     * Maps a group back to its string resource id by comparing its stored title with freshly
     * loaded strings. This works only because both come from the same resources in the same
     * locale; a null title matches none of them and yields -1.
     */
    public int getGroupResourceId(int groupPosition) {
        int result;
        String groupName = groupNames.get(groupPosition);

        String tmpKeywordsGroup =
                context.getString(
                        R.string.autocomplete_search_group_keywords);

        String tmpCategoriesGroup =
                context.getString(
                        R.string.autocomplete_search_group_categories);

        String tmpBrandsGroup =
                context.getString(
                        R.string.autocomplete_search_group_brands);

        String tmpHistoryGroup =
                context.getString(
                        R.string.autocomplete_search_group_history);
        // The saved searches group has no name
        if (tmpKeywordsGroup.equals(groupName)) {
            result = R.string.autocomplete_search_group_keywords;
        } else if (tmpCategoriesGroup.equals(groupName)) {
            result = R.string.autocomplete_search_group_categories;
        } else if (tmpBrandsGroup.equals(groupName)) {
            result = R.string.autocomplete_search_group_brands;
        } else if (tmpHistoryGroup.equals(groupName)) {
            result = R.string.autocomplete_search_group_history;
        } else {
            result = -1;
        }

        return result;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object o;
        // Normal-mode items are either Strings or UniverseAreaCategory objects; for a category the
        // returned child is its label text, not the object.
        if (!showFirstScreen) {
            ArrayList<Object> data =
                    (ArrayList<Object>) groupData.get(groupPosition);
            Object tmp = data.get(childPosition);
            if (tmp instanceof String) {
                o = tmp.toString();
            } else {
                UniverseAreaCategory uac = (UniverseAreaCategory) tmp;
                o = uac.getCategory().getLabel();
            }
        } else {
            // A LinkedList is treated as history strings and an ArrayList as SearchParam entries;
            // the SearchParam itself is returned. Any other stored type yields null.
            Object tmpData = groupData.get(groupPosition);
            if (tmpData instanceof LinkedList<?>) {
                LinkedList<String> data =
                        (LinkedList<String>) tmpData;
                o = data.get(childPosition);
            } else if (tmpData instanceof ArrayList<?>) {
                ArrayList<SearchParam> data =
                        (ArrayList<SearchParam>) tmpData;
                o = data.get(childPosition);
            } else {
                o = null;
            }
        }

        return o;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions within the group, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Starts at the cap of 10 and lowers it to the list size when shorter: 14 entries give 10,
        // 3 give 3, and a null list gives 0 through getListSize. In first-screen mode, a group
        // holding neither list type reports 0.
        int result = 10;
        if (!showFirstScreen) {
            ArrayList<Object> data =
                    (ArrayList<Object>) groupData.get(groupPosition);
            if (getListSize(data) < 10) {
                result = getListSize(data);
            }
        } else {
            Object tmpData = groupData.get(groupPosition);
            if (tmpData instanceof LinkedList<?>) {
                LinkedList<String> data =
                        (LinkedList<String>) tmpData;
                if (getListSize(data) < 10) {
                    result = getListSize(data);
                }
            } else if (tmpData instanceof ArrayList<?>) {
                ArrayList<SearchParam> data =
                        (ArrayList<SearchParam>) tmpData;
                if (getListSize(data) < 10) {
                    result = getListSize(data);
                }
            } else {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Null-safe size, so a missing list counts as empty.
     */
    private int getListSize(List objects) {
        return objects != null ? objects.size() : 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses convertView when one is supplied; only new rows are inflated.
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.search_child_item2, null);
        }

        TextView childTxt = (TextView) v.findViewById(R.id.search_child_txt);

        // Shows the same text getChild returns: the raw string or the category label.
        if (!showFirstScreen) {
            ArrayList<Object> data =
                    (ArrayList<Object>) groupData.get(groupPosition);
            Object tmp = data.get(childPosition);
            if (tmp instanceof String) {
                childTxt.setText(tmp.toString());
            } else {
                UniverseAreaCategory uac = (UniverseAreaCategory) tmp;
                childTxt.setText(uac.getCategory().getLabel());
            }

        } else {
            // History strings are passed through Utils.getLabelHistory before display, while saved
            // searches show the SearchParam name.
            Object tmpData = groupData.get(groupPosition);
            if (tmpData instanceof LinkedList<?>) {
                LinkedList<String> data =
                        (LinkedList<String>) tmpData;
                childTxt.setText(Utils.getLabelHistory(data
                        .get(childPosition)));
            } else if (tmpData instanceof ArrayList<?>) {
                ArrayList<SearchParam> data =
                        (ArrayList<SearchParam>) tmpData;
                SearchParam src = data.get(childPosition);
                childTxt.setText(src.getName());
            }
            // In first-screen mode the background drawable is set on the text view's parent
            // container, not on the text view.
            View img = (View) childTxt.getParent();
            img.setBackgroundResource(R.drawable.selector_rdc_list_history_search);

        }

        return v;
    }

    // Marks each occurrence of the search string with "##" and colors the marked parts
    private CharSequence parseAndPaintText(String textToParse) {
        CharSequence textToDraw;
        String lowerCaseTmp = textToParse.toLowerCase(Locale.getDefault());
        if (lowerCaseTmp.contains(searchString.toLowerCase(Locale
                .getDefault()))) {
            int indexOfSearchString = lowerCaseTmp.indexOf(searchString
                    .toLowerCase(Locale.getDefault()));
            while (indexOfSearchString >= 0) {
                String actualString = textToParse.substring(
                        indexOfSearchString,
                        searchString.length() + indexOfSearchString);

                textToParse =
                        textToParse.replaceAll("(?!#)"
                                + actualString
                                + "(?!#)", "##"
                                + actualString
                                + "##");
                lowerCaseTmp = textToParse.toLowerCase(Locale.getDefault());

                indexOfSearchString =
                        lowerCaseTmp.indexOf(searchString.toLowerCase(Locale
                                .getDefault()), indexOfSearchString
                                + 2
                                + searchString.length());

            }
            textToDraw = colorText(textToParse, "##");
        } else {
            textToDraw = textToParse;
        }
        return textToDraw;
    }

    private CharSequence colorText(CharSequence text,
            final String token) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.toString().contains(token)) {
            final int tokenLen = token.length();

            int start = sb.toString().indexOf(token) + tokenLen;
            int end = sb.toString().indexOf(token, start);
            if ((start > -1) && (end > -1)) {
                sb.delete(end, end + tokenLen);
                sb.delete(start - tokenLen, start);
                sb.replace(start - tokenLen, end - tokenLen,
                        "<font color='"
                                + context.getResources().getColor(
                                        R.color.main_blue_rdc) + "'>"
                                + sb.substring(start - tokenLen, end - tokenLen)
                                + "</font>");
            }
        }

        return Html.fromHtml(sb.toString());
    }

    @Override
    public Object getGroup(int groupPosition) {
        return !showFirstScreen ? groupData.get(groupPosition) : groupData
                .get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return !showFirstScreen ? groupData.size() : groupData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so they change whenever a different set of groups is built.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.search_group_item2, null);
        }

        TextView groupTxt = (TextView) v.findViewById(R.id.search_group_txt);

        // Normal-mode titles come from resource strings and are never null. The first screen hides
        // the header text for the untitled saved-searches group and shows it again for a titled
        // group on a recycled view.
        if (!showFirstScreen) {
            groupTxt.setText(groupNames.get(groupPosition));
        } else {
            if (groupNames.get(groupPosition) == null) {
                groupTxt.setVisibility(View.GONE);
            } else {
                groupTxt.setVisibility(View.VISIBLE);
                groupTxt.setText(groupNames.get(groupPosition));
            }

        }

        return v;
    }

    @Override
    public boolean hasStableIds() {
        // False because both group and child ids are positions, not identities of the data.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
