/*
 * Copies values out of Gson JsonObject trees into offer, product, account and after-sales model
 * objects, with one static filler per model type and no state kept between calls. Each public
 * method takes the JSON node that holds a key plus a target object created by the caller. It
 * writes only the fields whose keys are present and not JSON null, so absent data leaves the
 * target's existing values in place. Nested objects and arrays are handled by building a fresh
 * model per element with a private filler, then attaching the child or the list to the parent. The
 * fillers for services, cross-sell, reviews, shipments and characteristics also record a status
 * code: 1 when the array was found, and -1 with a reason phrase when it was not.
 */
package com.fenvotix.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvotix.model.ImgItem;
import com.fenvotix.model.account.Anico;
import com.fenvotix.model.account.Anicos;
import com.fenvotix.model.offer.Accessories;
import com.fenvotix.model.offer.Accessory;
import com.fenvotix.model.offer.Attribute;
import com.fenvotix.model.offer.Complement;
import com.fenvotix.model.offer.CrossSell;
import com.fenvotix.model.offer.DataNav;
import com.fenvotix.model.offer.ItemCrossSell;
import com.fenvotix.model.offer.Merchant;
import com.fenvotix.model.offer.Offer;
import com.fenvotix.model.offer.OfferCrossSell;
import com.fenvotix.model.offer.OfferPack;
import com.fenvotix.model.offer.OfferPacks;
import com.fenvotix.model.offer.OtherOffers;
import com.fenvotix.model.offer.Product;
import com.fenvotix.model.offer.ProductAttribute;
import com.fenvotix.model.offer.Promotion;
import com.fenvotix.model.offer.Review;
import com.fenvotix.model.offer.Reviews;
import com.fenvotix.model.offer.Service;
import com.fenvotix.model.offer.ServiceCrossSell;
import com.fenvotix.model.offer.ServiceItem;
import com.fenvotix.model.offer.Shipment;
import com.fenvotix.model.offer.Shipments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Declares no fields; every method works only on the JSON node and target passed in, apart from
 * setOffer's use of the Gson instance from APIHelper.
 */
public class OfferMappingObject {

    /**
     * Builds a new Accessory for each element of the accessories array and replaces the target's
     * list in a single setAccessories call. An empty array yields an empty list, while a missing,
     * null or non-array value leaves the target untouched.
     */
    public static void setAccessories(JsonObject jObj, Accessories accessories){
        // isJsonArray already returns false for JSON null, so the array test alone decides whether
        // a list is built.
        if (jObj.has("accessories") && jObj.get("accessories").isJsonNull() == false && jObj.get("accessories").isJsonArray()) {
            List<Accessory> acc = new ArrayList<>();
            JsonArray jAccessories = jObj.get("accessories").getAsJsonArray();

            // Every array element must be a JSON object, since getAsJsonObject throws for
            // primitives or nulls inside the array.
            for (JsonElement jElmt : jAccessories) {
                Accessory accessory = new Accessory();
                setAccessory(jElmt.getAsJsonObject(), accessory);
                acc.add(accessory);
            }

            // The list is set only after all elements are converted, so an exception part way
            // through leaves the previous list on the target.
            accessories.setAccessories(acc);
        }
    }

    /**
     * Fills one accessory field by field; each key is optional and a JSON null counts as absent.
     * Values are converted with Gson's getAs accessors, which throw if a value has the wrong
     * shape, for example a price sent as an object.
     */
    private static void setAccessory(JsonObject jObj, Accessory accessory){
        if (jObj.has("site_url") && jObj.get("site_url").isJsonNull() == false) {
            accessory.setSite_url(jObj.get("site_url").getAsString());
        }

        if (jObj.has("img_url") && jObj.get("img_url").isJsonNull() == false) {
            accessory.setImg_url(jObj.get("img_url").getAsString());
        }

        if (jObj.has("offer_reference") && jObj.get("offer_reference").isJsonNull() == false) {
            accessory.setOffer_reference(jObj.get("offer_reference").getAsString());
        }

        if (jObj.has("product_reference") && jObj.get("product_reference").isJsonNull() == false) {
            accessory.setProduct_reference(jObj.get("product_reference").getAsString());
        }

        if (jObj.has("title") && jObj.get("title").isJsonNull() == false) {
            accessory.setTitle(jObj.get("title").getAsString());
        }

        if (jObj.has("brand") && jObj.get("brand").isJsonNull() == false) {
            accessory.setBrand(jObj.get("brand").getAsString());
        }

        if (jObj.has("img_s") && jObj.get("img_s").isJsonNull() == false) {
            accessory.setImg_s(jObj.get("img_s").getAsString());
        }

        // universe, area and category share the DataNav shape, so each gets its own new DataNav
        // filled by setDataNav from the nested object. The value must be an object, not a string
        // or number.
        if (jObj.has("universe") && jObj.get("universe").isJsonNull() == false) {
            DataNav nav = new DataNav();
            setDataNav(jObj.get("universe").getAsJsonObject(), nav);
            accessory.setUniverse(nav);
        }

        if (jObj.has("area") && jObj.get("area").isJsonNull() == false) {
            DataNav nav = new DataNav();
            setDataNav(jObj.get("area").getAsJsonObject(), nav);
            accessory.setArea(nav);
        }

        if (jObj.has("category") && jObj.get("category").isJsonNull() == false) {
            DataNav nav = new DataNav();
            setDataNav(jObj.get("category").getAsJsonObject(), nav);
            accessory.setCategory(nav);
        }

        if (jObj.has("merchant") && jObj.get("merchant").isJsonNull() == false) {
            Merchant merchant = new Merchant();
            // setMerchant receives this accessory object rather than the nested merchant, because
            // it looks up the merchant key itself; passing the inner object would find no merchant
            // key and leave the Merchant empty.
            setMerchant(jObj, merchant);
            accessory.setMerchant(merchant);
        }

        // tax and price are read as doubles; a numeric string such as "19.99" is also accepted,
        // because Gson parses string primitives in getAsDouble.
        if (jObj.has("tax") && jObj.get("tax").isJsonNull() == false) {
            accessory.setTax(jObj.get("tax").getAsDouble());
        }

        if (jObj.has("price") && jObj.get("price").isJsonNull() == false) {
            accessory.setPrice(jObj.get("price").getAsDouble());
        }
    }

    // renseigne l'objet offer avec les donnees du jsonobjet
    public static void setOffer(JsonObject jObj, Offer offer){
        // Copies scalar offer data, flags, prices, the promotion and the two lists of other offers
        // onto the given Offer. A key that is missing or JSON null is skipped, leaving whatever
        // the Offer already held.
        if (jObj.has("mpn") && jObj.get("mpn").isJsonNull() == false) {
            offer.setMpn(jObj.get("mpn").getAsString());
        }

        if (jObj.has("cart_id") && jObj.get("cart_id").isJsonNull() == false) {
            offer.setCart_id(jObj.get("cart_id").getAsString());
        }

        // d3e and private_copying_levy are stored as doubles straight from the JSON, with no
        // rounding.
        if (jObj.has("d3e") && jObj.get("d3e").isJsonNull() == false) {
            offer.setD3e(jObj.get("d3e").getAsDouble());
        }

        if (jObj.has("private_copying_levy") && jObj.get("private_copying_levy").isJsonNull() == false) {
            offer.setPrivate_copying_levy(jObj.get("private_copying_levy").getAsDouble());
        }

        // destock is a nested object whose origin and warranty are flattened onto the offer as two
        // string fields; if destock is present but not an object, getAsJsonObject throws.
        if (jObj.has("destock") && jObj.get("destock").isJsonNull() == false) {
            if (jObj.get("destock").getAsJsonObject().has("origin") && jObj.get("destock").getAsJsonObject().get("origin").isJsonNull() == false) {
                offer.setDestock_origin(jObj.get("destock").getAsJsonObject().get("origin").getAsString());
            }

            if (jObj.get("destock").getAsJsonObject().has("warranty") && jObj.get("destock").getAsJsonObject().get("warranty").isJsonNull() == false) {
                offer.setDestock_warranty(jObj.get("destock").getAsJsonObject().get("warranty").getAsString());
            }
        }

        // The has_ and is_ keys are booleans. getAsBoolean on a string primitive returns true only
        // for the text true, ignoring case, so a value such as 1 maps to false.
        if (jObj.has("has_accessories") && jObj.get("has_accessories").isJsonNull() == false) {
            offer.setHas_accessories(jObj.get("has_accessories").getAsBoolean());
        }

        // The JSON key is read with the spelling has_characteritics and stored through
        // setHas_characteristics; the extended flag below uses the same pairing.
        if (jObj.has("has_characteritics") && jObj.get("has_characteritics").isJsonNull() == false) {
            offer.setHas_characteristics(jObj.get("has_characteritics").getAsBoolean());
        }

        if (jObj.has("has_characteritics_extended") && jObj.get("has_characteritics_extended").isJsonNull() == false) {
            offer.setHas_characteristics_extended(jObj.get("has_characteritics_extended").getAsBoolean());
        }

        if (jObj.has("has_crosssell") && jObj.get("has_crosssell").isJsonNull() == false) {
            offer.setHas_crosssell(jObj.get("has_crosssell").getAsBoolean());
        }

        if (jObj.has("has_packs") && jObj.get("has_packs").isJsonNull() == false) {
            offer.setHas_packs(jObj.get("has_packs").getAsBoolean());
        }

        if (jObj.has("has_services") && jObj.get("has_services").isJsonNull() == false) {
            offer.setHas_services(jObj.get("has_services").getAsBoolean());
        }

        if (jObj.has("is_3x") && jObj.get("is_3x").isJsonNull() == false) {
            offer.setIs_3x(jObj.get("is_3x").getAsBoolean());
        }

        if (jObj.has("is_destock") && jObj.get("is_destock").isJsonNull() == false) {
            offer.setIs_destock(jObj.get("is_destock").getAsBoolean());
        }

        if (jObj.has("is_private") && jObj.get("is_private").isJsonNull() == false) {
            offer.setIs_private(jObj.get("is_private").getAsBoolean());
        }

        if (jObj.has("is_flash") && jObj.get("is_flash").isJsonNull() == false) {
            offer.setIs_flash(jObj.get("is_flash").getAsBoolean());
        }

        if (jObj.has("is_sales") && jObj.get("is_sales").isJsonNull() == false) {
            offer.setIs_sales(jObj.get("is_sales").getAsBoolean());
        }

        // price, price_base and price_3installments are each copied as sent; none is derived from
        // another here, so a missing price_base is not filled in from price.
        if (jObj.has("price") && jObj.get("price").isJsonNull() == false) {
            offer.setPrice(jObj.get("price").getAsDouble());
        }

        if (jObj.has("price_base") && jObj.get("price_base").isJsonNull() == false) {
            offer.setPrice_base(jObj.get("price_base").getAsDouble());
        }

        if (jObj.has("price_3installments") && jObj.get("price_3installments").isJsonNull() == false) {
            offer.setPrice_3installments(jObj.get("price_3installments").getAsDouble());
        }

        // The promotion is not filled by hand like the other nested values. It is deserialized by
        // the Gson instance from APIHelper, so its mapping depends on the Promotion field names
        // and that instance's settings.
        if (jObj.has("promotion") && jObj.get("promotion").isJsonNull() == false) {
            offer.setPromotion(APIHelper.getGson().fromJson(jObj.get("promotion").getAsJsonObject(), Promotion.class));
        }

        // The rating is read as a float and cast to int, which truncates toward zero: 4.7 becomes
        // 4 and 0.9 becomes 0, so fractional ratings lose their fraction.
        if (jObj.has("rating") && jObj.get("rating").isJsonNull() == false) {
            offer.setRating((int)jObj.get("rating").getAsFloat());
        }

        if (jObj.has("review_count") && jObj.get("review_count").isJsonNull() == false) {
            offer.setReview_count(jObj.get("review_count").getAsInt());
        }

        if (jObj.has("ship_min_delay") && jObj.get("ship_min_delay").isJsonNull() == false) {
            offer.setShip_min_delay(jObj.get("ship_min_delay").getAsInt());
        }

        if (jObj.has("ship_min_price") && jObj.get("ship_min_price").isJsonNull() == false) {
            offer.setShip_min_price(jObj.get("ship_min_price").getAsDouble());
        }

        // stock_code and stock_label are copied independently as strings.
        if (jObj.has("stock_code") && jObj.get("stock_code").isJsonNull() == false) {
            offer.setStock_code(jObj.get("stock_code").getAsString());
        }

        if (jObj.has("stock_label") && jObj.get("stock_label").isJsonNull() == false) {
            offer.setStock_label(jObj.get("stock_label").getAsString());
        }

        if (jObj.has("tax") && jObj.get("tax").isJsonNull() == false) {
            offer.setTax(jObj.get("tax").getAsDouble());
        }

        if (jObj.has("tc_ref") && jObj.get("tc_ref").isJsonNull() == false) {
            offer.setTc_ref(jObj.get("tc_ref").getAsString());
        }

        if (jObj.has("title") && jObj.get("title").isJsonNull() == false) {
            offer.setTitle(jObj.get("title").getAsString());
        }

        if (jObj.has("warranty") && jObj.get("warranty").isJsonNull() == false) {
            offer.setWarranty(jObj.get("warranty").getAsString());
        }

        if (jObj.has("web_url") && jObj.get("web_url").isJsonNull() == false) {
            offer.setWeb_url(jObj.get("web_url").getAsString());
        }

        //cas des listes d'objets OtherOffers
        if (jObj.has("offers_comparable") && jObj.get("offers_comparable").isJsonNull() == false && jObj.get("offers_comparable").isJsonArray()) {
            // offers_comparable and offers_different share one element shape, so both go through
            // setOffersOthers with their own key. A fresh list is built each time and then set,
            // replacing any earlier list on the offer.
            List<OtherOffers> comparables = new ArrayList<>();
            setOffersOthers(jObj, comparables, "offers_comparable");
            offer.setOffers_comparable(comparables);
        }

        if (jObj.has("offers_different") && jObj.get("offers_different").isJsonNull() == false && jObj.get("offers_different").isJsonArray()) {
            List<OtherOffers> differences = new ArrayList<>();
            setOffersOthers(jObj, differences, "offers_different");
            offer.setOffers_different(differences);
        }

        if (jObj.has("offer_reference") && jObj.get("offer_reference").isJsonNull() == false) {
            offer.setOffer_reference(jObj.get("offer_reference").getAsString());
        }

        // flash_sale_date_end is kept as a long exactly as sent; no unit conversion is applied
        // here.
        if (jObj.has("flash_sale_date_end") && jObj.get("flash_sale_date_end").isJsonNull() == false) {
            offer.setFlash_sale_date_end(jObj.get("flash_sale_date_end").getAsLong());
        }
    }

    //Methode pour remplir des listes d'offres
    private static void setOffersOthers(JsonObject jObj, List<OtherOffers> others, String key){

        // Callers must already have checked that key holds a JSON array, since getAsJsonArray is
        // called without a check. One OtherOffers is appended to the caller's list per element, in
        // array order.
        JsonArray jArray = jObj.get(key).getAsJsonArray();

        for (JsonElement jElmt: jArray) {
            OtherOffers other_offer = new OtherOffers();
            setOtherOffer(jElmt.getAsJsonObject(), other_offer);
            others.add(other_offer);
        }
    }

    //Methode pour remplir l'objet otheroffers
    private static void setOtherOffer(JsonObject jObj, OtherOffers other_offer) {

        // Fills a comparable or different offer with its price, stock and shipping data, and also
        // its attrs array, with each attrs entry converted through setAttribues.
        if (jObj.has("offer_reference") && jObj.get("offer_reference").isJsonNull() == false) {
            other_offer.setOffer_reference(jObj.get("offer_reference").getAsString());
        }

        if (jObj.has("tax") && jObj.get("tax").isJsonNull() == false) {
            other_offer.setTax(jObj.get("tax").getAsDouble());
        }

        if (jObj.has("price") && jObj.get("price").isJsonNull() == false) {
            other_offer.setPrice(jObj.get("price").getAsDouble());
        }

        if (jObj.has("d3e") && jObj.get("d3e").isJsonNull() == false) {
            other_offer.setD3e(jObj.get("d3e").getAsDouble());
        }

        if (jObj.has("price_base") && jObj.get("price_base").isJsonNull() == false) {
            other_offer.setPrice_base(jObj.get("price_base").getAsDouble());
        }

        if (jObj.has("price_3installments") && jObj.get("price_3installments").isJsonNull() == false) {
            other_offer.setPrice_3installments(jObj.get("price_3installments").getAsDouble());
        }

        if (jObj.has("ship_min_price") && jObj.get("ship_min_price").isJsonNull() == false) {
            other_offer.setShip_min_price(jObj.get("ship_min_price").getAsDouble());
        }

        if (jObj.has("ship_min_delay") && jObj.get("ship_min_delay").isJsonNull() == false) {
            other_offer.setShip_min_delay(jObj.get("ship_min_delay").getAsInt());
        }

        if (jObj.has("stock_label") && jObj.get("stock_label").isJsonNull() == false) {
            other_offer.setStock_label(jObj.get("stock_label").getAsString());
        }

        if (jObj.has("stock_code") && jObj.get("stock_code").isJsonNull() == false) {
            other_offer.setStock_code(jObj.get("stock_code").getAsString());
        }

        // As in setAccessory, the whole offer element is passed so setMerchant can find the
        // merchant key inside it.
        if (jObj.has("merchant") && jObj.get("merchant").isJsonNull() == false) {
            Merchant merchant = new Merchant();
            setMerchant(jObj, merchant);
            other_offer.setMerchant(merchant);
        }

        // attrs is filled only when it is an actual array; an empty array still yields an empty
        // list rather than leaving attrs unset.
        if (jObj.has("attrs") && jObj.get("attrs").isJsonNull() == false && jObj.get("attrs").isJsonArray()) {
            List<Attribute> list = new ArrayList<>();
            setAttribues(jObj, list, "attrs");
            other_offer.setAttrs(list);
        }

    }

    // remplit une liste avec le jsonarray d'attributes
    public static void setAttribues(JsonObject jObj, List<Attribute> list, String key){
        // Appends rather than replaces, so a list that already has entries keeps them ahead of the
        // new attributes. The key must name an array in jObj.
        JsonArray jArray = jObj.get(key).getAsJsonArray();
        for (JsonElement jsonElmt: jArray) {
            Attribute attr = new Attribute();
            setAttribute(jsonElmt.getAsJsonObject(), attr);
            list.add(attr);
        }
    }

    // remplit l'objet attribut
    private static void setAttribute(JsonObject jObj, Attribute attr){
        // Unlike most fillers here, these reads skip the has() check. JsonObject.get returns Java
        // null for a missing key, so each attribute object is expected to carry id, label and
        // value, even if their values are JSON null; otherwise isJsonNull is called on null and
        // throws a NullPointerException.
        if (jObj.get("id").isJsonNull() == false) {
            attr.setAttritube_id(jObj.get("id").getAsString());
        }

        if (jObj.get("label").isJsonNull() == false) {
            attr.setLabel(jObj.get("label").getAsString());
        }

        if (jObj.get("value").isJsonNull() == false) {
            attr.setValue(jObj.get("value").getAsString());
        }
    }

        // remplit l'jobjet offer
    public static void setOfferDiffer(JsonObject jObj, OtherOffers comparable) {

        // Copies the same price, stock and merchant fields as setOtherOffer onto one OtherOffers,
        // but leaves attrs alone. The caller passes a single element object, not the parent
        // holding an array.
        if (jObj.has("offer_reference") && jObj.get("offer_reference").isJsonNull() == false) {
            comparable.setOffer_reference(jObj.get("offer_reference").getAsString());
        }

        if (jObj.has("tax") && jObj.get("tax").isJsonNull() == false) {
            comparable.setTax(jObj.get("tax").getAsDouble());
        }

        if (jObj.has("price") && jObj.get("price").isJsonNull() == false) {
            comparable.setPrice(jObj.get("price").getAsDouble());
        }

        if (jObj.has("d3e") && jObj.get("d3e").isJsonNull() == false) {
            comparable.setD3e(jObj.get("d3e").getAsDouble());
        }

        if (jObj.has("price_base") && jObj.get("price_base").isJsonNull() == false) {
            comparable.setPrice_base(jObj.get("price_base").getAsDouble());
        }

        if (jObj.has("price_3installments") && jObj.get("price_3installments").isJsonNull() == false) {
            comparable.setPrice_3installments(jObj.get("price_3installments").getAsDouble());
        }

        if (jObj.has("ship_min_price") && jObj.get("ship_min_price").isJsonNull() == false) {
            comparable.setShip_min_price(jObj.get("ship_min_price").getAsDouble());
        }

        if (jObj.has("ship_min_delay") && jObj.get("ship_min_delay").isJsonNull() == false) {
            comparable.setShip_min_delay(jObj.get("ship_min_delay").getAsInt());
        }

        if (jObj.has("stock_label") && jObj.get("stock_label").isJsonNull() == false) {
            comparable.setStock_label(jObj.get("stock_label").getAsString());
        }

        if (jObj.has("stock_code") && jObj.get("stock_code").isJsonNull() == false) {
            comparable.setStock_code(jObj.get("stock_code").getAsString());
        }

        // setMerchant is handed the same element so it can look up its merchant key.
        if (jObj.has("merchant") && jObj.get("merchant").isJsonNull() == false) {
            Merchant merchant = new Merchant();
            setMerchant(jObj, merchant);
            comparable.setMerchant(merchant);
        }
    }

    /**
     * Takes the object that contains the merchant key, not the merchant object itself, and copies
     * id, label and terms_of_sale from the nested object. If the key is missing or null nothing is
     * written, so the caller's Merchant stays as constructed.
     */
    public static void setMerchant(JsonObject jObj, Merchant merch){
        if (jObj.has("merchant") && jObj.get("merchant").isJsonNull() == false) {

            // merchant must be a JSON object here; a string value would make getAsJsonObject
            // throw.
            JsonObject jMerchant = jObj.get("merchant").getAsJsonObject();

            if (jMerchant.has("id") && jMerchant.get("id").isJsonNull() == false) {
                merch.setMerchant_id(jMerchant.get("id").getAsString());
            }

            if (jMerchant.has("label") && jMerchant.get("label").isJsonNull() == false) {
                merch.setLabel(jMerchant.get("label").getAsString());
            }

            if (jMerchant.has("terms_of_sale") && jMerchant.get("terms_of_sale").isJsonNull() == false) {
                merch.setTerms_of_sale(jMerchant.get("terms_of_sale").getAsString());
            }
        }
    }

    /**
     * Fills a Product with its descriptive strings, image set, navigation nodes, attributes and
     * complements. Each key is optional and JSON null counts as absent.
     */
    public static void setProduct(JsonObject jObj, Product prod){
        if (jObj.has("site_url") && jObj.get("site_url").isJsonNull() == false) {
            prod.setSite_url(jObj.get("site_url").getAsString());
        }
        if (jObj.has("img_url") && jObj.get("img_url").isJsonNull() == false) {
            prod.setImg_url(jObj.get("img_url").getAsString());
        }
        if (jObj.has("product_reference") && jObj.get("product_reference").isJsonNull() == false) {
            prod.setProduct_reference(jObj.get("product_reference").getAsString());
        }
        if (jObj.has("description") && jObj.get("description").isJsonNull() == false) {
            prod.setDescription(jObj.get("description").getAsString());
        }
        if (jObj.has("long_description") && jObj.get("long_description").isJsonNull() == false) {
            prod.setLong_description(jObj.get("long_description").getAsString());
        }
        if (jObj.has("brand") && jObj.get("brand").isJsonNull() == false) {
            prod.setBrand(jObj.get("brand").getAsString());
        }
        // img must be an array of objects with size keys. Each element becomes an ImgItem in array
        // order via setImageProducts, which reads img from jObj again itself.
        if (jObj.has("img") && jObj.get("img").isJsonNull() == false && jObj.get("img").isJsonArray()) {
            List<ImgItem> img = new ArrayList<>();
            setImageProducts(jObj, img);
            prod.setImages(img);
        }
        if (jObj.has("universe") && jObj.get("universe").isJsonNull() == false) {
            DataNav nav = new DataNav();
            setDataNav(jObj.get("universe").getAsJsonObject(), nav);
            prod.setUniverse(nav);
        }
        if (jObj.has("area") && jObj.get("area").isJsonNull() == false) {
            DataNav nav = new DataNav();
            setDataNav(jObj.get("area").getAsJsonObject(), nav);
            prod.setArea(nav);
        }
        if (jObj.has("category") && jObj.get("category").isJsonNull() == false) {
            DataNav nav = new DataNav();
            setDataNav(jObj.get("category").getAsJsonObject(), nav);
            prod.setCategory(nav);
        }
        if (jObj.has("ean") && jObj.get("ean").isJsonNull() == false) {
            prod.setEan(jObj.get("ean").getAsString());
        }
        if (jObj.has("offer_reference") && jObj.get("offer_reference").isJsonNull() == false) {
            prod.setOffer_reference(jObj.get("offer_reference").getAsString());
        }
        // attributes and complements are nested objects, and only one key of each is read:
        // energy_label and constructor_sheet respectively. Other keys inside them are ignored.
        if (jObj.has("attributes") && jObj.get("attributes").isJsonNull() == false) {
            ProductAttribute attr = new ProductAttribute();
            setAttributes(jObj.get("attributes").getAsJsonObject(), attr);
            prod.setAttributes(attr);
        }
        if (jObj.has("complements") && jObj.get("complements").isJsonNull() == false) {
            Complement compl = new Complement();
            setComplements(jObj.get("complements").getAsJsonObject(), compl);
            prod.setComplement(compl);
        }


    }

    /**
     * Only constructor_sheet is copied. A complements object without it still produces an empty
     * Complement, which setProduct sets on the product.
     */
    private static void setComplements(JsonObject jObj, Complement compl){
        if (jObj.has("constructor_sheet") && jObj.get("constructor_sheet").isJsonNull() == false) {
            compl.setConstructorSheet(jObj.get("constructor_sheet").getAsString());
        }
    }

    private static void setAttributes(JsonObject jObj, ProductAttribute attr){
        if (jObj.has("energy_label") && jObj.get("energy_label").isJsonNull() == false) {
            attr.setEnergyLabel(jObj.get("energy_label").getAsString());
        }
    }

    /**
     * id is read as an int, so an id given as a string of digits such as "12" still parses to 12,
     * while a non-numeric id throws NumberFormatException.
     */
    private static void setDataNav(JsonObject jObj, DataNav nav){
        if (jObj.has("id") && jObj.get("id").isJsonNull() == false) {
            nav.setId(jObj.get("id").getAsInt());
        }
        if (jObj.has("label") && jObj.get("label").isJsonNull() == false) {
            nav.setLabel(jObj.get("label").getAsString());
        }
    }

    /**
     * Reads the img key directly, so it relies on the caller having confirmed img is an array;
     * items are appended to the caller's list.
     */
    private static void setImageProducts(JsonObject jObj, List<ImgItem> items){
        JsonArray jArray = jObj.get("img").getAsJsonArray();
        for (JsonElement jElmt: jArray) {
            ImgItem item = new ImgItem();
            setImageProduct(jElmt.getAsJsonObject(), item);
            items.add(item);
        }
    }

    /**
     * The l, m, s and xl keys are copied as strings. Any subset may be present, and missing ones
     * stay unset on the ImgItem.
     */
    private static void setImageProduct(JsonObject jObj, ImgItem item){
        if (jObj.has("l") && jObj.get("l").isJsonNull() == false) {
            item.setL(jObj.get("l").getAsString());
        }
        if (jObj.has("m") && jObj.get("m").isJsonNull() == false) {
            item.setM(jObj.get("m").getAsString());
        }
        if (jObj.has("s") && jObj.get("s").isJsonNull() == false) {
            item.setS(jObj.get("s").getAsString());
        }
        if (jObj.has("xl") && jObj.get("xl").isJsonNull() == false) {
            item.setXl(jObj.get("xl").getAsString());
        }
    }

    /**
     * Appends each advantages entry to the caller's list as a string, keeping order and
     * duplicates. Numbers are turned into their text form by getAsString, and a missing or
     * non-array value adds nothing.
     */
    public static void setAdvantages(JsonObject jObj, List<String> list){
        if (jObj.has("advantages") && jObj.get("advantages").isJsonNull() == false && jObj.get("advantages").isJsonArray()) {
            JsonArray jAdv = jObj.get("advantages").getAsJsonArray();
            for (JsonElement jsonElmt: jAdv) {
                list.add(jsonElmt.getAsString());
            }
        }
    }

    /**
     * Unlike the other list fillers, this one creates no list: packs are appended to the list
     * returned by packs.getPacks(), so the OfferPacks must already hold a mutable list. A JSON
     * null packs value is not an array and is skipped by the isJsonArray test.
     */
    public static void setOfferPacks(JsonObject jObj, OfferPacks packs){
        if (jObj.has("packs") && jObj.get("packs").isJsonArray()) {
            JsonArray jArrayCarrier = jObj.get("packs").getAsJsonArray();
            if (jArrayCarrier.size() > 0) {
                for (JsonElement jElmt: jArrayCarrier) {
                    OfferPack pack = new OfferPack();
                    setOfferPack(jElmt.getAsJsonObject(), pack);
                    packs.getPacks().add(pack);
                }
            }
        }
    }

    /**
     * Every pack key is read without a has() check, so each pack object must contain all of them,
     * possibly as JSON null. JsonObject.get returns null for a missing key, and the isJsonNull
     * call would then throw a NullPointerException. Prices, taxes and the option discount are read
     * as doubles, the rest as strings.
     */
    private static void setOfferPack(JsonObject jObj, OfferPack pack) {
    //Json Object pour le remplissage de l'objet OfferPack
        if (jObj.get("img_url").isJsonNull() == false) {
            pack.setImg_url(jObj.get("img_url").getAsString());
        }

        if (jObj.get("pack_id").isJsonNull() == false) {
            pack.setPack_id(jObj.get("pack_id").getAsString());
        }

        if (jObj.get("offer_reference").isJsonNull() == false) {
            pack.setOffer_reference(jObj.get("offer_reference").getAsString());
        }

        if (jObj.get("cart_id").isJsonNull() == false) {
            pack.setCart_id(jObj.get("cart_id").getAsString());
        }

        if (jObj.get("offer_title").isJsonNull() == false) {
            pack.setOffer_title(jObj.get("offer_title").getAsString());
        }

        if (jObj.get("offer_price").isJsonNull() == false) {
            pack.setOffer_price(jObj.get("offer_price").getAsDouble());
        }

        if (jObj.get("offer_tax").isJsonNull() == false) {
            pack.setOffer_tax(jObj.get("offer_tax").getAsDouble());
        }

        if (jObj.get("offer_img_s").isJsonNull() == false) {
            pack.setOffer_img_s(jObj.get("offer_img_s").getAsString());
        }

        if (jObj.get("option_reference").isJsonNull() == false) {
            pack.setOption_reference(jObj.get("option_reference").getAsString());
        }

        if (jObj.get("option_title").isJsonNull() == false) {
            pack.setOption_title(jObj.get("option_title").getAsString());
        }

        if (jObj.get("option_price_base").isJsonNull() == false) {
            pack.setOption_price_base((jObj.get("option_price_base").getAsDouble()));
        }

        if (jObj.get("option_price").isJsonNull() == false) {
            pack.setOption_price((jObj.get("option_price").getAsDouble()));
        }

        if (jObj.get("option_tax").isJsonNull() == false) {
            pack.setOption_tax((jObj.get("option_tax").getAsDouble()));
        }

        if (jObj.get("option_img_s").isJsonNull() == false) {
            pack.setOption_img_s(jObj.get("option_img_s").getAsString());
        }

        if (jObj.get("option_discount").isJsonNull() == false) {
            pack.setOption_discount((jObj.get("option_discount").getAsDouble()));
        }

        if (jObj.get("option_stock_code").isJsonNull() == false) {
            pack.setOption_stock_code(jObj.get("option_stock_code").getAsString());
        }

        if (jObj.get("option_stock_label").isJsonNull() == false) {
            pack.setOption_stock_label(jObj.get("option_stock_label").getAsString());
        }

        if (jObj.get("rba").isJsonNull() == false) {
            pack.setRba(jObj.get("rba").getAsString());
        }
    }

    /**
     * Converts the offers array into Anico items in array order and sets the whole list at once. A
     * missing, null or non-array offers value leaves the Anicos object untouched, with no status
     * code set, unlike the service or review fillers.
     */
    public static void setDealCurrentOffers(JsonObject jObj, Anicos offers) {
        //Fonction pour le remplissage de l'objet Anicos
        if (jObj.has("offers") && jObj.get("offers").isJsonNull() == false && jObj.get("offers").isJsonArray()) {
            JsonArray jArray = jObj.get("offers").getAsJsonArray();
            List<Anico> items = new ArrayList<>();
            for (JsonElement jElmt: jArray) {
                Anico item = new Anico();
                setDealCurrentOffersItem(jElmt.getAsJsonObject(), item);
                items.add(item);
            }
            offers.setOffers(items);
        }
    }

    /**
     * id and type are both read as ints, with type stored through setType_deal_offer. The other
     * four keys are plain strings, each optional.
     */
    private static void setDealCurrentOffersItem(JsonObject jObj, Anico item){
        //Fonction pour le remplissage de l'objet Anico
        if (jObj.has("id") && jObj.get("id").isJsonNull() == false) {
            item.setId(jObj.get("id").getAsInt());
        }
        if (jObj.has("type") && jObj.get("type").isJsonNull() == false) {
            item.setType_deal_offer(jObj.get("type").getAsInt());
        }
        if (jObj.has("title") && jObj.get("title").isJsonNull() == false) {
            item.setTitle(jObj.get("title").getAsString());
        }
        if (jObj.has("content") && jObj.get("content").isJsonNull() == false) {
            item.setContent(jObj.get("content").getAsString());
        }
        if (jObj.has("image") && jObj.get("image").isJsonNull() == false) {
            item.setImage(jObj.get("image").getAsString());
        }
        if (jObj.has("apiLink") && jObj.get("apiLink").isJsonNull() == false) {
            item.setApiLink(jObj.get("apiLink").getAsString());
        }
    }

    /**
     * Each array element adds one name/value entry through setCharacteristics2, and afterwards
     * status_code is set to "1", even for an empty array. If key is missing, null or not an array,
     * status_code becomes "-1" and reason_phrase holds the caller's text, while entries already in
     * the map are kept.
     */
    public static void setAllCharacteristics(JsonObject jObj, HashMap<String, String> map, String key, String reasonPhrase) {
        //fonction de remplissage de la hashmap caracteristics
        if (jObj.has(key) && jObj.get(key).isJsonNull() == false && jObj.get(key).isJsonArray()) {
            JsonArray jsArray = jObj.get(key).getAsJsonArray();
            for (JsonElement jsonElmt: jsArray) {
                setCharacteristics2(jsonElmt.getAsJsonObject(), map);
            }
            // status_code is written after the loop, so it overwrites any characteristic that
            // happened to be named status_code.
            map.put("status_code", "1");
        } else {
            map.put("status_code", "-1");
            map.put("reason_phrase", reasonPhrase);
        }
    }

    /**
     * Same steps and status keys as setAllCharacteristics; the two differ only in the key and
     * reason phrase the caller passes.
     */
    public static void setCharacteristicsExtended(JsonObject jObj, HashMap<String, String> map, String key, String reasonPhrase) {
        if (jObj.has(key) && jObj.get(key).isJsonNull() == false && jObj.get(key).isJsonArray()) {
            JsonArray jsArray = jObj.get(key).getAsJsonArray();
            for (JsonElement jsonElmt: jsArray) {
                setCharacteristics2(jsonElmt.getAsJsonObject(), map);
            }
            map.put("status_code", "1");
        } else {
            map.put("status_code", "-1");
            map.put("reason_phrase", reasonPhrase);
        }
    }

    /**
     * Handles an object whose name and value are both arrays. Each array's strings are joined with
     * the separator [;], and one entry is stored under the joined names. For example, name
     * ["Width","Height"] and value ["10","20"] give the key Width[;]Height with the value 10[;]20.
     * If either key is missing or not an array, nothing is stored.
     */
    public static void setCharacteristics(JsonObject jObj, HashMap<String, String> map){
        if (jObj.has("name") && jObj.get("name").isJsonNull() == false &&
                jObj.get("name").isJsonArray() &&
                jObj.has("value") && jObj.get("value").isJsonNull() == false &&
                jObj.get("value").isJsonArray()) {
            JsonArray jsArrayValue = jObj.get("value").getAsJsonArray();
            Iterator<JsonElement> iterator = jsArrayValue.iterator();
            // The separator is added only when another element follows, so a single element has no
            // separator and an empty array gives an empty string.
            String value = "";
            while(iterator.hasNext()) {
                JsonElement jsonElmt = iterator.next();
                value += jsonElmt.getAsString();
                if (iterator.hasNext()){
                    value += "[;]";
                }
            }
            jsArrayValue = jObj.get("name").getAsJsonArray();
            iterator = jsArrayValue.iterator();
            String name = "";
            while(iterator.hasNext()) {
                JsonElement jsonElmt = iterator.next();
                name += jsonElmt.getAsString();
                if (iterator.hasNext()){
                    name += "[;]";
                }
            }
            map.put(name, value);
        }
    }

    /**
     * Accepts name and value either as single primitives or as arrays. Arrays are joined with _;_
     * instead of the [;] used by setCharacteristics, so the two methods produce different strings
     * for the same data. A repeated name replaces the earlier value in the HashMap.
     */
    private static void setCharacteristics2(JsonObject jObj, HashMap<String, String> map) {
        String name = "";
        String value = "";
        if (jObj.has("name") && jObj.get("name").isJsonNull() == false) {
            if (!jObj.get("name").isJsonArray()) {
                name = jObj.get("name").getAsString();
            } else if (jObj.get("name").isJsonArray()) {
                JsonArray jsArrayName = jObj.get("name").getAsJsonArray();
                Iterator<JsonElement> iterator = jsArrayName.iterator();
                name = "";
                while (iterator.hasNext()) {
                    JsonElement jsonElmt = iterator.next();
                    name += jsonElmt.getAsString();
                    if (iterator.hasNext()) {
                        name += "_;_";
                    }
                }
            }
        }
        if (jObj.has("value") && jObj.get("value").isJsonNull() == false) {
            if (!jObj.get("value").isJsonArray()) {
                value = jObj.get("value").getAsString();
            } else if (jObj.get("value").isJsonArray()) {
                Iterator<JsonElement> iterator = jObj.get("value").getAsJsonArray().iterator();
                value = "";
                while (iterator.hasNext()) {
                    JsonElement jsonElmt = iterator.next();
                    value += jsonElmt.getAsString();
                    if (iterator.hasNext()) {
                        value += "_;_";
                    }
                }
            }
        }
        // The entry is always written, even when name or value was absent; an absent part stays as
        // the empty string it was initialised to.
        map.put(name, value);
    }

    /**
     * Builds the ServiceItem list in array order and marks the Service with status 1, even when
     * the array is empty. A missing, null or non-array items value gives status -1 and the reason
     * no services, and leaves any earlier list on the Service as it was.
     */
    public static void setService(JsonObject jObj, Service service){
        //fonction pour le remplissage de l'objet Service
        if (jObj.has("items") && jObj.get("items").isJsonNull() == false && jObj.get("items").isJsonArray()) {
            JsonArray jArray = jObj.get("items").getAsJsonArray();
            List<ServiceItem> listService = new ArrayList<>();
            for (JsonElement jElmt: jArray) {
                ServiceItem item = new ServiceItem();
                setServiceItem(jElmt.getAsJsonObject(), item);
                listService.add(item);
            }
            service.setServices(listService);
            service.setStatusCode(1);
        }else{
            service.setStatusCode(-1);
            service.setReasonPhrase("no services");
        }
    }

    /**
     * The JSON name key fills the item title, and id is read as a long; service_period is a nested
     * object turned into a ServicePeriod.
     */
    private static void setServiceItem(JsonObject jObj, ServiceItem item){
        //fonction de remplissage de l'objet ServiceItem
        if (jObj.has("name") && jObj.get("name").isJsonNull() == false) {
            item.setTitle(jObj.get("name").getAsString());
        }

        if (jObj.has("enabled") && jObj.get("enabled").isJsonNull() == false) {
            item.setEnabled(jObj.get("enabled").getAsBoolean());
        }

        if (jObj.has("price") && jObj.get("price").isJsonNull() == false) {
            item.setPrice(jObj.get("price").getAsDouble());
        }

        if (jObj.has("id") && jObj.get("id").isJsonNull() == false) {
            item.setServiceId(jObj.get("id").getAsLong());
        }

        if (jObj.has("service_period") && jObj.get("service_period").isJsonNull() == false) {
            ServiceItem.ServicePeriod period = new ServiceItem.ServicePeriod();
            setServicePeriod(jObj.get("service_period").getAsJsonObject(), period);
            item.setPeriod(period);
        }
    }

    /**
     * id is a long, type a string and value an int; each is optional.
     */
    private static void setServicePeriod(JsonObject jObj, ServiceItem.ServicePeriod period){
        //fonction de remplissage de l'objet ServicePariod
        if (jObj.has("id") && jObj.get("id").isJsonNull() == false) {
            period.setId(jObj.get("id").getAsLong());
        }
        if (jObj.has("type") && jObj.get("type").isJsonNull() == false) {
            period.setType(jObj.get("type").getAsString());
        }
        if (jObj.has("value") && jObj.get("value").isJsonNull() == false) {
            period.setValue(jObj.get("value").getAsInt());
        }
    }

    /**
     * Splits one mixed crosssell array into two lists by each element's type: service elements
     * become ServiceCrossSell and product elements OfferCrossSell. Elements with any other type,
     * or none, are dropped. Both lists are set even if empty, followed by status 1; without a
     * crosssell array, status is -1 with the reason no_crosssell.
     */
    public static void setCrossSell(JsonObject jObj, CrossSell cs){
        //fonction de remplissage de l'objet CrossSell
        if (jObj.has("crosssell") && jObj.get("crosssell").isJsonNull() == false && jObj.get("crosssell").isJsonArray()) {
            JsonArray jArray = jObj.get("crosssell").getAsJsonArray();
            Iterator<JsonElement> iterator = jArray.iterator();
            List<OfferCrossSell> listOffer = new ArrayList<>();
            List<ServiceCrossSell> listService = new ArrayList<>();

            while (iterator.hasNext()) {
                JsonElement jsonElmt = iterator.next();
                JsonObject jObject = jsonElmt.getAsJsonObject();

                if (jObject.has("type") && jObject.get("type").isJsonNull() == false) {

                    String type = jObject.get("type").getAsString();

                    // The type match is exact and case-sensitive, so Service or PRODUCT is
                    // ignored. The cast after setItemCrossSell always succeeds because the item
                    // was created as that subtype just above, and the shared filler only touches
                    // ItemCrossSell fields.
                    if (type.equals("service")) {
                        ItemCrossSell item = new ServiceCrossSell();
                        setItemCrossSell(jObject, item);
                        listService.add((ServiceCrossSell)item);

                    } else if (type.equals("product")) {
                        ItemCrossSell item = new OfferCrossSell();
                        setItemCrossSell(jObject, item);
                        listOffer.add((OfferCrossSell)item);
                    }
                }
            }

            cs.setServices(listService);
            cs.setOffers(listOffer);
            cs.setStatusCode(1);
        }else{
            cs.setStatusCode(-1);
            cs.setReasonPhrase("no_crosssell");
        }
    }

    /**
     * Copies the fields common to both cross-sell kinds; price and tax are doubles, the rest
     * strings, and each key is optional.
     */
    private static void setItemCrossSell(JsonObject jsonObj, ItemCrossSell item){
        //fonction de remplissage de l'objet ItemCrossSell
        if (jsonObj.has("img_url") && jsonObj.get("img_url").isJsonNull() == false) {item.setImg_url(jsonObj.get("img_url").getAsString());}
        if (jsonObj.has("reference") && jsonObj.get("reference").isJsonNull() == false) {item.setReference(jsonObj.get("reference").getAsString());}
        if (jsonObj.has("cart_id") && jsonObj.get("cart_id").isJsonNull() == false) {item.setCart_id(jsonObj.get("cart_id").getAsString());}
        if (jsonObj.has("title") && jsonObj.get("title").isJsonNull() == false) {item.setTitle(jsonObj.get("title").getAsString());}
        if (jsonObj.has("price") && jsonObj.get("price").isJsonNull() == false) {item.setPrice(jsonObj.get("price").getAsDouble());}
        if (jsonObj.has("tax") && jsonObj.get("tax").isJsonNull() == false) {item.setTax(jsonObj.get("tax").getAsDouble());}
        if (jsonObj.has("img_s") && jsonObj.get("img_s").isJsonNull() == false) {item.setImg_s(jsonObj.get("img_s").getAsString());}
        if (jsonObj.has("brand") && jsonObj.get("brand").isJsonNull() == false) {item.setBrand(jsonObj.get("brand").getAsString());}
    }

    /**
     * Reviews are converted in array order and set as one list with status 1. With no reviews
     * array, status -1 and the reason no_reviews are set, and any previous list is left in place.
     */
    public static void setReviews(JsonObject jObj, Reviews reviews){
        //Fonction de remplissage de l'objet Reviews
        if (jObj.has("reviews") && jObj.get("reviews").isJsonNull() == false && jObj.get("reviews").isJsonArray()) {
            JsonArray jArray = jObj.get("reviews").getAsJsonArray();
            List<Review> list = new ArrayList<>();
            Iterator<JsonElement> iterator = jArray.iterator();
            while (iterator.hasNext()) {
                JsonElement jsonElmt = iterator.next();
                Review review = new Review();
                setReview(jsonElmt.getAsJsonObject(), review);
                list.add(review);
            }
            reviews.setReviews(list);
            reviews.setStatusCode(1);
        }else{
            reviews.setStatusCode(-1);
            reviews.setReasonPhrase("no_reviews");
        }
    }

    /**
     * rating is read with getAsInt rather than through the float cast used in setOffer, and date
     * is a long stored as received, with no conversion.
     */
    private static void setReview(JsonObject jObj, Review review){
        //fonction qui permet le remplissage de l'objet Review
        if (jObj.has("author") && jObj.get("author").isJsonNull() == false) {
            review.setAuthor(jObj.get("author").getAsString());
        }
        if (jObj.has("rating") && jObj.get("rating").isJsonNull() == false) {
            review.setRating(jObj.get("rating").getAsInt());
        }
        if (jObj.has("title") && jObj.get("title").isJsonNull() == false) {
            review.setTitle(jObj.get("title").getAsString());
        }
        if (jObj.has("text") && jObj.get("text").isJsonNull() == false) {
            review.setText(jObj.get("text").getAsString());
        }
        if (jObj.has("date") && jObj.get("date").isJsonNull() == false) {
            review.setDate(jObj.get("date").getAsLong());
        }
    }

    /**
     * Same pattern as setReviews: shipments are converted in array order and set with status 1, or
     * status -1 and the reason no_shipments are set when the array is missing, null or not an
     * array.
     */
    public static void setShippements(JsonObject jObj, Shipments shipments){
        //fonction pour le remplissage de l'objet Shipments
        if (jObj.has("shipments") && jObj.get("shipments").isJsonNull() == false && jObj.get("shipments").isJsonArray()) {
            JsonArray jArray = jObj.get("shipments").getAsJsonArray();
            List<Shipment> list = new ArrayList<>();
            Iterator<JsonElement> iterator = jArray.iterator();

            while (iterator.hasNext()) {
                JsonElement jsonElmt = iterator.next();
                Shipment shipment = new Shipment();
                setShippment(jsonElmt.getAsJsonObject(), shipment);
                list.add(shipment);
            }

            shipments.setShipments(list);
            shipments.setStatusCode(1);
        }else{
            shipments.setStatusCode(-1);
            shipments.setReasonPhrase("no_shipments");
        }
    }

    /**
     * offer and title are strings, delay a long and price a double; a shipment object missing any
     * of them just leaves that field unset.
     */
    private static void setShippment(JsonObject jObj, Shipment shipment){
        //fonction pour le remplissage de l'objet Shipment
        if (jObj.has("offer") && jObj.get("offer").isJsonNull() == false) {
            shipment.setOffer(jObj.get("offer").getAsString());
        }

        if (jObj.has("delay") && jObj.get("delay").isJsonNull() == false) {
            shipment.setDelay(jObj.get("delay").getAsLong());
        }

        if (jObj.has("title") && jObj.get("title").isJsonNull() == false) {
            shipment.setTitle(jObj.get("title").getAsString());
        }

        if (jObj.has("price") && jObj.get("price").isJsonNull() == false) {
            shipment.setPrice(jObj.get("price").getAsDouble());
        }
    }

}
