/*
 * Gathers the app's backend path templates, keys, numeric codes and shared mutable state, plus
 * static helpers that turn the templates into full request URLs. Most getters prepend a base host
 * to a path template and fill its %s slots with String.format in positional order. The argument
 * order in each getter therefore decides which value lands in which query parameter. Other helpers
 * format prices and dates, map country codes to names and list positions, and build a user-agent
 * string whose prefix is cached once and whose network suffix is recomputed on every call. Public
 * static fields hold flags, cached navigation data and a lazily created Account, and any caller
 * can read or overwrite them.
 */
package com.fenvotix;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenvotix.model.Nav;
import com.fenvotix.model.NavCatalogSelections;
import com.fenvotix.model.State;
import com.fenvotix.model.account.Account;
import com.fenvotix.util.ALog;
import com.fenvotix.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Constants {

    /**
     * Mutable static flag shared by every reader in the process; it starts at false and holds
     * whatever value was last assigned.
     */
    public static boolean LOCK_FRAGMENT_INIT = false;

    /**
     * Non-final, so this directory name can be reassigned at runtime, unlike the two fixed
     * resource folder and status file names that follow.
     */
    public static String RDC_CACHE_DIR = "rdcCache";
    public static final String RESOURCE_FOLDER_NAME_API = "resource_api_dir";
    public static final String RESOURCE_STATUS_FILE_NAME_API = "resource_status";

    /**
     * Numeric country codes used as switch keys by getCountryName and getStatePosition and as the
     * ids of the entries in countryStateArrayInstance.
     */
    public static final int CODE_COUNTRY_BELGIQUE = 24;
    public static final int CODE_COUNTRY_FRANCE = 67;
    public static final int CODE_COUNTRY_LUXEMBOURG = 132;

    private static final String NAME_COUNTRY_BELGIQUE = "Belgique";
    private static final String NAME_COUNTRY_FRANCE = "France (incl. Monaco)";
    private static final String NAME_COUNTRY_LUXEMBOURG = "Luxembourg";
    /**
     * Query fragments that begin with & and carry one %s slot; they are meant to be appended to an
     * existing query and formatted afterwards, as the area and category navigation getters leave
     * them.
     */
    public static final String CATEGORY_ID_PARAM = "&att[category_id]=%s";
    public static final String WEB_MOBILE_SELECTION = "selection/";
    public static final String WEB_MOBILE_SEARCH_RESULT = "resultat-recherche?";
    public static final String WEB_MOBILE_ADVANCED_SEARCH = "recherche-avancee?";
    public static final String WEB_MOBILE_OFFER = "fiche-produit/";
    public static final String WEB_MOBILE_URI_BUNDLE_PARAM = "open_url";
    public static final String AREA_ID_PARAM = "&att[area_id]=%s";
    public static final String UNIVERSE_ID_PARAM = "&att[universe_id]=%s";
    public static final String KEYWORDS_PARAM = "&s=%s";
    /**
     * Path templates relative to an API base host. Each %s is filled positionally by String.format
     * in the getters below, so a getter's argument order must follow its template's slot order,
     * and that order does not always put apikey first.
     */
    private static String AUTOCOMPLETE_PREFERENCE_API = "Account/SearchPreference?apikey=%s";
    public static final String BOOTSTRAP_API = "api/apps-bootstrap/android";
    public static final String API_KEY = "0123456789";
    public static final String ANICO_SEARCH_API = "http://api.shop.example/Search";
    public static final String ANICO_SELECTION_API = "http://api.shop.example/Selection/id:";
    /**
     * These three end with apikey=, so the key is concatenated directly after them rather than
     * formatted in.
     */
    private static final String SEARCH_NAV_UNIVERSE_API = "Search/Nav/Universe?apikey=";
    private static final String SEARCH_NAV_AREA_API = "Search/Nav/Area?apikey=";
    private static final String SEARCH_NAV_CATEGORY_API = "Search/Nav/Category?apikey=";
    public static final String SEARCH_PRODUCT_API = "Search/Product?apikey=";
    private static final String SEARCH_NAV_MERCHANT_CGV = "Search/Nav/Merchant/CGV/id:%s?apikey=%s";
    private static final String SEARCH_AUTOCOMPLETE_API = "Search/Autocomplete?apikey=%s&s=%s";
    private static final String SEARCH_AUTOCOMPLETE_BRAND_API = "Search/Autocomplete?apikey=%s&m=%s";
    public static final String SELECTION_PRODUCT_API = "Selection/id:%s?apikey=%s&p=%s&b=%s";
    public static final String SELECTION_PRODUCT_WITHOUT_PAGE_API = "Selection/id:%s?apikey=%s";
    private static final String RESOURCE_DESCRIPTION_API = "Resource/id:%s?apikey=%s";
    private static final String NAV_CATALOG_SELECTION_API = "Search/Nav/CatalogSelection?apikey=%s";
    /**
     * Search suffixes with three slots filled in order for m or a, then p, then b; the sb=20 value
     * is fixed in the text.
     */
    public static String PARAM_BRAND_SEARCH = "&m=%s&p=%s&b=%s&sb=20";
    public static String PARAM_FACET_SEARCH = "&a=%s&p=%s&b=%s&sb=20";
    private static String ACCOUNT_PREFFERENCE = "Account/Preference/?apikey=%s";
    private static String OFFER_API = "Offer/id:%s?apikey=%s";
    private static String OFFER_ACCESSORY_API = "Offer/Accessory?offer_ref=%s&apikey=%s";
    private static String OFFER_ATTRIBUTE_API = "Offer/Attribute?offer_ref=%s&apikey=%s";
    private static String OFFER_SHIPMENT_API = "Offer/Shipment?offer_ref=%s&apikey=%s";
    private static String OFFER_REVIEW_API = "Offer/Review?offer_ref=%s&apikey=%s";
    private static String OFFER_CROSS_SELL_API = "Offer/Crosssell?offer_ref=%s&apikey=%s";
    private static String OFFER_SERVICE_API = "Offer/Service?offer_id=%s&apikey=%s";
    private static String OFFER_CHARACTERISTIC_API = "Offer/Characteristic?offer_ref=%s&apikey=%s";
    private static String OFFER_CHARACTERISTIC_EXTENDED_API = "Offer/CharacteristicExtended?offer_ref=%s&apikey=%s";
    public static String OFFER_ACCESSORIES_API = "Offer/Accessories?offer_ref=%s&apikey=%s";
    private static String DQE_MINIMAL_API = "find?apikey=%s&country=%s&zipCode=%s";
    private static String OFFER_PACKS_API = "Offer/Packs?offer_ref=%s&apikey=%s";
    /**
     * DEAL_CURRENT_OFFERS expects a floating-point scale through %f, while DEAL_CURRENT_OFFERS2,
     * which getCurrentDealOffers uses, takes the scale as text; TARGET_DEAL_CURRENT_OFFERS fills
     * the first slot.
     */
    private static String DEAL_CURRENT_OFFERS = "offers/%s?scale=%f&apikey=%s";
    private static String DEAL_CURRENT_OFFERS2 = "offers/%s?scale=%s";
    private static String TARGET_DEAL_CURRENT_OFFERS = "Android";

    /**
     * SimpleDateFormat pattern with day name, day, month name, year, 24-hour time and zone;
     * getDate below uses its own dd/MM/yyyy pattern instead.
     */
    public static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

    /**
     * API resource names
     */
    public static final String[] RESOURCE_DESCRIPTION_API_LIST = { "Account-Authentification",
	    "Account-Customer", "Account-Newsletter", "Account-Sponsor",
	    "Account-Preference", "Account-SearchPreference", "Account-Wishlist",
	    "Account-Wishlist-Item", "Account-Order", "Account-Order-Detail",
	    "Account-Order-Shipping", "Account-Order-ProductReturn", "Cart",
	    "Cart-Address", "Cart-Carrier", "Cart-Carrier-ShipMethod",
	    "Cart-Detail", "Cart-Detail-Contract", "Cart-Detail-Discount",
	    "Cart-Detail-Option", "Cart-Detail-Pack", "Offer", "Offer-Attribute",
	    "Offer-Shipment", "Offer-Review", "Offer-Crosssell",
	    "Offer-Characteristic", "Offer-CharacteristicExtended",
	    "Offer-Advantage", "Offer-Pack", "Search-Product", "Search-Nav-Facet",
	    "Search-Nav-Universe", "Search-Nav-Area", "Search-Nav-Category" };

    /**
     * Cart templates filled by the cart getters further down. Several put an id slot before
     * apikey, and CART_HEADER_PATCH_API ends with a trailing & so that more parameters can be
     * appended.
     */
    private static String CART_HEADER_API = "Cart/Header/?apikey=%s&channel_id=%s&token=%s&cart_id=%s";
    private static String CART_HEADER_ID_API = "Cart/Header/id:%s?apikey=%s&finalize=1";
    private static String CART_HEADER_PATCH_API = "Cart/Header/%s?apikey=%s&token=%s&channel_id=%s&";
    private static String ADDITIONAL_DATA = "Cart/AdditionalData?cart_id=%s&apikey=%s";

    public static String CART_API_POST = "Cart/?apikey=%s";
    /**
     * Seven slots in order: cart id, apikey, channel, token, then the finalize, noco and
     * apply_changes flags, which getCartGETURL renders as 1 or 0.
     */
    private static String CART_API = "Cart/id:%s?apikey=%s&channel_id=%s&token=%s&finalize=%s&noco=%s&apply_changes=%s";

    private static String CART_DETAIL_API = "Cart/Detail?apikey=%s&channel_id=%s&token=%s&cart_id=%s";
    private static String CART_DETAIL_ID_API = "Cart/Detail/id:%s?apikey=%s&channel_id=%s&token=%s&cart_id=%s";
    private static String CART_DETAIL_ID_LIST_API = "Cart/Detail/?id_list[]=%s&apikey=%s&cart_id=%s&reset=%s";

    private static String CART_ADDRESS_API = "Cart/Address/?cart_id=%s&apikey=%s&token=%s";

    private static String CART_CARRIER_API = "Cart/Carrier/?apikey=%s&channel_id=%s&token=%s&cart_id=%s&address_id=%s";
    private static String CART_CARRIER_SHIP_METHOD_API = "Cart/Carrier/ShipMethod/?apikey=%s&cart_id=%s&token=%s&store_id=%s";

    private static String CART_CARRIER_SHIPMENT_API = "Cart/Carrier/Shipment/?cart_id=%s&apikey=%s";

    private static String CART_ADDITIONNAL_DATA_API = "Cart/AdditionnalData/?cart_id=%s&apikey=%s";

    private static String CART_DISCOUNT_API = "Cart/Discount/?cart_id=%s&apikey=%s";

    private static String COUPON_API = "Coupon/?apikey=%s&code=%s";

    /**
     * Relay search templates. The _WITH_LAT_LNG variant adds lat and lng slots just before geoloc,
     * and getRelayGETURL chooses between the two.
     */
    public static String RELAY_API = "Cart/Carrier/Relay/?apikey=%s&address=%s&token=%s&city=%s&zip=%s&country=%s&shipping_type_id=%s&store_id=%s&geoloc=%s";
    public static String RELAY_API_WITH_LAT_LNG = "Cart/Carrier/Relay/?apikey=%s&address=%s&token=%s&city=%s&zip=%s&country=%s&shipping_type_id=%s&store_id=%s&lat=%s&lng=%s&geoloc=%s";

    private static final String ACCOUNT_CUSTOMER_UPDATE_API2 = "Account/Customer/id:%s?token=%s&apikey=%s";

    /**
     * Kept as text and parsed on demand by getNbItemPageHomeAsInt, so it must stay a plain integer
     * literal or that parse throws NumberFormatException.
     */
    private static String NB_ITEM_PAGE_HOME_V2_DEFAULT = "14";

    public static String LOGIN = "login";
    public static String PASSWORD = "password";
    public static String EMAIL = "Aut_email";

    /**
     * Single-letter address type codes. The t=L and t=F filters in the delivery and billing
     * address templates below use these same letters, and d=1 matches ADDRESS_LIVRAISON_DEFAULT.
     */
    public static final String ADDRESS_LIVRAISON = "L";
    public static final String ADDRESS_FACTURATION = "F";
    public static final String ADDRESS_LIVRAISON_DEFAULT = "1";

    /**
     * API paths
     */
    public static final String ACCOUNT_CUSTOMER_GET_API = "Account/Customer?apikey=%s&token=%s";

    public static final String ACCOUNT_CUSTOMER_POST_API = "Account/Customer?apikey=%s";
    public static final String ACCOUNT_CUSTOMER_UPDATE_API = "Account/Customer/id:%s?apikey=%s";
    public static final String ACCOUNT_CUSTOMER_GET_API_2 = "Account/Customer/id:%s?apikey=%s&token=%s";

    /**
     * Account address templates. The id:%s forms take the address id as their first argument, and
     * the plain forms start with apikey. The deliveries, billings and default variants differ only
     * by their fixed t or d filter.
     */
    private static final String ACCOUNT_ADDRESS_GET_API = "Account/Address/id:%s?apikey=%s&token=%s";
    private static final String ACCOUNT_ADDRESS_POST_API = "Account/Address?apikey=%s&token=%s";
    private static final String ACCOUNT_ADDRESS_UPDATE_API = "Account/Address/id:%s?apikey=%s&token=%s";
    private static final String ACCOUNT_ADDRESS_ALL_GET_API = "Account/Address?apikey=%s&token=%s";
    private static final String ACCOUNT_ADDRESS_DELIVERIES_GET_API = "Account/Address?apikey=%s&token=%s&t=L";
    private static final String ACCOUNT_ADDRESS_BILLINGS_GET_API = "Account/Address?apikey=%s&token=%s&t=F";
    private static final String ACCOUNT_ADDRESS_DEFAULT_GET_API = "Account/Address?apikey=%s&token=%s&d=1";

    private static final String ACCOUNT_WISHLIST_DEFAULT_API = "Account/Wishlist?apikey=%s&token=%s";
    private static final String ACCOUNT_WISHLIST_ID_API = "Account/Wishlist/id:%s?apikey=%s&token=%s";

    public static final String ACCOUNT_WISHLIST_ITEM_POST_API = "Account/Wishlist/Item/id:%s?apikey=%s&token=%s";
    private static final String ACCOUNT_WISHLIST_ITEM_POST_2_API = "Account/Wishlist/Item/?apikey=%s&token=%s";
    private static final String ACCOUNT_WISHLIST_ITEM_DEFAULT_API = "Account/Wishlist/Item/?apikey=%s&token=%s&list_id=%s";
    private static final String ACCOUNT_WISHLIST_ITEM_ID_API = "Account/Wishlist/Item/id:%s?apikey=%s&token=%s&list_id=%s";

    private static final String ACCOUNT_ORDER = "Account/Order?apikey=%s&token=%s";
    private static final String ACCOUNT_ORDER_ID = "Account/Order/id:%s?apikey=%s&token=%s";
    private static final String ACCOUNT_ORDER_PRODUCT_RETURN = "Account/Order/ProductReturn?apikey=%s&token=%s";
    private static final String ACCOUNT_ORDER_PRODUCT_RETURN_ID = "Account/Order/ProductReturn/id:%s?apikey=%s&token=%s";
    private static final String ACCOUNT_ORDER_DETAIL = "Account/Order/Detail/?order_id=%s&apikey=%s&token=%s";
    private static final String ACCOUNT_ORDER_SHIPPING = "Account/Order/Shipping?apikey=%s&token=%s&order_id=%s";

    /**
     * Unlike most templates here, the token slot comes before apikey, and
     * getAccountSearchPreferenceDeleteURL passes its arguments in that order.
     */
    private static final String ACCOUNT_SEARCH_PREFERENCE_DELETE = "Account/SearchPreference/id:%s?token=%s&apikey=%s";

    public static final String ACCOUNT_SPONSOR = "Account/Sponsor?apikey=%s&token=%s";

    private static final String ACCOUNT_ORDER_INVOICE = "Account/Order/Invoice?apikey=%s&token=%s&user_id=%s&order_id=%s";

    /**
     * Here user_id precedes token, the reverse of the invoice template above;
     * getAccountOrderPurchaseProofURL swaps its arguments to match.
     */
    private static final String ACCOUNT_ORDER_PURCHASE_PROOF = "Account/Order/PurchaseProof?apikey=%s&user_id=%s&token=%s&order_id=%s";

    private static final String ACCOUNT_ORDER_DOCUMENT_REQUEST = "Account/Order/DocumentRequest?apikey=%s&token=%s&user_id=%s";

    private static final String ACCOUNT_ORDER_UPLOAD_LOT_REQUEST = "Account/Order/DocumentRequest/Document?apikey=%s&token=%s&user_id=%s&order_id=%s";

    private static final String ACCOUNT_ORDER_UPLOAD_LOT_POST_REQUEST = "Account/Order/DocumentRequest/Document?apikey=%s&token=%s&user_id=%s";

    public static final String ACCOUNT_AUTHENTIFICATION_POST_API = "Account/Token?apikey=%s";
    public static final String ACCOUNT_AUTHENTIFICATION_GET_API = "Account/Authentification/id:%s?apikey=%s";
    public static final String ACCOUNT_AUTHENTIFICATION_DELETE_API = "Account/Authentification/id:%s?apikey=%s&token=%s";

    public static final String ACCOUNT_NEWSLETTERS_GET_API = "Account/Newsletter?apikey=%s&token=%s";
    public static final String ACCOUNT_NEWSLETTERS_PATCH_API = "Account/Newsletter/id:%s?apikey=%s&token=%s";
    public static final String NEWSLETTERS_OPTIN_PARAM_PATCH = "optin";

    /**
     * Result codes for wishlist item requests: -1 for a failed GET, and 1 to 4 for GET success,
     * POST success, a general failure and DELETE success. All five values are distinct, so a
     * caller can switch on them.
     */
    public static final int WISHLIST_ITEM_REQUEST_GET_KO = -1;
    public static final int WISHLIST_ITEM_REQUEST_GET_OK = 1;
    public static final int WISHLIST_ITEM_REQUEST_POST_OK = 2;
    public static final int WISHLIST_ITEM_REQUEST_KO = 3;
    public static final int WISHLIST_ITEM_REQUEST_DELETE_OK = 4;

    /**
     * Selectors for getAccountAddressGetURL(String, String, int); any other value makes that
     * method return null.
     */
    public static final int LIST_ADDRESS_ALL = 0;
    public static final int LIST_ADDRESS_DELIVERIES = 1;
    public static final int LIST_ADDRESS_BILLINGS = 2;
    public static final int LIST_ADDRESS_DEFAULT = 3;

    public static final int SITE_ID = 0;
    public static final String SUBSITE = "2";
    public static final String SUBDOMAIN = "YOUR_XITI_SUBDOMAIN";

    /**
     * Intent extra keys
     */
    public static final String EXTRA_CALENDAR = "cal";
    public static final String EXTRA_SHIPPING = "shipp";
    public static final String EXTRA_ADDRESS = "address";

    /**
     * Backing field for getAccountInstance. Its name matches its type, so Account in expression
     * position refers to this field, while new Account() still names the class.
     */
    private static Account Account;

    /**
     * Creates the shared Account on the first call and returns that same instance on later calls,
     * as long as the field is not reset.
     */
    public static Account getAccountInstance() {
	if (Account == null) {
	    Account = new Account();
	}
	return Account;
    }

    /**
     * Tells whether the screen size is large or extra large.
     */
    public static boolean checkLargeScreen(Activity activity) {
	// Masks screenLayout with SCREENLAYOUT_SIZE_MASK to isolate the size class, then accepts only
	// LARGE or XLARGE; SMALL, NORMAL and UNDEFINED all give false.
	return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
		|| (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static final String[] BIG_LAYOUTS = { "Mode", "Maison", "Ameublement haut de gamme" };

    /**
     * Process-wide mutable flags. Any class can read or overwrite them, and each one starts at the
     * value given here.
     */
    public static boolean optionsSelected = false;
    public static boolean isMapLoaded = false;
    public static boolean silent_auth_OK = true;

    /**
     * Supported countries: Belgium (24), France (67) and Luxembourg (132).
     */
    public static State[] countryStateArrayInstance = new State[] { new State(CODE_COUNTRY_BELGIQUE, NAME_COUNTRY_BELGIQUE, "BE"), new State(CODE_COUNTRY_FRANCE, NAME_COUNTRY_FRANCE, "FR"),
	    new State(CODE_COUNTRY_LUXEMBOURG, NAME_COUNTRY_LUXEMBOURG, "LU"), };

    /**
     * Maps a country code to its display name. For example, 67 gives the France name, while any
     * code other than 24, 67 or 132 returns an empty string.
     */
    public static String getCountryName(int value) {

	String s = "";

	switch (value) {
	case CODE_COUNTRY_BELGIQUE:
	    s = NAME_COUNTRY_BELGIQUE;
	    break;
	case CODE_COUNTRY_FRANCE:
	    s = NAME_COUNTRY_FRANCE;
	    break;
	case CODE_COUNTRY_LUXEMBOURG:
	    s = NAME_COUNTRY_LUXEMBOURG;
	    break;
	default:
	    break;
	}

	return s;
    }

    /**
     * Returns the country's index within countryStateArrayInstance: 67 gives 1 and 132 gives 2.
     * Belgium (24) and any unknown code both fall to the starting value 0, which is Belgium's
     * slot, so unknown codes select the first entry.
     */
    public static int getStatePosition(int value) {

	int s = 0;

	switch (value) {
	case CODE_COUNTRY_FRANCE:
	    s = 1;
	    break;
	case CODE_COUNTRY_LUXEMBOURG:
	    s = 2;
	    break;
	default:
	    break;
	}

	return s;
    }

    /**
     * Computes the latest birth date the picker allows: the current moment with its year lowered
     * by 18. The time of day is kept rather than cleared, so the bound is exact to the
     * millisecond.
     */
    public static long getMaxBirthDatePickerDialog() {
	Calendar calendarCurrentTime = Calendar.getInstance();
	int year = calendarCurrentTime.get(Calendar.YEAR) - 18;
	calendarCurrentTime.set(Calendar.YEAR, year);
	long maxDate = calendarCurrentTime.getTimeInMillis();
	ALog.e("maxDate : " + maxDate);
	return maxDate;
    }

    /**
     * Shared pattern with at least one integer digit and exactly two decimals; for example, 3.456
     * gives 3.46 and 0.5 gives 0.50. It is built without explicit symbols, so the decimal
     * separator follows the default locale, which is why the price methods replace both comma and
     * dot.
     */
    private static final DecimalFormat decim = new DecimalFormat("0.00");

    /**
     * Parses the text as a double, formats it through decim, then swaps the decimal separator for
     * the euro string resource. Any failure, such as null or non-numeric input, is swallowed and
     * leaves the empty string as the result.
     */
    public static String getPriceFormated(String priceValue) {

	String s = "";

	try {
	    s = decim.format(Double.parseDouble(priceValue)).replace(",", RDCApplication.getContext().getString(R.string.euro)).replace(".", RDCApplication.getContext().getString(R.string.euro));
	} catch (Exception e) {

	}

	return s;
    }

    /**
     * Applies the same formatting as getPriceFormated, but to a double and without a try block, so
     * an exception while formatting or reading the resource reaches the caller.
     */
    public static String getPriceFormatted(double price) {

	String priceFormatted = "";

	priceFormatted = decim.format(price).replace(",", RDCApplication.getContext().getString(R.string.euro)).replace(".", RDCApplication.getContext().getString(R.string.euro));

	return priceFormatted;
    }

    /**
     * Treats timeStamp as seconds since the epoch and multiplies by 1000 for the millisecond Date
     * constructor; for example, 60 becomes 60000 ms. The date is rendered in the default time
     * zone, and xx is returned only if formatting throws.
     */
    public static String getDate(long timeStamp) {

	String s = "xx";

	try {
	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    Date netDate = (new Date(timeStamp * 1000));
	    s = sdf.format(netDate);
	} catch (Exception e) {

	}

	return s;
    }

    public static final int MODE_ORDER = 0;
    public static final int MODE_PRODUCT_RETURN = 1;

    /**
     * Percent-encodes text for a query value using UTF-8; for example, a space becomes + and &
     * becomes %26. Package-private, so only this package calls it.
     */
    static String encodeURL(String url) {
	String encodedUrl = "";
	try {
	    encodedUrl = URLEncoder.encode(url, "UTF-8");
	} catch (UnsupportedEncodingException e) {
	}
	return encodedUrl;
    }

    /**
     * Reverses encodeURL: + becomes a space and %xx sequences are decoded as UTF-8. Malformed
     * escapes throw IllegalArgumentException, which this catch does not handle.
     */
    public static String decodeURL(String url) {
	String decodedURL = "";
	try {
	    decodedURL = URLDecoder.decode(url, "UTF-8");
	} catch (UnsupportedEncodingException e) {
	}
	return decodedURL;
    }

    /**
     * Shared navigation list that starts null; readers must handle null until some caller stores a
     * list.
     */
    public static List<Nav> NAV_ALL_UNIVERSE = null;

    public static String getSearchNavUniverseURL() {
	return "http://api.shop.example/" + SEARCH_NAV_UNIVERSE_API + API_KEY;
    }

    /**
     * Returns a template, not a finished URL: UNIVERSE_ID_PARAM leaves one %s open, so the caller
     * must String.format it with the universe id.
     */
    public static String getSearchNavAreaByUniverseURL() {
	return "http://api.shop.example/" + SEARCH_NAV_AREA_API + API_KEY + UNIVERSE_ID_PARAM;
    }

    /**
     * Leaves two %s slots open, universe id first and area id second, matching the order of the
     * appended fragments.
     */
    public static String getSearchNavCategoryByAreaAndUniverseURL() {
	return "http://api.shop.example/" + SEARCH_NAV_CATEGORY_API + API_KEY + UNIVERSE_ID_PARAM + AREA_ID_PARAM;
    }

    /**
     * Fixed query suffix that getProductURL appends after the key; getSearchProductURL returns the
     * same URL without it.
     */
    private static final String PRODUCT_ADDIT_PARAM_URL = "&b=9&so=2&sb=13";
    public static String PRODUCT_IMG_URL = "";
    public static String PRODUCT_SITE_URL = "";

    public static String getProductURL() {
	return "http://api.shop.example/" + SEARCH_PRODUCT_API + API_KEY + PRODUCT_ADDIT_PARAM_URL;
    }

    public static String getSearchProductURL() {
	return "http://api.shop.example/" + SEARCH_PRODUCT_API + API_KEY;
    }

    /**
     * Fills the selection id, apikey, page and item count in that order; the one-argument overload
     * below uses the template without p and b.
     */
    public static String getSelectionProductURL(String idSelection, String page, String nbItems) {
	return "http://api.shop.example/" + String.format(SELECTION_PRODUCT_API, idSelection, API_KEY, page, nbItems);
    }

    public static String getSelectionProductURL(String idSelection) {
	return "http://api.shop.example/" + String.format(SELECTION_PRODUCT_WITHOUT_PAGE_API, idSelection, API_KEY);
    }

    /**
     * The keyword is URL-encoded before it is formatted in, so a space or & in user input arrives
     * as + or %26 inside the s parameter.
     */
    public static String getAutoCompleteURL(String keyWord) {
	return "http://api.shop.example/" + String.format(SEARCH_AUTOCOMPLETE_API, API_KEY, encodeURL(keyWord));
    }

    public static String getAutoCompleteBrandURL(String keyWord) {
	return "http://api.shop.example/" + String.format(SEARCH_AUTOCOMPLETE_BRAND_API, API_KEY, encodeURL(keyWord));
    }

    /**
     * Appends the token only when objectId is non-null; with null, the URL carries just the
     * apikey.
     */
    public static String getAccountPrefferenceURL(String objectId) {
	String url = "https://api.shop.example/" + String.format(ACCOUNT_PREFFERENCE, API_KEY);
	if (objectId != null) {
	    url += "&token=" + objectId;
	}
	return url;
    }

    /**
     * Starts from the required country and zip code, then appends city, address and localityId in
     * that fixed order, each only when it is non-null and non-empty. Values are inserted as given,
     * without URL-encoding.
     */
    public static String getDqeURL(String country, String zipCode,
	    String city, String address, String localityId) {
	String url = "https://ws.shop.example/front/DQE/" + String.format(DQE_MINIMAL_API, API_KEY, country, zipCode);

	if (city != null && !city.equals("")) {
	    url += String.format("&city=%s", city);
	}

	if (address != null && !address.equals("")) {
	    url += String.format("&address=%s", address);
	}

	if (localityId != null && !localityId.equals("")) {
	    url += String.format("&localityId=%s", localityId);
	}

	return url;
    }

    /**
     * Always appends the token. String concatenation turns a null objectId into the literal text
     * null, whereas getAccountPrefferenceURL drops the parameter in that case.
     */
    public static String getAccountSearchPrefURL(String objectId) {

	String s = "https://api.shop.example/" + String.format(AUTOCOMPLETE_PREFERENCE_API, API_KEY) + "&token=" + objectId;

	return s;
    }

    /**
     * Reads BASKET_COUNT_URL, which is declared further down. This works because the field gets
     * its value during class initialization, before any call can reach this method.
     */
    static String getBasketCountURL(final String basketToken) {
	return String.format(BASKET_COUNT_URL, basketToken);
    }

    public static final String RDC_MOBILE_WEB = "m.shop.example/"; // Mobile web domain
    public static String RDC_MOBILE_DETECT_URI = "www.shop.example/mobile-detect/?uri=";
    public static final String URL_CGV = "http://m.shop.example/Legal/legals?type=CGV&x-rdc-app=android";
    public static final String URL_CGV_MERCHANT = "http://m.shop.example/Legal/legal?type=CGU&id=000-916&x-rdc-app=android";

    public static final String LOST_PASSWORD_URL = "http://client.shop.example/client/email_password.cfm";

    private static String BASKET_COUNT_URL = "http://www.shop-com.example/basket/shoppingbox/getCountBasketController.php?cart_token=%s&json=1"; // Basket count url

    private static String CUSTOM_USER_AGENT = null; // Custom user agent prefix, built once

    public static final int SAS_SITE_ID = 40240; // SAS ad server site identifier
    public static final int SAS_FORMAT_ID = 14388; // SAS format identifier
    public static final String SAS_PAGE_ID = "YOUR_SAS_PAGE_ID"; // SAS page identifier

    public static final String ANICO_FLASH_SALES = "/NosVentesFlash/"; // Sub-path for flash sales.
    public static final String ANICO_SELECTION = "/selection/"; // Sub-path for selections.

    public static final String SYNC2AD_ID = "YOUR_SYNC2AD_ID";
    public static final String FLURY_API_ID = "YOUR_FLURRY_API_ID";

    /**
     * Xiti informations
     */
    public static final String RDC = "shopsite";
    public static final String XITI_CONTEXT = "PROD";
    public static final String XITI_DISTRIBUTION = "DS";
    public static final String XITI_PUSH_MARKER = "&rdcpush";
    public static final String XITI_GALERIEMARCHANDE = "GM";
    public static final int XITI_ORIGIN_USER = 0;
    public static final int XITI_ORIGIN_REDIRECT = 1;
    public static final int XITI_ORIGIN_PUSH = 2;

    /**
     * Launch scheme of the app.
     */
    public static final String LAUNCH_SCHEME = "m-commerce.rdc://";

    public static final int ID_OPTIN_NEWS_PARTNER_OFFER = 0;
    public static final int ID_OPTIN_NEWS_RDC_OFFER = 4;

    /**
     * This is the Merchant linked to RDC.
     */
    public static final int RDC_MERCHANT_ID = 178;

    /**
     * Different AMAZON constants
     */
    public static final int AMAZON_MAP_REQUEST_CODE = 23456;
    public static final boolean IS_AMAZON = false;

    public static final long EXPIRE_TIMER_SUPPL_AFTER_EXPRESS_ACCOUNT = 14400000;

    public static final int DOWNLOAD_ONLY = 0;
    public static final int DOWNLOAD_AND_VERIFY = 1;

    /**
     * Fonts used in application
     */

    public static final String FONT_OXYGEN_NAME = "Oxygen_Regular.ttf";

    /**
     * Constants linked to the autocomplete type views
     */

    public static final int AUTOCOMPLETE_SEARCH_HISTORY_SIZE = 10;
    public static final int AUTOCOMPLETE_KEYWORD = 0;
    public static final int AUTOCOMPLETE_BRAND = 1;

    public static String getSearchNavMerchantCGV(String apiKey, String idMerchant) {
	return "http://api.shop.example/" + String.format(SEARCH_NAV_MERCHANT_CGV, idMerchant, API_KEY);
    }

    /**
     * Posts to the REST web-service base rather than the api base used by the other authentication
     * getters.
     */
    public static String getAccountAuthentificationPostURL(String apiKey) {
	return "https://ws.shop.example/REST/" + String.format(ACCOUNT_AUTHENTIFICATION_POST_API, apiKey);
    }

    /**
     * The template order is id then apikey, so idToken is passed first even though it is the
     * second parameter.
     */
    public static String getAccountAuthentificationGetURL(String apiKey,
	    String idToken) {
	return "https://api.shop.example/" + String.format(ACCOUNT_AUTHENTIFICATION_GET_API, idToken, apiKey);
    }

    public static String getAccountNewsLettersGetURL(String apiKey,
	    String idToken) {
	return "https://api.shop.example/" + String.format(ACCOUNT_NEWSLETTERS_GET_API, apiKey, idToken);
    }

    public static String getAccountNewsLettersPatchURL(String apiKey,
	    String idToken, String idNewsletter) {
	return "https://api.shop.example/" + String.format(ACCOUNT_NEWSLETTERS_PATCH_API, idNewsletter, apiKey, idToken);
    }

    public static String getAccountCustomerGetURL(String apiKey, String objectId) {
	return "https://api.shop.example/" + String.format(ACCOUNT_CUSTOMER_GET_API, apiKey, objectId);
    }

    public static String getAccountCustomerPostURL(String apiKey) {
	return "https://api.shop.example/" + String.format(ACCOUNT_CUSTOMER_POST_API, apiKey);
    }

    public static String getAccountCustomerUpdateURL(String apiKey,
	    String idCustomer) {
	return "https://api.shop.example/" + String.format(ACCOUNT_CUSTOMER_UPDATE_API, idCustomer, apiKey);
    }

    public static String getAccountCustomerUpdateURL(String apiKey, String token_id, String idCustomer) {
	return "https://api.shop.example/" + String.format(ACCOUNT_CUSTOMER_UPDATE_API2, idCustomer, token_id, apiKey);
    }

    /**
     * Chooses one of four templates by addressType and fills apikey and token into it. An
     * addressType outside LIST_ADDRESS_ALL to LIST_ADDRESS_DEFAULT hits the default branch and
     * returns null, so callers must check the result.
     */
    public static String getAccountAddressGetURL(String apiKey, String idToken,
	    int addressType) {

	String addressUrl = null;

	switch (addressType) {
	case LIST_ADDRESS_ALL:
	    addressUrl = "https://api.shop.example/" + String.format(ACCOUNT_ADDRESS_ALL_GET_API, apiKey, idToken);
	    break;
	case LIST_ADDRESS_DELIVERIES:
	    addressUrl = "https://api.shop.example/" + String.format(ACCOUNT_ADDRESS_DELIVERIES_GET_API, apiKey, idToken);
	    break;
	case LIST_ADDRESS_BILLINGS:
	    addressUrl = "https://api.shop.example/" + String.format(ACCOUNT_ADDRESS_BILLINGS_GET_API, apiKey, idToken);
	    break;
	case LIST_ADDRESS_DEFAULT:
	    addressUrl = "https://api.shop.example/" + String.format(ACCOUNT_ADDRESS_DEFAULT_GET_API, apiKey, idToken);
	    break;
	default:
	    break;
	}
	return addressUrl;
    }

    /**
     * Overload for a single address: id_address fills the id:%s slot ahead of apikey and token.
     */
    public static String getAccountAddressGetURL(String apiKey, String token_id, String id_address) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ADDRESS_GET_API, id_address, apiKey, token_id);
    }

    public static String getAccountAddressPostURL(String apiKey,
	    String idToken) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ADDRESS_POST_API, apiKey, idToken);
    }

    public static String getAccountAddressUpdateURL(String apiKey,
	    String idToken, String idCustomer) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ADDRESS_UPDATE_API, idCustomer, apiKey, idToken);
    }

    public static String getAccountWishlistDefaultURL(String apiKey,
	    String token_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_WISHLIST_DEFAULT_API, apiKey, token_id);
    }

    public static String getAccountWishlistIdURL(String apiKey, String token_id, String list_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_WISHLIST_ID_API, list_id, apiKey, token_id);
    }

    public static String getAccountWishlistItemDefaultURL(String apiKey, String token_id, String list_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_WISHLIST_ITEM_DEFAULT_API, apiKey, token_id, list_id);
    }

    public static String getAccountWishlistItemPostURL(String apiKey, String token_id, String id_ref) {
	return "https://api.shop.example/" + String.format(ACCOUNT_WISHLIST_ITEM_POST_2_API, apiKey, token_id);
    }

    /**
     * Produces exactly the same string as getAccountWishlistItemIdURL for the same arguments; both
     * put id_ref in the id slot and list_id last.
     */
    public static String getAccountWishlistItemDeleteURL(String apiKey, String token_id, String list_id, String id_ref) {
	return "https://api.shop.example/" + String.format(ACCOUNT_WISHLIST_ITEM_ID_API, id_ref, apiKey, token_id, list_id);
    }

    public static String getAccountWishlistItemIdURL(String apiKey, String token_id, String list_id, String id_ref) {
	return "https://api.shop.example/" + String.format(ACCOUNT_WISHLIST_ITEM_ID_API, id_ref, apiKey, token_id, list_id);
    }

    public static String getAccountSponsorURL(String apiKey, String token_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_SPONSOR, apiKey, token_id);
    }

    public static String getAccountOrderGetURL(String apiKey, String token_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ORDER, apiKey, token_id);
    }

    /**
     * Overload for one order: order_id fills id:%s, the first slot.
     */
    public static String getAccountOrderGetURL(String apiKey, String token_id, String order_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ORDER_ID, order_id, apiKey, token_id);
    }

    public static String getAccountOrderProductReturnGetURL(String apiKey, String token_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ORDER_PRODUCT_RETURN, apiKey, token_id);
    }

    public static String getAccountOrderProductReturnGetURL(String apiKey, String token_id, String order_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ORDER_PRODUCT_RETURN_ID, order_id, apiKey, token_id);
    }

    public static String getAccountOrderDetailGetURL(String apiKey, String token_id, String order_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ORDER_DETAIL, order_id, apiKey, token_id);
    }

    /**
     * Here order_id takes the last slot, after apikey and token, whereas the detail template takes
     * it first.
     */
    public static String getAccountOrderShippingGetURL(String apiKey, String token_id, String order_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ORDER_SHIPPING, apiKey, token_id, order_id);
    }

    public static String getAccountSearchPreferenceDeleteURL(String apiKey, String token_id, String id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_SEARCH_PREFERENCE_DELETE, id, token_id, apiKey);
    }

    public static String getAccountOrderInvoiceURL(String apiKey, String token_id, String user_id, String order_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ORDER_INVOICE, apiKey, token_id, user_id, order_id);
    }

    public static String getAccountOrderPurchaseProofURL(String apiKey, String token_id, String user_id, String order_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ORDER_PURCHASE_PROOF, apiKey, user_id, token_id, order_id);
    }

    public static String getAccountDocumentRequestGetURL(String apiKey, String token_id, String user_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ORDER_DOCUMENT_REQUEST, apiKey, token_id, user_id);
    }

    public static String getAccountUploadLotRequestGetURL(String apiKey, String token_id, String user_id, String order_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ORDER_UPLOAD_LOT_REQUEST, apiKey, token_id, user_id, order_id);
    }

    public static String getAccountUploadLotRequestPostURL(String apiKey, String token_id, String user_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_ORDER_UPLOAD_LOT_POST_REQUEST, apiKey, token_id, user_id);
    }

    /**
     * Parses NB_ITEM_PAGE_HOME_V2_DEFAULT, giving 14; getNbItemPageHome returns the same value as
     * text.
     */
    public static int getNbItemPageHomeAsInt(Context ctx) {
	return Integer.parseInt(NB_ITEM_PAGE_HOME_V2_DEFAULT);
    }

    public static String getNbItemPageHome(Context ctx) {
	return NB_ITEM_PAGE_HOME_V2_DEFAULT;
    }

    public static String getAccountCustomerGetURL(String apiKey, String token_id, String user_id) {
	return "https://api.shop.example/" + String.format(ACCOUNT_CUSTOMER_GET_API_2, user_id, apiKey, token_id);
    }

    public static String getOfferAttribueURL(String apiKey, String offer_ref) {
	return "http://api.shop.example/" + String.format(OFFER_ATTRIBUTE_API, offer_ref, apiKey);
    }

    public static String getOfferURL(String apiKey, String offer_ref) {
	return "http://api.shop.example/" + String.format(OFFER_API, offer_ref, apiKey);
    }

    public static String getOfferCharacteristicURL(String apiKey, String offer_ref) {
	return "http://api.shop.example/" + String.format(OFFER_CHARACTERISTIC_API, offer_ref, apiKey);
    }

    public static String getOfferCharacteristicExtendedURL(String apiKey, String offer_ref) {
	return "http://api.shop.example/" + String.format(OFFER_CHARACTERISTIC_EXTENDED_API, offer_ref, apiKey);
    }

    public static String getOfferCrossSellURL(String apiKey, String offer_ref) {
	return "http://api.shop.example/" + String.format(OFFER_CROSS_SELL_API, offer_ref, apiKey);
    }

    public static String getOfferServicesURL(String apiKey, String offer_id) {
	return "https://ws.shop.example/REST/" + String.format(OFFER_SERVICE_API, offer_id, apiKey);
    }

    public static String getOfferReviewURL(String apiKey, String offer_ref) {
	return "http://api.shop.example/" + String.format(OFFER_REVIEW_API, offer_ref, apiKey);
    }

    public static String getOfferShipmentURL(String apiKey, String offer_ref) {
	return "http://api.shop.example/" + String.format(OFFER_SHIPMENT_API, offer_ref, apiKey);
    }

    public static String getOfferPacksURL(String apiKey, String offer_ref) {
	return "http://api.shop.example/" + String.format(OFFER_PACKS_API, offer_ref, apiKey);
    }

    /**
     * Renders each boolean as 1 or 0, with noco inverted so that withContractOr true gives noco=0.
     * For example, finalize true, withContractOr true and applyChanges false yield
     * finalize=1&noco=0&apply_changes=0.
     */
    public static String getCartGETURL(String apiKey, String channel_id,
	    String token, String cart_id, boolean finalize,
	    boolean withContractOr, boolean applyChanges) {
	return "https://ws.shop.example/REST/" + String.format(CART_API, cart_id, apiKey,
		channel_id, token, (finalize ? "1" : "0"),
		(withContractOr ? "0" : "1"), (applyChanges ? "1" : "0"));
    }

    public static String getCartAddressPOSTURL(String cart_token, String apiKey, String token_id) {
	return "https://ws.shop.example/REST/" + String.format(CART_ADDRESS_API, cart_token, apiKey, token_id);
    }

    public static String getCartCarrierGETURL(String apiKey, String channel_id, String token_id, String cart_id, String address_id) {
	return "https://ws.shop.example/REST/" + String.format(CART_CARRIER_API, API_KEY, channel_id, token_id, cart_id, address_id);
    }

    public static String getCartCarrierShipMethodPOSTURL(String apiKey, String cart_token, String token_id, String store_id) {
	return "https://ws.shop.example/REST/" + String.format(CART_CARRIER_SHIP_METHOD_API, apiKey, cart_token, token_id, store_id);
    }

    public static String getCartCarrierShipmentGETURL(String apiKey, String cart_token) {
	return "https://ws.shop.example/REST/" + String.format(CART_CARRIER_SHIPMENT_API, cart_token, apiKey);
    }

    public static String getCartAdditionnalDataPOSTURL(String cart_token, String apiKey) {
	return "https://ws.shop.example/REST/" + String.format(CART_ADDITIONNAL_DATA_API, cart_token, apiKey);
    }

    /**
     * Picks the template by whether coordinates are present. If either lat or lng is empty,
     * RELAY_API is used and neither is sent; otherwise both go in before geoloc. Only address and
     * city are URL-encoded, and geoloc is written as its decimal text.
     */
    public static String getRelayGETURL(String address, String token, String city, String zip, String country, String shipping_type_id, String store_id, String lat, String lng, int geoloc)
	    throws UnsupportedEncodingException {
	if (lat.isEmpty() || lng.isEmpty()) {
	    return "https://ws.shop.example/REST/" + String.format(RELAY_API, API_KEY, URLEncoder.encode(address, "UTF-8"), token, URLEncoder.encode(city, "UTF-8"), zip, country, shipping_type_id, store_id, geoloc);
	} else {
	    return "https://ws.shop.example/REST/" + String.format(RELAY_API_WITH_LAT_LNG, API_KEY, URLEncoder.encode(address, "UTF-8"), token, URLEncoder.encode(city, "UTF-8"), zip, country, shipping_type_id, store_id, lat, lng, geoloc);

	}
    }

    public static String getCartDiscountGETURL(String cart_id, String apiKey) {
	return "https://ws.shop.example/REST/" + String.format(CART_DISCOUNT_API, cart_id, apiKey);
    }

    /**
     * Builds a full URL on the cart host instead of a REST template; code and cart_token are
     * inserted as given.
     */
    public static String getCouponAddURL(String code, String cart_token) {
	return String.format("http://cart.shop.example/Coupon/addCoupon?code=%s&cart_id=%s", code, cart_token);
    }

    public static String getCouponRemoveURL(String cart_token) {
	return String.format("http://cart.shop.example/Coupon/removeCoupon?cart_id=%s", cart_token);
    }

    public static String getCouponGETURL(String apiKey, String coupon_name) {
	return "https://ws.shop.example/REST/" + String.format(COUPON_API, apiKey, coupon_name);
    }

    /**
     * User agent helpers
     */
    private static String getDeviceName() {
	// Avoids repeating the maker when the model already starts with it; the prefix check is
	// case-sensitive. For example, maker X with model X 10 gives the capitalized model alone,
	// while maker X with model Z 10 gives capitalized X, a space, then Z 10.
	String manufacturer = Build.MANUFACTURER;
	String model = Build.MODEL;
	if (model.startsWith(manufacturer)) {
	    return Utils.capitalizeFirstLetter(model);
	} else {
	    return Utils.capitalizeFirstLetter(manufacturer) + " " + model;
	}
    }

    /**
     * Returns WIFI when the active network's type name is WIFI; otherwise it maps the telephony
     * network type to GPRS, 2G, 3G, 4G or UNKNOWN. Mobile types outside those checks leave the
     * result null.
     */
    private static String getNetworkState() {
	String result = null;

	try {
	    Context appContext = RDCApplication.getInstance().getBaseContext();
	    ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when there is no active network. The resulting
	    // NullPointerException lands in the catch below, and the method reports UNKNOWN.
	    String networkType = activeNetwork.getTypeName();

	    if (networkType.equals("WIFI")) {
		result = "WIFI";
	    } else {
		TelephonyManager tManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		int ni = tManager.getNetworkType();

		if (ni == TelephonyManager.NETWORK_TYPE_GPRS) {
		    result = "GPRS";
		} else if (ni == TelephonyManager.NETWORK_TYPE_EDGE) {
		    result = "2G";
		} else if (ni == TelephonyManager.NETWORK_TYPE_HSPA || ni == TelephonyManager.NETWORK_TYPE_UMTS || ni == TelephonyManager.NETWORK_TYPE_HSDPA || ni == TelephonyManager.NETWORK_TYPE_HSPAP) {
		    result = "3G";
		} else if (ni == TelephonyManager.NETWORK_TYPE_LTE) {
		    result = "4G";
		} else if (ni == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
		    result = "UNKNOWN";
		}
	    }
	} catch (Exception e) {
	    result = "UNKNOWN";
	}
	return result;
    }

    /**
     * Builds the fixed prefix once and caches it in CUSTOM_USER_AGENT, then appends the current
     * network state on every call, so the suffix can change between calls while the prefix cannot.
     * The result reads RDC/code/name/device/ANDROID/release/ followed by WIFI, 3G, UNKNOWN and the
     * like.
     */
    public static String getCustomUserAgent() {
	if (CUSTOM_USER_AGENT == null) {
	    StringBuilder stringBuilder = new StringBuilder();
	    stringBuilder.append("RDC/");
	    stringBuilder.append(RDCApplication.APP_VERSION_CODE);
	    stringBuilder.append("/");
	    stringBuilder.append(RDCApplication.APP_VERSION_NAME);
	    stringBuilder.append("/");
	    stringBuilder.append(getDeviceName());
	    stringBuilder.append("/ANDROID");
	    stringBuilder.append("/");
	    stringBuilder.append(Build.VERSION.RELEASE);
	    stringBuilder.append("/");
	    CUSTOM_USER_AGENT = stringBuilder.toString();
	}
	String networkState = getNetworkState();
	// getNetworkState returns null for unlisted mobile types, and that case is also written as
	// UNKNOWN.
	return CUSTOM_USER_AGENT + (networkState != null ? networkState : "UNKNOWN");
    }

    /**
     * Stays 0 until setScreenDensity is called, so readers that scale by it must expect that
     * starting value.
     */
    public static float SCREEN_DENSITY = 0;

    public static void setScreenDensity(float density) {
	SCREEN_DENSITY = density;
    }

    public static boolean isValidating = false;

    /**
     * Fills a resource name into id:%s. For example, Cart-Detail gives
     * Resource/id:Cart-Detail?apikey= followed by the key; the names in
     * RESOURCE_DESCRIPTION_API_LIST fit this slot.
     */
    public static String getResourceApiURL(String apiKey, String resource) {
	String url;
	url = "http://api.shop.example/" + String.format(RESOURCE_DESCRIPTION_API, resource, apiKey);
	return url;
    }

    /**
     * Cached catalog selection data that starts null; readers must handle null until it is
     * assigned.
     */
    public static NavCatalogSelections NAV_CATALOG_SELECTION = null;

    public static String getNavCatalogSelectionURL(String apiKey) {
	return "http://api.shop.example/" + String.format((NAV_CATALOG_SELECTION_API), apiKey);
    }

    /**
     * URL for fetching the current deal offers
     */

    private static String SCALE_PARAMETER_DEAL_CURRENT_OFFERS = null;

    /**
     * Puts Android in the target segment and passes scaleImage as text, giving
     * offers/Android?scale= followed by that value; getScaleFromDeviceDisplay supplies one such
     * value.
     */
    public static String getCurrentDealOffers(String scaleImage) {
	return "http://deals.shop.example/" + String.format(DEAL_CURRENT_OFFERS2, TARGET_DEAL_CURRENT_OFFERS, scaleImage);
    }

    /**
     * Reads the scale_anicos_api string resource on the first call and caches it; later calls
     * return the cached text whatever context they pass.
     */
    public static String getScaleFromDeviceDisplay(Context ctx) {
	if (SCALE_PARAMETER_DEAL_CURRENT_OFFERS == null) {
	    SCALE_PARAMETER_DEAL_CURRENT_OFFERS = ctx.getResources().getString(R.string.scale_anicos_api);
	}
	return SCALE_PARAMETER_DEAL_CURRENT_OFFERS;

    }

    public static String getOfferAccessoryURL(String apiKey, String offer_ref) {
	return "http://api.shop.example/" + String.format(OFFER_ACCESSORY_API, offer_ref, apiKey);
    }

    /**
     * The slots are apikey, channel, token and cart id, in that order.
     */
    public static String getCartHeaderURL(String apiKey, String channel_id, String token_id, String cart_id) {
	return "https://ws.shop.example/REST/" + String.format(CART_HEADER_API, apiKey, channel_id, token_id, cart_id);
    }

    public static String getCartHeaderIdURL(String id, String apiKey) {
	return "https://ws.shop.example/REST/" + String.format(CART_HEADER_ID_API, id, apiKey);
    }

    public static String getCartAdditionalDataIdURL(String id, String apiKey) {
	return "https://ws.shop.example/REST/" + String.format(ADDITIONAL_DATA, id, apiKey);
    }

    public static String getCartHeaderPatchURL(String id, String apiKey, String token, String channelId) {
	return "https://ws.shop.example/REST/" + String.format(CART_HEADER_PATCH_API, id, apiKey, token, channelId);
    }

    public static String getCartDetailURL(String apiKey, String channel_id, String token, String cart_id) {
	return "https://ws.shop.example/REST/" + String.format(CART_DETAIL_API, apiKey, channel_id, token, cart_id);
    }

    public static String getCartDetailURL(String apiKey, String channel_id, String token, String cart_id, String detail_id) {
	return "https://ws.shop.example/REST/" + String.format(CART_DETAIL_ID_API, detail_id, apiKey, channel_id, token, cart_id);
    }

    /**
     * Builds the id_list[] form and renders reset as 1 or 0. For example, id_list 5 with reset
     * true gives id_list[]=5, then apikey and cart_id, then reset=1.
     */
    public static String getCartDetailURL(String apiKey, String channel_id, String token, String cart_id, String id_list, boolean reset) {
	return "https://ws.shop.example/REST/" + String.format(CART_DETAIL_ID_LIST_API, id_list, apiKey, cart_id, (reset ? "1" : "0"));
    }

    public static String getCartPostURL(String apiKey) {
	return "https://ws.shop.example/REST/" + String.format(CART_API_POST, apiKey);
    }

    /**
     * Delegates to getAccountOrderInvoiceURL and takes user_id from the shared Account's
     * authentification, so the result depends on what that account holds at call time.
     */
    public static String getOrderInvoiceUrl(String apiKey, String userToken, String order_id) {
	return getAccountOrderInvoiceURL(apiKey, userToken, getAccountInstance().getAuthentification().getUser_id(), order_id);
    }

    /**
     * Joins the deals base with the Android bootstrap path, with no key or format slots involved.
     */
    public static String getBootstrapURL() {
	return "http://deals.shop.example/" + BOOTSTRAP_API;
    }

    public static boolean RESOURCE_TEST_MOCK_ENABLE = false;
}
