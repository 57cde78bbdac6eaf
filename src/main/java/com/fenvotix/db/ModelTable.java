/*
 * Holds the SQL schema as constants: column names, table names, and CREATE TABLE statements that
 * String.format assembles from those names. Each of the nine formatted statements gives its table
 * an INTEGER PRIMARY KEY id and ends its column list with etag and last_modified TEXT columns, and
 * all but sponsor add a BLOB payload column. Child tables link to parents through FOREIGN KEY
 * clauses: address, wishlist and wishlist_item point at customer(user_id), wishlist_item also
 * points at wishlist(wishlist_id), and detail points at order_obj(order_id).
 */
package com.fenvotix.db;

public class ModelTable {

    /* Column names */
    private static final String KEY_USER_ID = "user_id";
    /**
     * wishlist_id is the primary key of the wishlist table and also the foreign-key column in
     * wishlist_item that ties each item to its wishlist.
     */
    private static final String KEY_WISHLIST_ID = "wishlist_id";
    /**
     * The wishlist_item statement names its data column with this constant too, so both wishlist
     * tables keep their payload in a column called wishlist_data.
     */
    private static final String KEY_WISHLIST_DATA = "wishlist_data";
    private static final String KEY_WISHLIST_ITEM_ID = "whishlist_item_id";
    private static final String KEY_WHISHLIST_ITEM_DATA = "wishlist_data";
    private static final String KEY_DETAIL_ID = "detail_id";
    /**
     * order_id is the primary key of order_obj and the foreign-key column in detail, so each
     * detail row points at exactly one order row.
     */
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_CUSTOMER_DATA = "customer_data";
    private static final String KEY_ADDRESS_DATA = "address_data";
    private static final String KEY_NEWSLETTER_DATA = "newsletter_data";
    private static final String KEY_SEARCH_DATA = "search_data";
    private static final String KEY_ORDER_DATA = "order_data";
    private static final String KEY_DETAIL_DATA = "detail_data";
    private static final String KEY_SHIPPING_DATA = "shipping_data";
    private static final String KEY_PRODUCT_RETURN_DATA = "product_return_data";
    /**
     * etag and last_modified are stored as TEXT in every formatted CREATE statement, always as the
     * last two columns before any FOREIGN KEY clause.
     */
    private static final String KEY_ETAG = "etag";
    private static final String KEY_LAST_MODIFIED = "last_modified";
    // Tables name
    private static final String TABLE_NAME_CUSTOMER = "customer";
    /**
     * The address table stores user_id as an INTEGER column with a FOREIGN KEY to
     * customer(user_id), linking each address row to one customer row.
     */
    private static final String TABLE_NAME_ADDRESS = "address";
    private static final String TABLE_NAME_WISHLIST = "wishlist";
    /**
     * wishlist_item carries two foreign keys, user_id to customer and wishlist_id to wishlist, so
     * an item row refers to both its owner and its list.
     */
    private static final String TABLE_NAME_WISHLIST_ITEM = "wishlist_item";
    private static final String TABLE_NAME_NEWSLETTER = "newsletter";
    /**
     * The name order_obj avoids ORDER, a reserved SQL word that would otherwise need quoting in
     * every statement that names the table.
     */
    private static final String TABLE_NAME_ORDER = "order_obj";
    private static final String TABLE_NAME_DETAIL = "detail";
    private static final String TABLE_NAME_SHIPPING = "shipping";
    private static final String TABLE_NAME_PRODUCT_RETURN = "product_return";
    private static final String TABLE_NAME_SEARCH = "search";
    /**
     * address_id is the address table's primary key, while its user_id column refers back to
     * customer.
     */
    private static final String KEY_ADRRESS_ID = "address_id";
    private static final String KEY_NEWSLETTER_ID = "newsletter_id";
    private static final String KEY_SPONSOR_ID = "newsletter_id";
    private static final String KEY_SEARCH_ID = "search_id";
    /**
     * The sponsor statement builds its key column from KEY_NEWSLETTER_ID, so that column is named
     * newsletter_id, and the table holds only that key plus etag and last_modified, with no BLOB
     * payload.
     */
    private static final String TABLE_NAME_SPONSOR = "sponsor";
    private static final String KEY_SHIPPNIG_ID = "shipping_id";
    private static final String KEY_PRODUCT_RETURN_ID = "product_return_id";
    // Create table customer
    private static final String CREATE_TABLE_CUSTOMER =
            String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY,  %s BLOB, %s TEXT, %s TEXT);", TABLE_NAME_CUSTOMER, KEY_USER_ID, KEY_CUSTOMER_DATA, KEY_ETAG, KEY_LAST_MODIFIED);
    /* create table address */
    private static final String CREATE_TABLE_ADDRESS =
            String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER, %s BLOB,%s TEXT, %s TEXT,FOREIGN KEY(%s) REFERENCES %s(%s));", TABLE_NAME_ADDRESS, KEY_ADRRESS_ID, KEY_USER_ID, KEY_ADDRESS_DATA, KEY_ETAG, KEY_LAST_MODIFIED, KEY_USER_ID, TABLE_NAME_CUSTOMER, KEY_USER_ID);
    /* create table newsletter */
    private static final String CREATE_TABLE_NEWSLETTER =
            String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY,  %s BLOB, %s TEXT, %s TEXT);",
                    TABLE_NAME_NEWSLETTER,
                    KEY_NEWSLETTER_ID,
                    KEY_NEWSLETTER_DATA,
                    KEY_ETAG,
                    KEY_LAST_MODIFIED);
    /* create table sponsor */
    private static final String CREATE_TABLE_SPONSOR =
            String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT); ",
                    TABLE_NAME_SPONSOR,
                    KEY_NEWSLETTER_ID,
                    KEY_ETAG,
                    KEY_LAST_MODIFIED);
    /**
     * Formats to CREATE TABLE search (search_id INTEGER PRIMARY KEY, search_data BLOB, etag TEXT,
     * last_modified TEXT); because the five %s slots are filled in argument order, a new column
     * needs both a slot and an argument at the matching position.
     */
    private static final String CREATE_TABLE_SEARCH =
            String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s BLOB, %s TEXT, %s TEXT); ",
                    TABLE_NAME_SEARCH,
                    KEY_SEARCH_ID,
                    KEY_SEARCH_DATA,
                    KEY_ETAG,
                    KEY_LAST_MODIFIED);
    /* create table wishlist */
    private static final String CREATE_TABLE_WISHLIST = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER, %s BLOB," +
            "%s TEXT,%s TEXT,FOREIGN KEY(%s) REFERENCES %s(%s))", TABLE_NAME_WISHLIST, KEY_WISHLIST_ID, KEY_USER_ID, KEY_WISHLIST_DATA, KEY_ETAG, KEY_LAST_MODIFIED, KEY_USER_ID, TABLE_NAME_CUSTOMER, KEY_USER_ID);
    /* create table wishlist item */
    private static final String CREATE_TABLE_WISHLIST_ITEM =
            String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER, %s INTEGER, %s BLOB," +
                            "%s TEXT," + "%s TEXT,FOREIGN KEY(%s) REFERENCES %s(%s),FOREIGN KEY(%s) REFERENCES %s(%s));",
                    TABLE_NAME_WISHLIST_ITEM,
                    KEY_WISHLIST_ITEM_ID,
                    KEY_USER_ID,
                    KEY_WISHLIST_ID,
                    KEY_WISHLIST_DATA,
                    KEY_ETAG,
                    KEY_LAST_MODIFIED,
                    KEY_USER_ID,
                    TABLE_NAME_CUSTOMER,
                    KEY_USER_ID,
                    KEY_WISHLIST_ID,
                    TABLE_NAME_WISHLIST,
                    KEY_WISHLIST_ID);
    /* create table order */
    private static final String CREATE_TABLE_ORDER = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s BLOB,%s TEXT," + "%s TEXT);", TABLE_NAME_ORDER, KEY_ORDER_ID, KEY_ORDER_DATA, KEY_ETAG, KEY_LAST_MODIFIED);
    /* create table detail */
    private static final String CREATE_TABLE_DETAIL =
            String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER, %s BLOB,%s TEXT," + "%s TEXT,FOREIGN KEY(%s) REFERENCES %s(%s));", TABLE_NAME_DETAIL, KEY_DETAIL_ID, KEY_ORDER_ID, KEY_DETAIL_DATA, KEY_ETAG, KEY_LAST_MODIFIED, KEY_ORDER_ID, TABLE_NAME_ORDER, KEY_ORDER_ID);
    /* create table shipping */
    private static final String CREATE_TABLE_SHIPPING = "";
    /* create table product return */
    private static final String CREATE_TABLE_PRODUCT_RETURN = "";
}
