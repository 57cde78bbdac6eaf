/*
 * Static data-access layer over the ActiveAndroid ORM for the account models: customers,
 * addresses, newsletters, searches, wishlists, orders, order details, shipping, product returns,
 * the account and home preferences. Inserts, updates and object deletes go straight through each
 * model's save() or delete(), while lookups and bulk deletes go through two shared query builders,
 * SELECT_ORM and DELETE_ORM, which init() must create first. List inserts wrap their per-item
 * calls in one ActiveAndroid transaction, so a batch is kept entirely or not at all. Lookups bind
 * the id as a ? argument and return one model through executeSingle() or a List through execute().
 */
package com.fenvotix.db;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.fenvotix.model.account.Account;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.account.Customer;
import com.fenvotix.model.account.Detail;
import com.fenvotix.model.account.HomeCategory;
import com.fenvotix.model.account.NewsLetter;
import com.fenvotix.model.account.Order;
import com.fenvotix.model.account.ProductReturn;
import com.fenvotix.model.account.Search;
import com.fenvotix.model.account.SearchBrand;
import com.fenvotix.model.account.SearchCategory;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.model.account.Shipping;
import com.fenvotix.model.account.Wishlist;
import com.fenvotix.model.account.WishlistItem;

import java.util.ArrayList;
import java.util.List;

public class ORMOperator {
    /**
     * Shared by every lookup in the class; it stays null until init() runs, so calling a get
     * method first throws NullPointerException.
     */
    private static Select SELECT_ORM;
    /**
     * Shared builder for bulk deletes, either by id or of a whole table; like SELECT_ORM it is
     * null until init() runs.
     */
    private static Delete DELETE_ORM;

    /**
     * Instance method that fills the static builders, so some instance must call it before any
     * static lookup or bulk delete is used; calling it again replaces both builders with fresh
     * ones.
     */
    public void init() {
        SELECT_ORM = new Select();
        DELETE_ORM = new Delete();
    }

    /**
     * Customer operations section.
     */
    public static void insertCustomer(Customer customer) {
        // ActiveAndroid's save() inserts a model that has no row id yet and updates one that has,
        // which is why updateCustomer makes the same call.
        customer.save();
    }

    /**
     * Joins the column name with "= ?" and binds key_id as the argument, so getCustomer("user_id",
     * "42") runs WHERE user_id= ? with 42 bound, and executeSingle() yields the first match or
     * null. column_name becomes part of the SQL text, so it must be a real column of the Customer
     * table.
     */
    private static Customer getCustomer(String column_name, String key_id) {
        return SELECT_ORM.from(Customer.class).where(column_name + "= ?", key_id).executeSingle();
    }

    public static Customer getCustomerByUser_id(String user_id) {
        return getCustomer("user_id", user_id);
    }

    /**
     * Same lookup, keyed on the token_id column instead of user_id.
     */
    public static Customer getCustomerByToken_id(String token_id) {
        return getCustomer("token_id", token_id);
    }

    public static void deleteCustomer(Customer customer) {
        customer.delete();
    }

    /**
     * Deletes matching rows with one SQL DELETE without loading them, unlike the overload that
     * removes a loaded Customer by its own row id.
     */
    public static void deleteCustomer(String user_id) {
        DELETE_ORM.from(Customer.class).where("user_id = ?", user_id).execute();
    }

    public static void updateCustomer(Customer customer) {
        customer.save();
    }

    /**
     * Customer adresses data operations section.
     */
    public static void insertAddress(Address address) {
        address.save();
    }

    public static void insertAddresses(List<Address> addresses) {
        // Opens one transaction around all saves: setTransactionSuccessful() is reached only if
        // every save returns, and endTransaction() in the finally block then commits. If a save
        // throws, the flag is never set and the whole batch is rolled back. An empty list commits
        // nothing, and a null list throws inside try while the finally still closes the
        // transaction.
        ActiveAndroid.beginTransaction();
        try {
            for (Address address : addresses) {
                insertAddress(address);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static List<Address> getAddresses(String user_id) {
        return SELECT_ORM.from(Address.class).where("user_id = ?", user_id).execute();
    }

    /**
     * executeSingle() returns the first matching Address, or null when no row has that address_id.
     */
    public static Address getAddress(String address_id) {
        return SELECT_ORM.from(Address.class).where("address_id = ?", address_id).executeSingle();
    }

    public static void deleteAddress(Address address) {
        address.delete();
    }

    public static void deleteAddress(String address_id) {
        DELETE_ORM.from(Address.class).where("address_id = ?", address_id).execute();
    }

    /**
     * Removes all addresses of one user_id in a single DELETE.
     */
    public static void deleteAddresses(String user_id) {
        DELETE_ORM.from(Address.class).where("user_id = ?", user_id).execute();
    }

    /**
     * With no where clause this empties the whole Address table.
     */
    public static void deleteAddresses() {
        DELETE_ORM.from(Address.class).execute();
    }

    public static void updateAddress(Address address) {
        address.save();
    }

    /** Newletter section */
    public static void insertNewsletter(NewsLetter newsletter) {
        newsletter.save();
    }

    public static void insertNewsletters(List<NewsLetter> newsletters) {
        ActiveAndroid.beginTransaction();
        try {
            for (NewsLetter newsletter : newsletters) {
                insertNewsletter(newsletter);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Returns every stored newsletter, unfiltered.
     */
    public static List<NewsLetter> getNewsletters() {
        return SELECT_ORM.from(NewsLetter.class).execute();
    }

    /**
     * Empties the whole NewsLetter table.
     */
    public static void deleteNewsletters() {
        DELETE_ORM.from(NewsLetter.class).execute();
    }

    /** Search operations section **/
    public static void insertSearch(Search search) {
        search.save();
    }

    public static void insertSearchParam(SearchParam searchparam) {
        searchparam.save();
    }

    public static void insertSearchParams(List<SearchParam> searchparams) {
        ActiveAndroid.beginTransaction();
        try {
            for (SearchParam searchparam : searchparams) {
                insertSearchParam(searchparam);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Wraps every stored SearchParam in a fresh Search whose count is the list size: with three
     * saved params the result has count 3 and those three entries, and if the query yields null
     * the count stays 0.
     */
    public static Search getSearchs() {
        List<SearchParam> searchparams = SELECT_ORM.from(SearchParam.class).execute();
        int count = 0;
        if (searchparams != null) {
            count = searchparams.size();
        }
        Search search = new Search();
        search.setCount(count);
        search.setSearches((ArrayList<SearchParam>) searchparams);
        return search;
    }

    public static void deleteSearch(SearchParam searchparam) {
        searchparam.delete();
    }

    public static void deleteSearch(Search searchparam) {
        searchparam.delete();
    }

    /**
     * Wishlist operations (read/create/delete) section.
     */
    public static void insertWishlistItem(WishlistItem whishList) {
    }

    public static void insertWishlistItems(List<WishlistItem> wishListItems) {
        ActiveAndroid.beginTransaction();
        try {
            for (WishlistItem wishListItem : wishListItems) {
                insertWishlistItem(wishListItem);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static void insertWishlist(Wishlist wishList) {
        wishList.save();
    }

    public static void insertWishlists(List<Wishlist> wishLists) {
        ActiveAndroid.beginTransaction();
        try {
            for (Wishlist wishList : wishLists) {
                insertWishlist(wishList);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Looks up one wishlist by its wishlist_id, or null when none matches.
     */
    public static Wishlist getWishlist(String wishlist_id) {
        return SELECT_ORM.from(Wishlist.class).where("wishlist_id = ?", wishlist_id).executeSingle();
    }

    /**
     * Returns all wishlists belonging to one user_id.
     */
    public static List<Wishlist> getWishlists(String user_id) {
        return SELECT_ORM.from(Wishlist.class).where("user_id = ?", user_id).execute();
    }

    /**
     * Private helper for deleteWishlist that removes every Wishlist row whose wishlist_id column
     * equals the argument, in one DELETE.
     */
    private static void deleteWishlists(String wishlist_id) {
        DELETE_ORM.from(Wishlist.class).where("wishlist_id = ?", wishlist_id).execute();
    }

    public static void deleteWishlistItems(String wishlist_id) {
        DELETE_ORM.from(Wishlist.class).where("wishlist_id = ?", wishlist_id).execute();
    }

    /**
     * Empties the whole Wishlist table.
     */
    public static void deleteWishlists() {
        DELETE_ORM.from(Wishlist.class).execute();
    }

    /**
     * First deletes by query all rows sharing this wishlist's wishlist_id, then calls delete() on
     * the object itself, so rows holding the same wishlist_id go as well.
     */
    public static void deleteWishlist(Wishlist wishList) {
        deleteWishlists(wishList.getWishlist_id());
        wishList.delete();
    }

    /**
     * Uses the same all-or-nothing transaction as the insert batches: if any deleteWishlist
     * throws, none of the deletes made in this call are kept.
     */
    public static void deleteWishlists(List<Wishlist> wishLists) {
        ActiveAndroid.beginTransaction();
        try {
            for (Wishlist wishList : wishLists) {
                deleteWishlist(wishList);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
    /**
     * Shipping operations (read/create/delete) section.
     */
    public static void insertShipping(Shipping shipping) {
        shipping.save();
    }

    /**
     * Order operations (read/create/delete) section.
     */
    public static void insertOrder(Order orderObj) {
        orderObj.save();
    }

    public static void insertOrders(List<Order> listOrders) {
        ActiveAndroid.beginTransaction();
        try {
            for (Order orderObj : listOrders) {
                insertOrder(orderObj);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Returns the first Order with this order_id, or null when none matches.
     */
    public static Order getOrder(String order_id) {
        return SELECT_ORM.from(Order.class).where("order_id = ?", order_id).executeSingle();
    }

    /**
     * Filters orders on the user_id column of the Order model.
     */
    public static List<Order> getOrders(String user_id) {
        return SELECT_ORM.from(Order.class).where("user_id = ?", user_id).execute();
    }

    public static void deleteOrders(String user_id) {
        DELETE_ORM.from(Order.class).where("user_id=?", user_id).execute();
    }

    /**
     * Empties the whole Order table.
     */
    public static void deleteOrders() {
        DELETE_ORM.from(Order.class).execute();
    }

    /**
     * Detail operations (read/create/delete) section.
     */
    public static void insertDetail(Detail detail) {
        detail.save();
    }

    public static Detail getDetail(String detail_id) {
        return SELECT_ORM.from(Detail.class).where("detail_id = ?", detail_id).executeSingle();
    }

    /**
     * Returns every detail row whose order_id matches the given order id.
     */
    public static List<Detail> getDetails(String order_id) {
        return SELECT_ORM.from(Detail.class).where("order_id = ?", order_id).execute();
    }

    public static void deleteDetail(Detail detail) {
        detail.delete();
    }

    /**
     * Bulk-removes all details of one order, while the no-argument deleteDetails() empties the
     * table.
     */
    public static void deleteDetails(String order_id) {
        DELETE_ORM.from(Detail.class).where("order_id = ?", order_id).execute();
    }

    public static void deleteDetails() {
        DELETE_ORM.from(Detail.class).execute();
    }

    /**
     * ProductReturn operations (read/create/delete) section.
     */
    public static void insertProductReturn(ProductReturn prodReturn) {
        prodReturn.save();
    }

    public static void insertProductReturns(List<ProductReturn> listProdReturn) {
        ActiveAndroid.beginTransaction();
        try {
            for (ProductReturn prodReturn : listProdReturn) {
                insertProductReturn(prodReturn);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Returns all product returns, unfiltered.
     */
    public static List<ProductReturn> getProductReturns() {
        return SELECT_ORM.from(ProductReturn.class).execute();
    }

    /**
     * Matches on the productreturn_id column, returning null when no row does.
     */
    public static ProductReturn getProductReturn(String productreturn_id) {
        return SELECT_ORM.from(ProductReturn.class).where("productreturn_id = ?", productreturn_id).executeSingle();
    }

    public static void deleteProductReturns() {
        DELETE_ORM.from(ProductReturn.class).execute();
    }

    /**
     * Account operations section.
     */
    public static void insertAccount(Account account) {
        account.save();
    }

    /**
     * With no filter this returns the first Account row, or null when none is stored, so callers
     * get one account even if several rows exist.
     */
    public static Account getAccount() {
        return SELECT_ORM.from(Account.class).executeSingle();
    }

    public static void deleteAccount(Account account) {
        account.delete();
    }

    /**
     * Makes the same save() call as insertAccount, which updates when the account already has a
     * row id.
     */
    public static void updateAccount(Account account) {
        account.save();
    }
    /** Save Search Brands in sqlite **/
    public static void insertBrand(SearchBrand brand) {
        brand.save();
    }
    /** Save Search Categories in sqlite **/
    public static void insertCategory(SearchCategory brand) {
        brand.save();
    }

    public static void insertPreferences(HomeCategory category) {
        category.save();
    }

    /**
     * Returns the first stored HomeCategory or null; it reads back what insertPreferences saved.
     */
    public static HomeCategory getPreferences() {
        return SELECT_ORM.from(HomeCategory.class).executeSingle();
    }

    public static void deletePreferences(HomeCategory category) {
        category.delete();
    }

    /**
     * Saves the brands in one transaction, following the same pattern as insertAddresses.
     */
    public static void insertBrands(List<SearchBrand> brands) {
        ActiveAndroid.beginTransaction();
        try {
            for (SearchBrand brand : brands) {
                insertBrand(brand);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static void insertCategories(List<SearchCategory> categories) {
        ActiveAndroid.beginTransaction();
        try {
            for (SearchCategory category : categories) {
                insertCategory(category);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Runs insertDetail for each item inside one transaction, so a failing detail rolls back the
     * whole list.
     */
    public static void insertDetails(List<Detail> details) {
        ActiveAndroid.beginTransaction();
        try {
            for (Detail detail : details) {
                insertDetail(detail);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Uses the same transaction pattern for Shipping rows.
     */
    public static void insertShippings(List<Shipping> shippings) {
        ActiveAndroid.beginTransaction();
        try {
            for (Shipping shipping : shippings) {
                insertShipping(shipping);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
