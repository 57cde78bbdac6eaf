/*
 * Represents one product offer as a row of the ActiveAndroid table "Offer", with Gson-exposed
 * fields that mirror its columns, from prices and stock through merchant, shipments and reviews to
 * nested cross-sell data. Most members are plain accessors over these fields; copy moves most
 * field values from another offer by reference, and toString dumps every field, including those
 * without columns. Three unannotated fields hold the error status, reason phrase and empty flag.
 * The no-argument constructor attaches a fresh OfferNetworkHelper, while the boolean constructor
 * leaves both helper fields null.
 */
package com.fenvotix.model.offer;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.fenvotix.model.MerchantCGV;
import com.fenvotix.util.DBHelper;
import com.fenvotix.util.OfferNetworkHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

@Table(name = "Offer")
public class Offer extends Model implements Serializable {
	private static final long serialVersionUID = -273553102748452710L;
	
	/**
	 * Public and mutable; only the no-argument constructor fills it, so an Offer built with the
	 * boolean constructor has a null helper and callers must check before use.
	 */
	public OfferNetworkHelper network_helper = null;
	/**
	 * Starts null and nothing in this class assigns it, so any code that needs it must set it from
	 * outside first.
	 */
	public DBHelper db_helper = null;
	
	/**
	 * Nested objects, lists and maps are declared as columns just like the scalars; how
	 * ActiveAndroid stores each non-scalar column depends on its type and on the type serializers
	 * configured for ActiveAndroid.
	 */
	@Expose @Column(name = "product") private Product product; 
	@Expose @Column(name = "offer_reference") private String offer_reference;
	@Expose @Column(name = "attributes") private List<Attribute> attributes;
	/**
	 * Declared as HashMap rather than Map, so Gson builds a HashMap for this field and callers
	 * receive that concrete type.
	 */
	@Expose @Column(name = "characteristics") private HashMap<String,String> characteristics;
	@Expose @Column(name = "characteristics_extended") private HashMap<String,String> characteristics_extended;
	/**
	 * A single CrossSell holding both service and offer lists; the has_crosssell flag arrives as
	 * its own value and is never derived from this field here.
	 */
	@Expose @Column(name = "cross_sells") private CrossSell cross_sells;
	/**
	 * A single Service object despite the plural name; it is independent of the has_services flag,
	 * which is set on its own.
	 */
	@Expose @Column(name = "services") private Service services;
	@Expose @Column(name = "merchant") private Merchant merchant;
	@Expose @Column(name = "advantages") private List<String> advantages;
	@Expose @Column(name = "shipments") private List<Shipment> shipments;
	@Expose @Column(name = "reviews") private List<Review> reviews;
	@Expose @Column(name = "accessories") private List<Accessory> accessories;
	
	@Expose @Column(name = "mpn") private String mpn;
	@Expose @Column(name = "cart_id") private String cart_id;
	@Expose @Column(name = "d3e") private double d3e;
	@Expose @Column(name = "private_copying_levy") private double private_copying_levy;
	@Expose @Column(name = "destock_origin") private String destock_origin;
	@Expose @Column(name = "destock_warranty") private String destock_warranty;
	
	/**
	 * Stored as a raw long; nothing in this class fixes its unit or epoch, so check the producer
	 * of the data before converting it to a date.
	 */
	@Expose @Column(name = "flash_sale_date_end") private long flash_sale_date_end;
	@Expose @Column(name = "has_accessories") private boolean has_accessories;
	@Expose @Column(name = "has_characteristics") private boolean has_characteristics;
	/**
	 * The column is spelled differently from the field: Gson reads the field name, ActiveAndroid
	 * the column name, so the two names must be changed separately and existing rows depend on the
	 * column spelling.
	 */
	@Expose @Column(name = "has_characterristics_extended") private boolean has_characteristics_extended;
	@Expose @Column(name = "has_crosssell") private boolean has_crosssell;
	@Expose @Column(name = "has_packs") private boolean has_packs;
	@Expose @Column(name = "has_services") private boolean has_services;
	@Expose @Column(name = "is_3x") private boolean is_3x;
	@Expose @Column(name = "is_destock") private boolean is_destock;
	@Expose @Column(name = "is_private") private boolean is_private;
	@Expose @Column(name = "is_flash") private boolean is_flash;
	@Expose @Column(name = "is_sales") private boolean is_sales;
	/**
	 * Two lists of the same OtherOffers type; which list an entry lands in depends only on the key
	 * it arrived under, not on anything in this class.
	 */
	@Expose @Column(name = "offers_comparable") private List<OtherOffers> offers_comparable;
	@Expose @Column(name = "offers_different") private List<OtherOffers> offers_different;
	/**
	 * Amounts are plain doubles, so a price absent from the JSON stays at 0.0 and cannot be told
	 * apart from a real zero; sums of these values can also carry binary rounding error.
	 */
	@Expose @Column(name = "price") private double price;
	@Expose @Column(name = "price_3installments") private double price_3installments;
	@Expose @Column(name = "price_base") private double price_base;
	@Expose @Column(name = "promotion") private Promotion promotion;
	/**
	 * Like review_count and ship_min_delay, defaults to 0 when absent, which reads the same as an
	 * explicit zero.
	 */
	@Expose @Column(name = "rating") private int rating;
	@Expose @Column(name = "review_count") private int review_count;
	@Expose @Column(name = "ship_min_delay") private int ship_min_delay;
	@Expose @Column(name = "ship_min_price") private double ship_min_price;
	@Expose @Column(name = "stock_code") private String stock_code;
	@Expose @Column(name = "stock_label") private String stock_label;
	@Expose @Column(name = "tax") private double tax;
	@Expose @Column(name = "tc_ref") private String tc_ref;
	@Expose @Column(name = "title") private String title;
	@Expose @Column(name = "warranty") private String warranty;
	@Expose @Column(name = "web_url") private String web_url;
	
	
	/**
	 * Printed by toString but not transferred by copy, so a copied offer keeps its own cgv.
	 */
	@Expose @Column(name = "cgv") private MerchantCGV cgv;
	
	// Not persisted, used for error handling
	private int statusCode;
	private String reasonPhrase;
	
	/**
	 * Defaults to false; only the one-argument constructor or setEmptyObject changes it, and copy
	 * does not transfer it.
	 */
	private boolean emptyObject = false;
	
	
	/**
	 * Gson creates objects through a no-argument constructor when one exists, so each deserialized
	 * Offer gets its own new OfferNetworkHelper.
	 */
	public Offer() {
		super();
		this.network_helper = new OfferNetworkHelper();
	}
	
	/**
	 * Skips creating the helper, so network_helper stays null here; the flag is what isEmptyObject
	 * later reports.
	 */
	public Offer(boolean emptyObject) {
		super();
		this.emptyObject = emptyObject;
	}
	
	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String getOffer_reference() {
		return offer_reference;
	}

	public void setOffer_reference(String offer_reference) {
		this.offer_reference = offer_reference;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public HashMap<String, String> getCharacteristics() {
		return characteristics;
	}

	public void setCharacteristics(HashMap<String, String> characteristics) {
		this.characteristics = characteristics;
	}

	public HashMap<String, String> getCharacteristics_extended() {
		return characteristics_extended;
	}

	public void setCharacteristics_extended(
			HashMap<String, String> characteristics_extended) {
		this.characteristics_extended = characteristics_extended;
	}

	public CrossSell getCross_sells() {
		return cross_sells;
	}

	public void setCross_sells(CrossSell cross_sells) {
		this.cross_sells = cross_sells;
	}

	public Service getServices() {
		return services;
	}

	public void setServices(Service services) {
		this.services = services;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public String getMpn() {
		return mpn;
	}

	public void setMpn(String mpn) {
		this.mpn = mpn;
	}

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public double getD3e() {
		return d3e;
	}

	public void setD3e(double d3e) {
		this.d3e = d3e;
	}

	public double getPrivate_copying_levy() {
		return private_copying_levy;
	}

	public void setPrivate_copying_levy(double private_copying_levy) {
		this.private_copying_levy = private_copying_levy;
	}

	public String getDestock_origin() {
		return destock_origin;
	}

	public void setDestock_origin(String destock_origin) {
		this.destock_origin = destock_origin;
	}

	public String getDestock_warranty() {
		return destock_warranty;
	}

	public void setDestock_warranty(String destock_warranty) {
		this.destock_warranty = destock_warranty;
	}

	public boolean isHas_accessories() {
		return has_accessories;
	}

	public void setHas_accessories(boolean has_accessories) {
		this.has_accessories = has_accessories;
	}

	/**
	 * The getter carries the field's name instead of the isHas_ form used by isHas_accessories, so
	 * search for it by this exact name.
	 */
	public boolean has_characteristics() {
		return has_characteristics;
	}

	public void setHas_characteristics(boolean has_characteristics) {
		this.has_characteristics = has_characteristics;
	}

	public boolean has_characteristics_extended() {
		return has_characteristics_extended;
	}

	public void setHas_characteristics_extended(
			boolean has_characterristics_extended) {
		// The parameter is spelled differently but the value goes into
		// has_characteristics_extended.
		this.has_characteristics_extended = has_characterristics_extended;
	}

	public boolean isHas_crosssell() {
		return has_crosssell;
	}

	public void setHas_crosssell(boolean has_crosssell) {
		this.has_crosssell = has_crosssell;
	}

	public boolean isHas_packs() {
		return has_packs;
	}

	public void setHas_packs(boolean has_packs) {
		this.has_packs = has_packs;
	}

	public boolean has_services() {
		return has_services;
	}

	public void setHas_services(boolean has_services) {
		this.has_services = has_services;
	}

	public boolean isIs_3x() {
		return is_3x;
	}

	public void setIs_3x(boolean is_3x) {
		this.is_3x = is_3x;
	}

	public boolean is_destock() {
		return is_destock;
	}

	public void setIs_destock(boolean is_destock) {
		this.is_destock = is_destock;
	}
	
	public boolean is_private() {
		return is_private;
	}

	public void setIs_private(boolean is_private) {
		this.is_private = is_private;
	}
	
	public boolean is_flash() {
		return is_flash;
	}

	/**
	 * Writes is_flash only, whatever the parameter is called; is_sales is set solely through
	 * setIs_sales.
	 */
	public void setIs_flash(boolean is_sale) {
		this.is_flash = is_sale;
	}
	
	public boolean is_sales() {
		return is_sales;
	}

	public void setIs_sales(boolean is_sales) {
		this.is_sales = is_sales;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice_3installments() {
		return price_3installments;
	}

	public void setPrice_3installments(double price_3installments) {
		this.price_3installments = price_3installments;
	}

	public double getPrice_base() {
		return price_base;
	}

	public void setPrice_base(double price_base) {
		this.price_base = price_base;
	}

	public Promotion getPromotion() {
		return promotion;
	}

	public void setPromotion(Promotion promotion) {
		this.promotion = promotion;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getReview_count() {
		return review_count;
	}

	public void setReview_count(int review_count) {
		this.review_count = review_count;
	}

	public int getShip_min_delay() {
		return ship_min_delay;
	}

	public void setShip_min_delay(int ship_min_delay) {
		this.ship_min_delay = ship_min_delay;
	}

	public double getShip_min_price() {
		return ship_min_price;
	}

	public void setShip_min_price(double ship_min_price) {
		this.ship_min_price = ship_min_price;
	}

	public String getStock_code() {
		return stock_code;
	}

	public void setStock_code(String stock_code) {
		this.stock_code = stock_code;
	}

	public String getStock_label() {
		return stock_label;
	}

	public void setStock_label(String stock_label) {
		this.stock_label = stock_label;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public String getTc_ref() {
		return tc_ref;
	}

	public void setTc_ref(String tc_ref) {
		this.tc_ref = tc_ref;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWarranty() {
		return warranty;
	}

	public void setWarranty(String warranty) {
		this.warranty = warranty;
	}

	public List<String> getAdvantages() {
		return advantages;
	}

	public void setAdvantages(List<String> advantages) {
		this.advantages = advantages;
	}

	public boolean isEmptyObject() {
		return emptyObject;
	}

	public void setEmptyObject(boolean emptyObject) {
		this.emptyObject = emptyObject;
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

	public List<Shipment> getShipments() {
		return shipments;
	}

	public void setShipments(List<Shipment> shipments) {
		this.shipments = shipments;
	}

	public List<Review> getReviews() {
		return reviews;
	}

	public void setReviews(List<Review> reviews) {
		this.reviews = reviews;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}
	
	public List<OtherOffers> getOffers_comparable() {
		return offers_comparable;
	}

	public void setOffers_comparable(List<OtherOffers> offers_comparable) {
		this.offers_comparable = offers_comparable;
	}

	public List<OtherOffers> getOffers_different() {
		return offers_different;
	}

	public void setOffers_different(List<OtherOffers> offers_different) {
		this.offers_different = offers_different;
	}
	
	/**
	 * Overwrites this offer's fields with those of the given offer; a null argument throws
	 * NullPointerException on the first read, and passing this changes nothing. Fields it does not
	 * assign keep this instance's values: services, accessories, flash_sale_date_end, cgv, both
	 * helpers, statusCode, reasonPhrase and emptyObject. For example, copying an offer whose
	 * has_accessories is true still leaves this offer's own accessories list in place.
	 */
	public void copy(Offer offer){
		// Lists, maps and nested objects are assigned by reference, so afterwards both offers
		// share them and a change made through either one shows in both.
		this.advantages = offer.advantages;
		this.attributes = offer.attributes;
		this.cart_id = offer.cart_id;
		this.characteristics = offer.characteristics;
		this.characteristics_extended = offer.characteristics_extended;
		this.cross_sells = offer.cross_sells;
		this.d3e = offer.d3e;
		this.private_copying_levy = offer.private_copying_levy;
		this.destock_origin = offer.destock_origin;
		this.destock_warranty = offer.destock_warranty;
		this.has_accessories = offer.has_accessories;
		this.has_characteristics = offer.has_characteristics;
		this.has_characteristics_extended = offer.has_characteristics_extended;
		this.has_crosssell = offer.has_crosssell;
		this.has_packs = offer.has_packs;
		this.has_services = offer.has_services;
		this.is_3x = offer.is_3x;
		this.is_destock = offer.is_destock;
		this.is_flash = offer.is_flash;
		this.is_private = offer.is_private;
		this.is_sales = offer.is_sales;
		this.merchant = offer.merchant;
		this.mpn = offer.mpn;
		this.offer_reference = offer.offer_reference;
		this.offers_comparable = offer.offers_comparable;
		this.offers_different = offer.offers_different;
		this.price = offer.price;
		this.price_3installments = offer.price_3installments;
		this.price_base = offer.price_base;
		this.product = offer.product;
		this.promotion = offer.promotion;
		this.rating = offer.rating;
		this.review_count = offer.review_count;
		this.reviews = offer.reviews;
		this.ship_min_delay = offer.ship_min_delay;
		this.ship_min_price = offer.ship_min_price;
		this.shipments = offer.shipments;
		this.stock_code = offer.stock_code;
		this.stock_label = offer.stock_label;
		this.tax = offer.tax;
		this.tc_ref = offer.tc_ref;
		this.title = offer.title;
		this.warranty = offer.warranty;
		this.web_url = offer.web_url;
		
		
	}

	public long getFlash_sale_date_end() {
		return flash_sale_date_end;
	}

	public void setFlash_sale_date_end(long flash_sale_date_end) {
		this.flash_sale_date_end = flash_sale_date_end;
	}

	public List<Accessory> getAccessories() {
		return accessories;
	}

	/**
	 * Not transferred by copy even though has_accessories is, so after a copy this list and that
	 * flag can disagree.
	 */
	public void setAccessories(List<Accessory> accessories) {
		this.accessories = accessories;
	}

	public MerchantCGV getCgv() {
		return cgv;
	}

	public void setCgv(MerchantCGV cgv) {
		this.cgv = cgv;
	}

	/**
	 * Concatenates every field, including the helpers and the non-column error fields; nested
	 * objects and lists print through their own toString. Two labels differ from the field names:
	 * private_copy_levy for private_copying_levy and has_characterristics_extended for
	 * has_characteristics_extended.
	 */
	@Override
	public String toString() {
		return "Offer [network_helper=" + network_helper + ", db_helper="
				+ db_helper + ", product=" + product + ", offer_reference="
				+ offer_reference + ", attributes=" + attributes
				+ ", characteristics=" + characteristics
				+ ", characteristics_extended=" + characteristics_extended
				+ ", cross_sells=" + cross_sells + ", services=" + services
				+ ", merchant=" + merchant + ", advantages=" + advantages
				+ ", shipments=" + shipments + ", reviews=" + reviews
				+ ", accessories=" + accessories + ", mpn=" + mpn
				+ ", cart_id=" + cart_id + ", d3e=" + d3e
				+ ", private_copy_levy=" + private_copying_levy
				+ ", destock_origin=" + destock_origin
				+ ", destock_warranty=" + destock_warranty
				+ ", flash_sale_date_end=" + flash_sale_date_end 
				+ ", has_accessories=" + has_accessories
				+ ", has_characteristics=" + has_characteristics
				+ ", has_characterristics_extended="
				+ has_characteristics_extended + ", has_crosssell="
				+ has_crosssell + ", has_packs=" + has_packs
				+ ", has_services=" + has_services + ", is_3x=" + is_3x
				+ ", is_destock=" + is_destock + ", is_private=" + is_private + 
				", is_flash=" + is_flash + ", is_sales=" + is_sales + ", offers_comparable="
				+ offers_comparable + ", offers_different=" + offers_different
				+ ", price=" + price + ", price_3installments="
				+ price_3installments + ", price_base=" + price_base
				+ ", promotion=" + promotion + ", rating=" + rating
				+ ", review_count=" + review_count + ", ship_min_delay="
				+ ship_min_delay + ", ship_min_price=" + ship_min_price
				+ ", stock_code=" + stock_code + ", stock_label=" + stock_label
				+ ", tax=" + tax + ", tc_ref=" + tc_ref + ", title=" + title
				+ ", warranty=" + warranty + ", web_url=" + web_url
				+ ", cgv=" + cgv +", emptyObject=" + emptyObject + ", statusCode="
				+ statusCode + ", reasonPhrase=" + reasonPhrase + "]";
	}
	
	
}
