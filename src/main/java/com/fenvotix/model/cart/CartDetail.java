/*
 * Holds one cart line as read from or written to Gson JSON: the product and offer, quantity and
 * prices, shipping choice, gift options, status, timestamps, catalog codes, store and images.
 * Every data field is @Expose except statusCode, reasonPhrase and emptyObject, which exposed-only
 * Gson leaves out in both directions. CartDetails keeps a list of these lines and reads price,
 * quantity, id, store_id, user_address_shipping_id and merchant_offer_id to total, filter and
 * summarize the cart. Apart from accessors and toString, the class has no logic of its own.
 */
package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;
import com.fenvotix.model.ImgItem;

import java.io.Serializable;
import java.util.List;

public class CartDetail implements Serializable {
	private static final long serialVersionUID = -4475928740538560728L;
	/**
	 * Nested product object kept beside flat product fields such as product_id, name and brand;
	 * nothing in this class keeps the two in step.
	 */
	@Expose
	private Product product;
	@Expose
	private String availability;
	/**
	 * Id of the owning cart as given in the JSON; it is stored without being checked against
	 * Cart.getId.
	 */
	@Expose
	private int cart_id;
	@Expose
	private int expedition_delay;
	/**
	 * gift and gift_message are set separately; nothing here clears the message when gift is
	 * false.
	 */
	@Expose
	private boolean gift;
	@Expose
	private String gift_message;
	/**
	 * Line id; CartDetails.getContratOrIdList joins these ids for lines whose merchant offer is
	 * rdc-104.
	 */
	@Expose
	private int id;
	@Expose
	private int insert_channel_id;
	/**
	 * Not initialised by either constructor, so it stays null when the JSON has no messages key.
	 */
	@Expose
	private List<Message> messages;
	/**
	 * Per-line flag, separate from the cart-level must_revalidate in Cart; no code here combines
	 * the two.
	 */
	@Expose
	private boolean must_revalidate;
	/**
	 * An int, so it holds whole units only. CartDetails multiplies it by price for its totals and
	 * adds it up in getItemNumberWithoutContratOR.
	 */
	@Expose
	private int quantity;
	@Expose
	private int shipping_delay;
	/**
	 * Money values here are doubles, so sums built from them follow binary floating point, e.g.
	 * 0.1 + 0.2 gives 0.30000000000000004.
	 */
	@Expose
	private double shipping_method_amount;
	/**
	 * Held as text, while shipping_method_id and shipping_type_id are ints.
	 */
	@Expose
	private String shipping_method_delivery_id;
	@Expose
	private int shipping_method_id;
	@Expose
	private int shipping_type_id;
	@Expose
	private String shipping_type_name;
	@Expose
	private int status_id;
	/**
	 * tax, vat and the two discount fields are only stored; the totals in CartDetails use price
	 * and quantity alone.
	 */
	@Expose
	private double tax;
	/**
	 * The three ts_ values are longs stored as received, with no unit conversion or formatting
	 * here.
	 */
	@Expose
	private long ts_estimated_delivery_date;
	@Expose
	private long ts_last_change;
	@Expose
	private long ts_insert;
	/**
	 * CartDetails.getDeliveryAddressId treats 0 as unset and returns the first nonzero value
	 * across the lines.
	 */
	@Expose
	private int user_address_shipping_id;
	/**
	 * Line-level validity, independent of Cart.isValid.
	 */
	@Expose
	private boolean valid;
	@Expose
	private double vat;
	@Expose
	private double discount_amount;
	@Expose
	private double discount_percent;
	/**
	 * Kept as a String, unlike the double price; no total in CartDetails reads it.
	 */
	@Expose
	private String base_price;
	/**
	 * CartDetails calls equals on this value against "rdc-104" to split contrat OR lines from the
	 * others.
	 */
	@Expose
	private String merchant_offer_id;
	@Expose
	private int offer_id;
	@Expose
	private String offer_type;
	@Expose
	private String parent_id;
	/**
	 * Unit price; CartDetails totals multiply it by quantity, e.g. 12.5 with quantity 3 adds 37.5.
	 */
	@Expose
	private double price;
	@Expose
	private String price_type;
	@Expose
	private String brand;
	@Expose
	private int product_id;
	@Expose
	private String name;
	@Expose
	private String description;
	@Expose
	private String mpid;
	@Expose
	private String moid;
	/**
	 * CartDetails.getFirstStoreId returns the first nonzero store_id in list order, treating 0 as
	 * unset.
	 */
	@Expose
	private int store_id;
	@Expose
	private String store_name;
	/**
	 * A single ImgItem, not a list.
	 */
	@Expose
	private ImgItem images;
	/**
	 * Area, universe and category each arrive as both a code and an id, all as text; this class
	 * does not relate them.
	 */
	@Expose
	private String area_code;
	@Expose
	private String universe_code;
	@Expose
	private String category_code;
	@Expose
	private String area_id;
	@Expose
	private String universe_id;
	@Expose
	private String category_id;

	@Expose
	private double private_copying_levy;

	private int statusCode;
	private String reasonPhrase;
	private boolean emptyObject;

	/**
	 * Only records the marker; every other field keeps its Java default of 0, false or null.
	 */
	public CartDetail(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	/**
	 * Leaves emptyObject false and every list null; Gson can build instances through this
	 * constructor before filling fields.
	 */
	public CartDetail() {
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}

	public boolean isEmptyObject() {
		return emptyObject;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String getAvailability() {
		return availability;
	}

	public void setAvailability(String availability) {
		this.availability = availability;
	}

	public int getCart_id() {
		return cart_id;
	}

	public void setCart_id(int cart_id) {
		this.cart_id = cart_id;
	}

	public int getExpedition_delay() {
		return expedition_delay;
	}

	public void setExpedition_delay(int expedition_delay) {
		this.expedition_delay = expedition_delay;
	}

	public boolean isGift() {
		return gift;
	}

	public void setGift(boolean gift) {
		this.gift = gift;
	}

	public String getGift_message() {
		return gift_message;
	}

	public void setGift_message(String gift_message) {
		this.gift_message = gift_message;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getInsert_channel_id() {
		return insert_channel_id;
	}

	public void setInsert_channel_id(int insert_channel_id) {
		this.insert_channel_id = insert_channel_id;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	public boolean isMust_revalidate() {
		return must_revalidate;
	}

	public void setMust_revalidate(boolean must_revalidate) {
		this.must_revalidate = must_revalidate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getShipping_delay() {
		return shipping_delay;
	}

	public void setShipping_delay(int shipping_delay) {
		this.shipping_delay = shipping_delay;
	}

	public double getShipping_method_amount() {
		return shipping_method_amount;
	}

	public void setShipping_method_amount(double shipping_method_amount) {
		this.shipping_method_amount = shipping_method_amount;
	}

	public String getShipping_method_delivery_id() {
		return shipping_method_delivery_id;
	}

	public void setShipping_method_delivery_id(
			String shipping_method_delivery_id) {
		this.shipping_method_delivery_id = shipping_method_delivery_id;
	}

	public int getShipping_method_id() {
		return shipping_method_id;
	}

	public void setShipping_method_id(int shipping_method_id) {
		this.shipping_method_id = shipping_method_id;
	}

	public int getShipping_type_id() {
		return shipping_type_id;
	}

	public void setShipping_type_id(int shipping_type_id) {
		this.shipping_type_id = shipping_type_id;
	}

	public String getShipping_type_name() {
		return shipping_type_name;
	}

	public void setShipping_type_name(String shipping_type_name) {
		this.shipping_type_name = shipping_type_name;
	}

	public int getStatus_id() {
		return status_id;
	}

	public void setStatus_id(int status_id) {
		this.status_id = status_id;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public double getPrivate_copying_levy() {
		return private_copying_levy;
	}

	/**
	 * The parameter copytax is stored in private_copying_levy, which is the name the getter and
	 * the JSON field use.
	 */
	public void setPrivate_copying_levy(double copytax) {
		this.private_copying_levy = copytax;
	}

	public long getTs_estimated_delivery_date() {
		return ts_estimated_delivery_date;
	}

	public void setTs_estimated_delivery_date(long ts_estimated_delivery_date) {
		this.ts_estimated_delivery_date = ts_estimated_delivery_date;
	}

	public long getTs_last_change() {
		return ts_last_change;
	}

	public void setTs_last_change(long ts_last_change) {
		this.ts_last_change = ts_last_change;
	}

	public long getTs_insert() {
		return ts_insert;
	}

	public void setTs_insert(long ts_insert) {
		this.ts_insert = ts_insert;
	}

	public int getUser_address_shipping_id() {
		return user_address_shipping_id;
	}

	public void setUser_address_shipping_id(int user_address_shipping_id) {
		this.user_address_shipping_id = user_address_shipping_id;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public double getVat() {
		return vat;
	}

	public void setVat(double vat) {
		this.vat = vat;
	}

	public double getDiscount_amount() {
		return discount_amount;
	}

	public void setDiscount_amount(double discount_amount) {
		this.discount_amount = discount_amount;
	}

	public double getDiscount_percent() {
		return discount_percent;
	}

	public void setDiscount_percent(double discount_percent) {
		this.discount_percent = discount_percent;
	}

	/**
	 * Unlike Cart, this class lets the marker change after construction.
	 */
	public void setEmptyObject(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public String getBase_price() {
		return base_price;
	}

	public void setBase_price(String base_price) {
		this.base_price = base_price;
	}

	public String getMerchant_offer_id() {
		return merchant_offer_id;
	}

	public void setMerchant_offer_id(String merchant_offer_id) {
		this.merchant_offer_id = merchant_offer_id;
	}

	public int getOffer_id() {
		return offer_id;
	}

	public void setOffer_id(int offer_id) {
		this.offer_id = offer_id;
	}

	public String getOffer_type() {
		return offer_type;
	}

	public void setOffer_type(String offer_type) {
		this.offer_type = offer_type;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getPrice_type() {
		return price_type;
	}

	public void setPrice_type(String price_type) {
		this.price_type = price_type;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMpid() {
		return mpid;
	}

	public void setMpid(String mpid) {
		this.mpid = mpid;
	}

	public String getMoid() {
		return moid;
	}

	public void setMoid(String moid) {
		this.moid = moid;
	}

	public int getStore_id() {
		return store_id;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public ImgItem getImages() {
		return images;
	}

	public void setImages(ImgItem images) {
		this.images = images;
	}

	public String getArea_code() {
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}

	public String getUniverse_code() {
		return universe_code;
	}

	public void setUniverse_code(String universe_code) {
		this.universe_code = universe_code;
	}

	public String getCategory_code() {
		return category_code;
	}

	public void setCategory_code(String category_code) {
		this.category_code = category_code;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getUniverse_id() {
		return universe_id;
	}

	public void setUniverse_id(String universe_id) {
		this.universe_id = universe_id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	/**
	 * Concatenates the fields and includes the non-exposed status, reason and marker. Nested
	 * product, messages and images print through their own toString, and a null one prints as
	 * null.
	 */
	@Override
	public String toString() {
		return "CartDetail [product=" + product + ", availability="
				+ availability + ", cart_id=" + cart_id
				+ ", expedition_delay=" + expedition_delay + ", gift=" + gift
				+ ", gift_message=" + gift_message + ", id=" + id
				+ ", insert_channel_id=" + insert_channel_id + ", messages="
				+ messages + ", must_revalidate=" + must_revalidate
				+ ", quantity=" + quantity + ", shipping_delay="
				+ shipping_delay + ", shipping_method_amount="
				+ shipping_method_amount + ", shipping_method_delivery_id="
				+ shipping_method_delivery_id + ", shipping_method_id="
				+ shipping_method_id + ", shipping_type_id="
				+ shipping_type_id + ", shipping_type_name="
				+ shipping_type_name + ", status_id=" + status_id + ", tax="
				+ tax + ", ts_estimated_delivery_date="
				+ ts_estimated_delivery_date + ", ts_last_change="
				+ ts_last_change + ", ts_insert=" + ts_insert
				+ ", user_address_shipping_id=" + user_address_shipping_id
				+ ", valid=" + valid + ", vat=" + vat + ", discount_amount="
				+ discount_amount + ", discount_percent=" + discount_percent
				+ ", base_price=" + base_price + ", merchant_offer_id="
				+ merchant_offer_id + ", offer_id=" + offer_id
				+ ", offer_type=" + offer_type + ", parent_id=" + parent_id
				+ ", price=" + price + ", price_type=" + price_type
				+ ", brand=" + brand + ", product_id=" + product_id
				+ ", name=" + name + ", description=" + description + ", mpid="
				+ mpid + ", moid=" + moid + ", store_id=" + store_id
				+ ", store_name=" + store_name + ", images=" + images
				+ ", area_code=" + area_code + ", universe_code="
				+ universe_code + ", category_code=" + category_code
				+ ", area_id=" + area_id + ", universe_id=" + universe_id
				+ ", category_id=" + category_id + ", statusCode=" + statusCode
				+ ", reasonPhrase=" + reasonPhrase + ", emptyObject="
				+ emptyObject + "]";
	}

}
