/*
 * Copies values out of Gson JSON trees into account, cart, search, preference, wishlist, product,
 * authentication and customer model objects through their setters, with no state kept between
 * calls. The two address mappers first add a JSON null for each expected key the object lacks, and
 * then test only isJsonNull. The other mappers test has() and isJsonNull before every read.
 * Preference parsing walks nested levels: setPreferences calls setPreferencesData, which calls
 * setPreferencesDataItem and setCatalogData for the item and setBrandProduct for each product.
 * setWishlistItem reuses setBrandProduct. Across the mappers, a key that is absent or null keeps
 * the target field's existing value.
 */
package com.fenvotix.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.model.Preferences;
import com.fenvotix.model.PreferencesData;
import com.fenvotix.model.UniverseAreaCategory;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.account.Authentification;
import com.fenvotix.model.account.Customer;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.model.account.WishlistItem;
import com.fenvotix.model.cart.CartAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods, so callers use it without an instance; every mapper writes into an
 * object the caller supplies rather than returning a new one.
 */
public class AccountMappingObjectUtil {

    /**
     * A key missing from jObj is treated as JSON null. Values must be JSON primitives for
     * getAsString. A JSON null leaves the matching field of address unchanged rather than clearing
     * it.
     */
    public static void setAddress(JsonObject jObj, Address address) {
        // This loop adds keys to the caller's jObj, so after the call the object holds all 21
        // keys. Without it, Gson's get returns Java null for an absent key, and the isJsonNull
        // calls below would throw a NullPointerException.
        for (String key : new String[] {"access_code", "address1", "address2", "address_id",
                "address_name", "address_type", "city", "company", "country", "default", "fax",
                "firstname", "gender", "last_update", "lastname", "mobile_phone", "phone", "rcs",
                "user_id", "work_phone", "zip"}) {
            // A key already present keeps its value, including an explicit JSON null, so only
            // absent keys are filled.
            if (!jObj.has(key)) {
                jObj.add(key, JsonNull.INSTANCE);
            }
        }
        if (!jObj.get("access_code").isJsonNull())
            address.setAccess_code(jObj.get("access_code").getAsString());
        if (!jObj.get("address1").isJsonNull())
            address.setAddress1(jObj.get("address1").getAsString());
        if (!jObj.get("address2").isJsonNull())
            address.setAddress2(jObj.get("address2").getAsString());
        // getAsString gives the text form of a JSON number, so "address_id": 42 becomes the string
        // "42".
        if (!jObj.get("address_id").isJsonNull())
            address.setAddress_id(jObj.get("address_id").getAsString());
        if (!jObj.get("address_name").isJsonNull())
            address.setAddress_name(jObj.get("address_name").getAsString());
        if (!jObj.get("address_type").isJsonNull())
            address.setAddress_type(jObj.get("address_type").getAsString());
        if (!jObj.get("city").isJsonNull())
            address.setCity(jObj.get("city").getAsString());
        if (!jObj.get("company").isJsonNull())
            address.setCompany(jObj.get("company").getAsString());
        if (!jObj.get("country").isJsonNull())
            address.setCountry(jObj.get("country").getAsString());
        // A JSON boolean is stored as text, so "default": true sets the field to "true".
        if (!jObj.get("default").isJsonNull())
            address.setDefault(jObj.get("default").getAsString());
        if (!jObj.get("fax").isJsonNull())
            address.setFax(jObj.get("fax").getAsString());
        if (!jObj.get("firstname").isJsonNull())
            address.setFirstname(jObj.get("firstname").getAsString());
        if (!jObj.get("gender").isJsonNull())
            address.setGender(jObj.get("gender").getAsString());
        if (!jObj.get("last_update").isJsonNull())
            address.setLast_update(jObj.get("last_update").getAsString());
        if (!jObj.get("lastname").isJsonNull())
            address.setLastname(jObj.get("lastname").getAsString());
        if (!jObj.get("mobile_phone").isJsonNull())
            address.setMobile_phone(jObj.get("mobile_phone").getAsString());
        if (!jObj.get("phone").isJsonNull())
            address.setPhone(jObj.get("phone").getAsString());
        if (!jObj.get("rcs").isJsonNull())
            address.setRcs(jObj.get("rcs").getAsString());
        if (!jObj.get("user_id").isJsonNull())
            address.setUser_id(jObj.get("user_id").getAsString());
        if (!jObj.get("work_phone").isJsonNull())
            address.setWork_phone(jObj.get("work_phone").getAsString());
        if (!jObj.get("zip").isJsonNull())
            address.setZip(jObj.get("zip").getAsString());
    }

    /**
     * Same shape as the Address version, but it reads the cart payload. The id comes from "id",
     * the type from "type" and the country from "country_name", and no address name is read. As
     * there, a missing key is treated as JSON null.
     */
    public static void setAddress(JsonObject jObj, CartAddress address) {
        // This works like the loop in the Address overload, with 20 keys. It also adds keys to the
        // caller's object, so the same JsonObject later holds JSON nulls for every cart key it
        // lacked.
        for (String key : new String[] {"access_code", "address1", "address2", "id", "type", "city",
                "company", "country_name", "default", "fax", "firstname", "gender", "last_update",
                "lastname", "mobile_phone", "phone", "rcs", "user_id", "work_phone", "zip"}) {
            if (!jObj.has(key)) {
                jObj.add(key, JsonNull.INSTANCE);
            }
        }
        if (!jObj.get("access_code").isJsonNull())
            address.setAccess_code(jObj.get("access_code").getAsString());
        if (!jObj.get("address1").isJsonNull())
            address.setAddress1(jObj.get("address1").getAsString());
        if (!jObj.get("address2").isJsonNull())
            address.setAddress2(jObj.get("address2").getAsString());
        // The cart payload's "id" fills the address id, so {"id": 7} sets address_id to "7".
        if (!jObj.get("id").isJsonNull())
            address.setAddress_id(jObj.get("id").getAsString());
        if (!jObj.get("type").isJsonNull())
            address.setAddress_type(jObj.get("type").getAsString());
        if (!jObj.get("city").isJsonNull())
            address.setCity(jObj.get("city").getAsString());
        if (!jObj.get("company").isJsonNull())
            address.setCompany(jObj.get("company").getAsString());
        // The country is read only from "country_name". A "country" key in the cart payload is
        // never read, and if it was absent it is not added either.
        if (!jObj.get("country_name").isJsonNull())
            address.setCountry(jObj.get("country_name").getAsString());
        if (!jObj.get("default").isJsonNull())
            address.setDefault(jObj.get("default").getAsString());
        if (!jObj.get("fax").isJsonNull())
            address.setFax(jObj.get("fax").getAsString());
        if (!jObj.get("firstname").isJsonNull())
            address.setFirstname(jObj.get("firstname").getAsString());
        if (!jObj.get("gender").isJsonNull())
            address.setGender(jObj.get("gender").getAsString());
        if (!jObj.get("last_update").isJsonNull())
            address.setLast_update(jObj.get("last_update").getAsString());
        if (!jObj.get("lastname").isJsonNull())
            address.setLastname(jObj.get("lastname").getAsString());
        if (!jObj.get("mobile_phone").isJsonNull())
            address.setMobile_phone(jObj.get("mobile_phone").getAsString());
        if (!jObj.get("phone").isJsonNull())
            address.setPhone(jObj.get("phone").getAsString());
        if (!jObj.get("rcs").isJsonNull())
            address.setRcs(jObj.get("rcs").getAsString());
        if (!jObj.get("user_id").isJsonNull())
            address.setUser_id(jObj.get("user_id").getAsString());
        if (!jObj.get("work_phone").isJsonNull())
            address.setWork_phone(jObj.get("work_phone").getAsString());
        if (!jObj.get("zip").isJsonNull())
            address.setZip(jObj.get("zip").getAsString());
    }

    /**
     * Reads the query string stored on searchParam, parses it as JSON and writes each array
     * element's fields back into the same searchParam. A null or empty query does nothing, and so
     * does JSON that is not an array. Elements are applied in order, so later values overwrite
     * earlier ones. For example, [{"s":"a",...},{"s":"b",...}] leaves s as "b". Text that is not
     * valid JSON makes the Gson parser throw.
     */
    public static void setSearchPreference(SearchParam searchParam) {
        // This check skips parsing entirely when the query is null or empty, so the fields already
        // on searchParam stay as they are.
        if (searchParam.getQuery() != null && !searchParam.getQuery().equals("")) {
            JsonElement json = new JsonParser().parse(searchParam.getQuery());
            // Only a top-level array is handled. A JSON object or primitive in the query is
            // silently ignored.
            if (!json.isJsonNull() && json.isJsonArray()) {
                JsonArray jArray = json.getAsJsonArray();
                if (jArray.size() > 0) {
                    // Each element must be a JSON object, because getAsJsonObject throws an
                    // IllegalStateException for a primitive or a nested array.
                    for (JsonElement jElmt : jArray)
                        setSearchParam(jElmt.getAsJsonObject(), searchParam);
                }
            }
        }
    }

    /**
     * Unlike the address mappers, this neither checks has() nor fills in missing keys. Each
     * element must therefore carry all 16 keys, sid through b, or get returns Java null and the
     * isJsonNull call throws. A key present with JSON null leaves that field unchanged.
     */
    private static void setSearchParam(JsonObject jObj, SearchParam searchParam) {
        if (!jObj.get("sid").isJsonNull())
            searchParam.setSid(jObj.get("sid").getAsString());
        if (!jObj.get("s").isJsonNull())
            searchParam.setS(jObj.get("s").getAsString());
        if (!jObj.get("a").isJsonNull())
            searchParam.setA(jObj.get("a").getAsString());
        if (!jObj.get("m").isJsonNull())
            searchParam.setM(jObj.get("m").getAsString());
        if (!jObj.get("st").isJsonNull())
            searchParam.setSt(jObj.get("st").getAsString());
        if (!jObj.get("ins").isJsonNull())
            searchParam.setIns(jObj.get("ins").getAsString());
        if (!jObj.get("pmi").isJsonNull())
            searchParam.setPmi(jObj.get("pmi").getAsString());
        if (!jObj.get("pma").isJsonNull())
            searchParam.setPma(jObj.get("pma").getAsString());
        if (!jObj.get("ra").isJsonNull())
            searchParam.setRa(jObj.get("ra").getAsString());
        if (!jObj.get("sl").isJsonNull())
            searchParam.setSl(jObj.get("sl").getAsString());
        if (!jObj.get("mets").isJsonNull())
            searchParam.setMets(jObj.get("mets").getAsString());
        if (!jObj.get("fa").isJsonNull())
            searchParam.setFa(jObj.get("fa").getAsString());
        if (!jObj.get("sb").isJsonNull())
            searchParam.setSb(jObj.get("sb").getAsString());
        if (!jObj.get("so").isJsonNull())
            searchParam.setSo(jObj.get("so").getAsString());
        if (!jObj.get("p").isJsonNull())
            searchParam.setP(jObj.get("p").getAsString());
        if (!jObj.get("b").isJsonNull())
            searchParam.setB(jObj.get("b").getAsString());
    }

    /**
     * Handles the brands, categories and flashsales_categories sections independently. If a key is
     * absent, null or not an array, that list on preferences is left untouched. A present array
     * replaces the whole list, so an empty array sets an empty list rather than keeping the old
     * one.
     */
    public static void setPreferences(JsonObject jObj, Preferences preferences) {
        if (jObj.has("brands") && !jObj.get("brands").isJsonNull() && jObj.get("brands").isJsonArray()) {
            // A new list is built for each section, so the three setters never receive the same
            // list instance.
            List<PreferencesData> prefDatas = new ArrayList<>();
            JsonArray jArrayProduct = jObj.get("brands").getAsJsonArray();
            for (JsonElement jElmt : jArrayProduct) {
                PreferencesData prefData = new PreferencesData();
                // Each array element must be a JSON object, and setPreferencesData fills it in
                // with an optional item and an optional product list.
                setPreferencesData(jElmt.getAsJsonObject(), prefData);
                prefDatas.add(prefData);
            }
            preferences.setBrands(prefDatas);
        }
        if (jObj.has("categories") && !jObj.get("categories").isJsonNull() && jObj.get("categories").isJsonArray()) {
            List<PreferencesData> prefDatas = new ArrayList<>();
            JsonArray jArrayProduct = jObj.get("categories").getAsJsonArray();
            for (JsonElement jElmt : jArrayProduct) {
                PreferencesData prefData = new PreferencesData();
                setPreferencesData(jElmt.getAsJsonObject(), prefData);
                prefDatas.add(prefData);
            }
            preferences.setCategories(prefDatas);
        }
        // Flash-sale categories use the same PreferencesData mapping as brands and categories, so
        // their elements can carry the same item and products keys.
        if (jObj.has("flashsales_categories") && !jObj.get("flashsales_categories").isJsonNull() && jObj.get("flashsales_categories").isJsonArray()) {
            List<PreferencesData> prefDatas = new ArrayList<>();
            JsonArray jArrayProduct = jObj.get("flashsales_categories").getAsJsonArray();
            for (JsonElement jElmt : jArrayProduct) {
                PreferencesData prefData = new PreferencesData();
                setPreferencesData(jElmt.getAsJsonObject(), prefData);
                prefDatas.add(prefData);
            }
            preferences.setFlashsales_categories(prefDatas);
        }
    }

    /**
     * Both parts are optional. A present, non-null "item" must be a JSON object, since
     * getAsJsonObject throws otherwise, while "products" is read only when it is an array.
     */
    private static void setPreferencesData(JsonObject jObj, PreferencesData prefData) {
        if (jObj.has("item") && !jObj.get("item").isJsonNull()) {
            // Item is an inner class of PreferencesData, so it is created through prefData and is
            // bound to this particular instance.
            PreferencesData.Item item = prefData.new Item();
            setPreferencesDataItem(jObj.get("item").getAsJsonObject(), item);
            prefData.setItem(item);
        }
        // Each product element goes through setBrandProduct. The resulting list replaces any
        // products prefData already had, and an empty array gives an empty list.
        if (jObj.has("products") && !jObj.get("products").isJsonNull() && jObj.get("products").isJsonArray()) {
            List<BrandProduct> products = new ArrayList<>();
            JsonArray jArrayProduct = jObj.get("products").getAsJsonArray();
            for (JsonElement jElmt : jArrayProduct) {
                BrandProduct product = new BrandProduct();
                setBrandProduct(jElmt.getAsJsonObject(), product);
                products.add(product);
            }
            prefData.setProducts(products);
        }
    }

    /**
     * brand_name and the three catalog entries, universe, area and category, are each optional. A
     * present entry must be a JSON object, because it is passed to setCatalogData through
     * getAsJsonObject.
     */
    private static void setPreferencesDataItem(JsonObject jObj, PreferencesData.Item item) {
        if (jObj.has("brand_name") && !jObj.get("brand_name").isJsonNull())
            item.setBrand_name(jObj.get("brand_name").getAsString());
        // This instance only serves as the enclosing object that the inner Data class needs. Each
        // of the three entries still gets its own Data, and the auc object itself is not stored on
        // item.
        UniverseAreaCategory auc = new UniverseAreaCategory();
        if (jObj.has("universe") && !jObj.get("universe").isJsonNull()) {
            UniverseAreaCategory.Data data = auc.new Data();
            setCatalogData(jObj.get("universe").getAsJsonObject(), data);
            item.setUniverse(data);
        }
        if (jObj.has("area") && !jObj.get("area").isJsonNull()) {
            UniverseAreaCategory.Data data = auc.new Data();
            setCatalogData(jObj.get("area").getAsJsonObject(), data);
            item.setArea(data);
        }
        if (jObj.has("category") && !jObj.get("category").isJsonNull()) {
            UniverseAreaCategory.Data data = auc.new Data();
            setCatalogData(jObj.get("category").getAsJsonObject(), data);
            item.setCategory(data);
        }
    }

    /**
     * id and label are both kept as strings, so a numeric "id": 12 is stored as "12". A missing or
     * null key leaves that field of data unchanged.
     */
    private static void setCatalogData(JsonObject jObj, UniverseAreaCategory.Data data) {
        if (jObj.has("id") && !jObj.get("id").isJsonNull())
            data.setId(jObj.get("id").getAsString());
        if (jObj.has("label") && !jObj.get("label").isJsonNull())
            data.setLabel(jObj.get("label").getAsString());
    }

    /**
     * The payload's "id" is written here as the wishlist item id. setBrandProduct then reads the
     * same "id" as product_id, so both fields end up with the same value.
     */
    public static void setWishlistItem(JsonObject jObj, WishlistItem item) {
        if (jObj.has("id") && !jObj.get("id").isJsonNull())
            item.setWishlist_item_id(jObj.get("id").getAsString());
        // A WishlistItem is passed where a BrandProduct is expected, so every product field is
        // filled from this same JSON object.
        setBrandProduct(jObj, item);
    }

    /**
     * Package-private, and shared by setPreferencesData and setWishlistItem. Each key is optional.
     * Most values are kept as strings, and only the five is_ flags are read as booleans.
     */
    static void setBrandProduct(JsonObject jObj, BrandProduct product) {
        if (jObj.has("site_url") && !jObj.get("site_url").isJsonNull())
            product.setSite_url(jObj.get("site_url").getAsString());
        if (jObj.has("img_url") && !jObj.get("img_url").isJsonNull())
            product.setImg_url(jObj.get("img_url").getAsString());
        // The payload's "id" becomes product_id, so a caller that also needs a separate id has to
        // read it itself, as setWishlistItem does.
        if (jObj.has("id") && !jObj.get("id").isJsonNull())
            product.setProduct_id(jObj.get("id").getAsString());
        if (jObj.has("offer_reference") && !jObj.get("offer_reference").isJsonNull())
            product.setOffer_reference(jObj.get("offer_reference").getAsString());
        if (jObj.has("title") && !jObj.get("title").isJsonNull())
            product.setTitle(jObj.get("title").getAsString());
        if (jObj.has("brand") && !jObj.get("brand").isJsonNull())
            product.setBrand(jObj.get("brand").getAsString());
        if (jObj.has("url") && !jObj.get("url").isJsonNull())
            product.setUrl(jObj.get("url").getAsString());
        if (jObj.has("img_s") && !jObj.get("img_s").isJsonNull())
            product.setImg_s(jObj.get("img_s").getAsString());
        if (jObj.has("img_l") && !jObj.get("img_l").isJsonNull())
            product.setImg_l(jObj.get("img_l").getAsString());
        if (jObj.has("img_m") && !jObj.get("img_m").isJsonNull())
            product.setImg_m(jObj.get("img_m").getAsString());
        if (jObj.has("img_xl") && !jObj.get("img_xl").isJsonNull())
            product.setImg_xl(jObj.get("img_xl").getAsString());
        // Gson's getAsBoolean returns a JSON boolean as is. Any other primitive is parsed from its
        // text, so the string "true" gives true and the number 1 gives false.
        if (jObj.has("is_3x") && !jObj.get("is_3x").isJsonNull())
            product.setIs_3x(jObj.get("is_3x").getAsBoolean());
        if (jObj.has("is_flash") && !jObj.get("is_flash").isJsonNull())
            product.setIs_flash(jObj.get("is_flash").getAsBoolean());
        if (jObj.has("is_private") && !jObj.get("is_private").isJsonNull())
            product.setIs_private(jObj.get("is_private").getAsBoolean());
        if (jObj.has("is_destock") && !jObj.get("is_destock").isJsonNull())
            product.setIs_destock(jObj.get("is_destock").getAsBoolean());
        if (jObj.has("is_sale") && !jObj.get("is_sale").isJsonNull())
            product.setIs_sale(jObj.get("is_sale").getAsBoolean());
        // The price fields, the tax and the rating are stored as text without any numeric parsing,
        // so 19.9 becomes "19.9" and "19,90" is kept exactly as given.
        if (jObj.has("price") && !jObj.get("price").isJsonNull())
            product.setPrice(jObj.get("price").getAsString());
        if (jObj.has("tax") && !jObj.get("tax").isJsonNull())
            product.setTax(jObj.get("tax").getAsString());
        if (jObj.has("d3e") && !jObj.get("d3e").isJsonNull())
            product.setD3e(jObj.get("d3e").getAsString());
        if (jObj.has("price_base") && !jObj.get("price_base").isJsonNull())
            product.setPrice_base(jObj.get("price_base").getAsString());
        if (jObj.has("price_3x") && !jObj.get("price_3x").isJsonNull())
            product.setPrice_3x(jObj.get("price_3x").getAsString());
        // A numeric review count such as 15 is stored as "15", in the same way as the price
        // fields.
        if (jObj.has("review_count") && !jObj.get("review_count").isJsonNull())
            product.setReview_count(jObj.get("review_count").getAsString());
        if (jObj.has("rating") && !jObj.get("rating").isJsonNull())
            product.setRating(jObj.get("rating").getAsString());
        if (jObj.has("stock_label") && !jObj.get("stock_label").isJsonNull())
            product.setStock_label(jObj.get("stock_label").getAsString());
        if (jObj.has("stock_code") && !jObj.get("stock_code").isJsonNull())
            product.setStock_code(jObj.get("stock_code").getAsString());
        if (jObj.has("cart_id") && !jObj.get("cart_id").isJsonNull())
            product.setCart_id(jObj.get("cart_id").getAsString());
        // The flash-sale end date is copied as raw text, and no date parsing happens here.
        if (jObj.has("flash_sale_date_end") && !jObj.get("flash_sale_date_end").isJsonNull())
            product.setFlash_sale_date_end(jObj.get("flash_sale_date_end").getAsString());
    }

    /**
     * Every key is optional, and a missing or null one keeps the value already on auth, so a
     * partial payload updates only the fields it carries.
     */
    public static void setAuthentification(JsonObject jObj, Authentification auth) {
        if (jObj.has("id") && !jObj.get("id").isJsonNull())
            auth.setId(jObj.get("id").getAsString());
        if (jObj.has("user_id") && !jObj.get("user_id").isJsonNull())
            auth.setUser_id(jObj.get("user_id").getAsString());
        if (jObj.has("expiration_date") && !jObj.get("expiration_date").isJsonNull())
            auth.setExpiration_date(jObj.get("expiration_date").getAsString());
        // token_id is copied as text exactly as received, and nothing here checks it against
        // expiration_date.
        if (jObj.has("token_id") && !jObj.get("token_id").isJsonNull())
            auth.setToken_id(jObj.get("token_id").getAsString());
        if (jObj.has("email") && !jObj.get("email").isJsonNull())
            auth.setEmail(jObj.get("email").getAsString());
    }

    /**
     * Every key is optional, and a missing or null one keeps the existing value on customer, so
     * one Customer can be refreshed from payloads that carry different subsets of fields.
     */
    public static void setCustomer(JsonObject jsonObject, Customer customer) {
        if (jsonObject.has("email") && !jsonObject.get("email").isJsonNull())
            customer.setEmail(jsonObject.get("email").getAsString());
        if (jsonObject.has("birthdate") && !jsonObject.get("birthdate").isJsonNull())
            customer.setBirthdate(jsonObject.get("birthdate").getAsString());
        if (jsonObject.has("creation_date") && !jsonObject.get("creation_date").isJsonNull())
            customer.setCreation_date(jsonObject.get("creation_date").getAsString());
        if (jsonObject.has("modification_date") && !jsonObject.get("modification_date").isJsonNull())
            customer.setModification_date(jsonObject.get("modification_date").getAsString());
        if (jsonObject.has("authentification_date") && !jsonObject.get("authentification_date").isJsonNull())
            customer.setAuthentification_date(jsonObject.get("authentification_date").getAsString());
        if (jsonObject.has("gender") && !jsonObject.get("gender").isJsonNull())
            customer.setGender(jsonObject.get("gender").getAsString());
        if (jsonObject.has("lastname") && !jsonObject.get("lastname").isJsonNull())
            customer.setLastname(jsonObject.get("lastname").getAsString());
        if (jsonObject.has("firstname") && !jsonObject.get("firstname").isJsonNull())
            customer.setFirstname(jsonObject.get("firstname").getAsString());
        // The JSON key "company" feeds the setter named setCompagny.
        if (jsonObject.has("company") && !jsonObject.get("company").isJsonNull())
            customer.setCompagny(jsonObject.get("company").getAsString());
        if (jsonObject.has("address1") && !jsonObject.get("address1").isJsonNull())
            customer.setAddress1(jsonObject.get("address1").getAsString());
        if (jsonObject.has("address2") && !jsonObject.get("address2").isJsonNull())
            customer.setAddress2(jsonObject.get("address2").getAsString());
        if (jsonObject.has("zip") && !jsonObject.get("zip").isJsonNull())
            customer.setZip(jsonObject.get("zip").getAsString());
        if (jsonObject.has("city") && !jsonObject.get("city").isJsonNull())
            customer.setCity(jsonObject.get("city").getAsString());
        if (jsonObject.has("country") && !jsonObject.get("country").isJsonNull())
            customer.setCountry(jsonObject.get("country").getAsString());
        if (jsonObject.has("phone") && !jsonObject.get("phone").isJsonNull())
            customer.setPhone(jsonObject.get("phone").getAsString());
        if (jsonObject.has("work_phone") && !jsonObject.get("work_phone").isJsonNull())
            customer.setWork_phone(jsonObject.get("work_phone").getAsString());
        if (jsonObject.has("mobile_phone") && !jsonObject.get("mobile_phone").isJsonNull())
            customer.setMobile_phone(jsonObject.get("mobile_phone").getAsString());
        if (jsonObject.has("fax") && !jsonObject.get("fax").isJsonNull())
            customer.setFax(jsonObject.get("fax").getAsString());
        if (jsonObject.has("rcs") && !jsonObject.get("rcs").isJsonNull())
            customer.setRcs(jsonObject.get("rcs").getAsString());
        if (jsonObject.has("access_code") && !jsonObject.get("access_code").isJsonNull())
            customer.setAccess_code(jsonObject.get("access_code").getAsString());
        // token_id is copied here as well, so a payload that carries it updates the customer's
        // token along with the profile fields.
        if (jsonObject.has("token_id") && !jsonObject.get("token_id").isJsonNull())
            customer.setToken_id(jsonObject.get("token_id").getAsString());
    }
}
