/*
 * Pages a product list for a list view, keeping each loaded page in a SparseArray keyed by page
 * index. A position maps to page position / pageSize and to slot position % pageSize, where the
 * page size comes from Constants. The reported count is set apart from the loaded pages, so rows
 * whose page is absent get a stub from getNotLoadedItemView, while rows in a loaded page go to
 * getLoadedItemView. The list constructor splits its list into pages at once, and later pages can
 * be added with putPage. The edit-mode flag is static, so every instance shares it.
 */
package com.fenvotix.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvotix.Constants;
import com.fenvotix.model.BrandProduct;

import java.util.ArrayList;
import java.util.List;

public abstract class ProductAdapter extends BaseAdapter {

    /**
     * Total rows reported to the view. It can exceed the loaded items, which is what makes stub
     * rows appear.
     */
    private int count;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Static, so setting it through any adapter changes it for all of them.
     */
    private static boolean mode_edit = false;
    private String imgUrl;
    private static final int TYPE_ITEM_LOADED = 0;
    private static final int TYPE_ITEM_STUB = 1;
    private SparseArray<List<BrandProduct>> pages = new SparseArray<List<BrandProduct>>();
    List<BrandProduct> allProducts;

    public ProductAdapter() {}

    public ProductAdapter(Context context) {
        this.context = context;
        count = 0;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ProductAdapter(Context context, List<BrandProduct> allProducts) {
        this(context);
        this.allProducts = allProducts;
        count = allProducts.size();
        // Must run after allProducts and count are set, because it reads the list and each putPage
        // call triggers a refresh.
        insertProductsInPage(Constants.getNbItemPageHomeAsInt(context));
    }

    /**
     * Removes from allProducts only. Pages hold sublists of a copy, and count is untouched, so the
     * shown rows stay as they were until pages are replaced.
     */
    public Object remove(int location) {
        return allProducts.remove(location);
    }

    public static boolean isMode_edit() {
        return mode_edit;
    }

    public boolean isPageLoaded(final int pagePosition) {
        return pages.get(pagePosition) != null;
    }

    public void setTotalProductCount(final int nbTotalProduct) {
        count = nbTotalProduct;
        notifyDataSetChanged();
    }


    public static void setMode_edit(boolean mode_edit) {
        ProductAdapter.mode_edit = mode_edit;
    }

    /**
     * Replaces any page already stored at this index, then refreshes the view.
     */
    public void putPage(final int position, final List<BrandProduct> pageContent) {
        pages.put(position, pageContent);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Two view types let the list recycle stub rows and product rows apart. getViewTypeCount
        // must match the two constants.
        return isItemLoaded(position) ? TYPE_ITEM_LOADED : TYPE_ITEM_STUB;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    protected boolean isItemLoaded(final int position) {
        final int nbElemByPage = Constants.getNbItemPageHomeAsInt(context);
        final int pageIdx = position / nbElemByPage;
        final List<BrandProduct> page = pages.get(pageIdx);
        return page != null;
    }

    /**
     * With a page size of 10, position 23 reads page 2, slot 3. The result is null if that page is
     * missing or has fewer than four items.
     */
    protected BrandProduct getProduct(final int position) {
        final int nbElemByPage = Constants.getNbItemPageHomeAsInt(context);
        final int pageIdx = position / nbElemByPage;
        final int elemIdx = position % nbElemByPage;
        final List<BrandProduct> page = pages.get(pageIdx);
        return page != null && page.size() > elemIdx ? page.get(elemIdx) : null;
    }

    /**
     * Each page receives the remaining products from its start index;
     * only the first nbItemByPage of them are read by getProduct.
     */
    private void insertProductsInPage(final int nbItemByPage) {
    int nbItemAdd = 0;
    int page = 0;
        // Works on a copy, so the stored sublists do not see later changes made through remove.
        List<BrandProduct> allProducts = new ArrayList<BrandProduct>(this.allProducts);
        // With 25 products and a page size of 10, nbItemAdd goes 0, 10, 20, giving pages 0, 1 and
        // 2 the sublists 0–25, 10–25 and 20–25. The loop stops at 30.
        for (final int size = allProducts.size(); nbItemAdd < size; page++) {
            int nbToAdd = nbItemByPage;
            nbToAdd = size - nbItemAdd;
            putPage(page, allProducts.subList(nbItemAdd, nbItemAdd + nbToAdd));
            nbItemAdd += nbItemByPage;
        }
    }

    public void setImgUrl(String img_url) {
        this.imgUrl = img_url;
        this.notifyDataSetChanged();
    }

    public String getImgUrl() {
        return this.imgUrl;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View result;
        // The choice depends only on whether the page exists. A short page can still pass a null
        // product to getLoadedItemView.
        if (isItemLoaded(position)) {
            BrandProduct product = (BrandProduct) getItem(position);
            result = getLoadedItemView(product, convertView, parent);
        } else {
            result = getNotLoadedItemView(convertView, parent);
        }
        return result;
    }

    /**
     * Retourne un produit chargé
     *
     * @param product le produit à convertir en view
     */
    protected abstract View getLoadedItemView(final BrandProduct product, final View convertView,
            final ViewGroup parent);

    /**
     * Retourne un produit non chargé
     */
    protected abstract View getNotLoadedItemView(final View convertView, final ViewGroup parent);
}
