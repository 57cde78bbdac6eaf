/*
 * Builds the absolute mobile-site URLs that web views load, by joining the production web-view
 * base, a slash and one of the relative path or query fragments declared here. The legal-page
 * getters all follow that same pattern, each with its own fragment. Header maps and query
 * templates carry the device's secure ID and the app version code taken from RDCApplication, with
 * an extra flag for payment requests. Two parsers read a raw cookie string and pull out either a
 * Base64-encoded JSON user or the cart token.
 */
package com.fenvotix;

import android.util.Base64;

import com.google.gson.Gson;
import com.fenvotix.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ajout autant d'autre variable utile dans cette classe
 *
 */
public class ConstantsWeb {

	public static final String annulationCommandeURL = "";

	public static final String android_go_back_w = "rdc_app_android_back";
	public static final String url_android_go_back_w = "http://" + android_go_back_w;
	public static final String front_rdc = "http://www.shop.example";
	public static final String front_rdc_s = "http://www.shop.example/";
	private static final String prod_webview = "https://m.shop.example";
	private static final String dev_webview = "http://dev.shop.example";
	private static final String preprod_webview = "http://m.preprod.shop.example";

	//field names of the login form
	public static final String CONNEXION_WEBVIEW_POST_LOGIN = "login_email";
	public static final String CONNEXION_WEBVIEW_POST_PASSWORD = "login_password";

	//endpoint partial 
	public static final String perso_acceuil_menuURL = "ma-personnalisation";
	/**
	 * Also used as the login path by getURLConnexionForMenuWebview.
	 */
	public static final String connexionURL = "identification";
	public static final String leMag_menuURL = "http://lemag.shop.example";
	public static final String commande_menuURL = "mes-commandes";
	public static final String listeEnvie_menuURL = "liste-envies";
	public static final String abo_newslettersURL = "abonnement-newsletters";
	public static final String recherche_fav_menuURL = "mes-recherches"; 
	public static final String CGV_menuURL = "aide-et-cgv/CGV"; // par exemple 
	public static final String CONFIDENTIAL_menuURL = "aide-et-cgv/CONFIDENTIAL"; // par ex
	public static final String AIDE_menuURL = "aide-et-cgv"; 
	public static final String confirmationCommandenURL  = "confirmation"; 
	public static final String guides_achatURL= "http://www.shop.example/guides-dachat/"; 
	public static final String url_available_payments = "Legal/legal?type=CGV&id=CGV-4&x-rdc-app=android";

	//Static link
	public static final String url_your_ideas_app = "https://ideas.shop.example/";
	public static final String url_qr_code = "http://qr.shop.example/";
	
	//category of web view link matching to web site link
	public static final String connexionRegex = "/identification?back=" ;
	public static final String category_w = "categories";
	/**
	 * Only reachable through getProductPreviewURL, which appends the offer ID after it.
	 */
	private static final String product_sheet_w = "fiche-produit";
	public static final String basket_w = "panier";
	public static final String advanced_search_w = "recherche-avancee";
	public static final String simple_search_w = "resultat-recherche";
	public static final String share_w= "partager";
	public static final String load_search_w= "consulter-ma-recherche";
	public static final String univers_w= "univers";
	public static final String marques_w= "marques";
	public static final String area_w= "area";
	public static final String mailto_w= "mailto";
	public static final String recapitulatif_w= "recapitulatif-commande";
	public static final String deconnect_w= "deconnexion";

	//identification
	public static final String identification = "mon-compte";


    // CGV

	public static final String url_gold = "notice-garantie-tranquillite?x-rdc-app=android";
	/**
	 * Relative fragments with no leading slash; the getters further down add the base and the
	 * slash.
	 */
	public static final String url_help = "Legal/legals?type=HELP&x-rdc-app=android";
    public static final String url_confidentiality = "Legal/legals?type=CONFIDENTIAL&x-rdc-app=android";
    public static final String url_cgv_merchant_gallery = "Legal/legal?type=CGU&id=000-916&x-rdc-app=android";
    public static final String url_cgv_rdc_services = "Legal/legal?type=CGV&id=CGV-9&x-rdc-app=android";
    public static final String url_cgv_rdc = "Legal/legals?type=CGV&x-rdc-app=android";
    public static final String url_cgv_gold = "Legal/legal?type=CGV-206&id=B1D223E2ECB8D67FB84E6882751C5BB6-806&x-rdc-app=android";
    public static final String url_cgv_steal_break = "Legal/legal?type=CGV-206&id=526646F6AD4677AAEFFC9E43BA706558-901&x-rdc-app=android";
    public static final String url_cgv_break = "Legal/legal?type=CGV-206&id=90BCC4CA5708F7719FD4D7AC4E2DCD32-902&x-rdc-app=android";
    public static final String url_cgv_new_change = "Legal/legal?type=CGV-206&id=85AC9D4773A19D46F7ACBCC6CA830606-903&x-rdc-app=android";
    public static final String url_cgv_no_failed_pixel = "Legal/legal?type=CGV-206&id=EC093F7AD13E3A4787FC1F67CB207383-904&x-rdc-app=android";
    public static final String url_cgv_warranty_extension = "Legal/legal?type=CGV-206&id=5CDEB7C15446577D2144A77E82DCB19F-972&x-rdc-app=android";


	/**
	 * The same query pair that getURLForMenuWebview appends and that most legal fragments already
	 * end with.
	 */
	public static final String rdcAppParam="x-rdc-app=android";
	public static final String uri_app_rdc = "m-commerce.rdc://";
	
	
	/**
	 * Mutable shared state, null until assigned; no method in this class reads or writes it.
	 */
	public static String nameUser = null;
	
	public static String getProductPreviewURL(String offerId){

		return prod_webview + "/" + String.format(ConstantsWeb.product_sheet_w + "/%s", Constants.encodeURL(offerId));
	}

	/**
	 * Only prefixes base and slash, so a fragment that starts with '/' ends up with a double
	 * slash. Gives the same result as getSimpleUrlForWebView.
	 */
	public static String getOpenURL(String open_url) {
		return prod_webview + "/" + open_url;
	}

	/**
	 * Query templates; each has one %s, filled by getTagCommanderParam and
	 * getTagVersionTechAndroid.
	 */
	private static final String tag_commander_param_w = "m_ATIdclient=%s";
	private static final String tag_version_tech_android = "versionTech=%s";

	/**
	 * With a secure ID of "abc" this returns "m_ATIdclient=abc". There is no leading '&' or '?',
	 * so the caller places the separator.
	 */
	public static String getTagCommanderParam() {
		return String.format(tag_commander_param_w, RDCApplication.getInstance().getAndroidSecureID());
	}
	
	/**
	 * The same ID as getTagCommanderParam, but sent as a request header instead of a query pair;
	 * the map has exactly one entry.
	 */
	public static WeakHashMap<String, String> getAdditionalHttpHeadersForATIdClient(){
		final WeakHashMap<String, String> additionalHttpHeaders = new WeakHashMap<String, String>();
		additionalHttpHeaders.put("m_ATIdclient", RDCApplication.getInstance().getAndroidSecureID());
		return additionalHttpHeaders;
	}

	/**
	 * Always holds the ID and version headers. Passing forPayment=true adds "x-no-decrypt: 1",
	 * giving three entries instead of two.
	 */
	public static WeakHashMap<String, String> getAdditionalHttpHeaders(boolean forPayment) {
		final WeakHashMap<String, String> additionalHttpHeaders = new WeakHashMap<String, String>();
		additionalHttpHeaders.put("m_ATIdclient", RDCApplication.getInstance().getAndroidSecureID());
		additionalHttpHeaders.put("versionTech", RDCApplication.APP_VERSION_CODE);
		if (forPayment) {
			additionalHttpHeaders.put("x-no-decrypt", "1");
		}
		return additionalHttpHeaders;
	}
	
	public static String getSimpleUrlForWebView(String urlPartial)
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview).append("/").append(urlPartial);
		return stringBuilder.toString();
	}

	public static String getTagVersionTechAndroid() {
		return String.format(tag_version_tech_android, RDCApplication.APP_VERSION_CODE);
	}
	
	public static String getURLForWebView(String idClient,String endPoint, String iDClientForActivityTag)
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/");
		stringBuilder.append(String.format(endPoint, idClient,iDClientForActivityTag));
		return stringBuilder.toString();
	}

	public static String getURLForMenuWebview(String endPoint)
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+endPoint);stringBuilder.append("?x-rdc-app=android");
		return stringBuilder.toString();
	}
	public static String getURLConnexionForMenuWebview(String endPoint) throws UnsupportedEncodingException
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+connexionURL+"?back=");
		stringBuilder.append(URLEncoder.encode(endPoint, "UTF8"));
		return stringBuilder.toString();
	}

	/**
	 * Takes the text after the first "rdc_user=" up to the next ';', Base64-decodes it and parses
	 * the resulting JSON into a User with Gson. Returns null when the cookie is absent. A null
	 * cookie string fails in matcher(), bad Base64 makes decode throw, and malformed JSON makes
	 * Gson throw.
	 */
	public static User extractRDC_user(String cookies)
	{
		Pattern p = Pattern.compile("rdc_user=([^;]+).*");
		Matcher m = p.matcher(cookies);
		if (m != null) {
			if (m.find()) {
				String user = m.group(1);
				// The decoded bytes become a String using the platform default charset.
				String value = new String(Base64.decode(user, Base64.DEFAULT ));
				Gson gi = new Gson();
				return gi.fromJson(value, User.class);
			}
		}
		return null;
	}

	/**
	 * Returns "" rather than null when no rdc_cart cookie is found. For "a=1; rdc_cart=XYZ; b=2"
	 * it returns "XYZ".
	 */
	public static String extractBasketToken(String cookies)
	{
		Pattern p = Pattern.compile("rdc_cart=([^;]+).*");
		Matcher m = p.matcher(cookies);
		String codeCart="";
		if (m.find()) {
			 codeCart = m.group(1);
		}
		return codeCart;
	}
	
	/**
	 * Starts with '&', so it can only be appended to a URL that already has a query.
	 */
	public static final String URI_GET_PARAM = "&uri=";
	public static final String API_RESPONSE_OUTPUT = "#get";
	public static final String REASON_PHRASE_EMAIL_ALREADY_EXISTS= "Email already exists";
	public static final String REASON_PHRASE_EMAIL="Invalid type for parameter email, mandatory email expected";
	public static final String REASON_PHRASE_PASSWORD="Invalid type for parameter password, mandatory string expected";
	
	/**
	 * Same name as the m_ATIdclient header, in query form with a leading '&'.
	 */
	public static final String prefix_error_url="&m_ATIdclient=";

	
	public static String getRdcCgvUrl(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_cgv_rdc);
		return stringBuilder.toString();
	}
	
	public static String getCgvRdcServicesUrl(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_cgv_rdc_services);
		return stringBuilder.toString();
	}
	
	public static String getCvgMerchantGalleryUrl(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_cgv_merchant_gallery);
		return stringBuilder.toString();
	}
	
	public static String getHelpUrl(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_help);
		return stringBuilder.toString();
	}
	
	public static String getConfidentialityUrl(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_confidentiality);
		return stringBuilder.toString();
	}
	
	/**
	 * Unlike the others, this fragment points to the notice-garantie-tranquillite page rather than
	 * a Legal/ path.
	 */
	public static String getGoldUrl(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_gold);
		return stringBuilder.toString();
	}
	
	public static String getCgvGoldUrl(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_cgv_gold);
		return stringBuilder.toString();
	}
	
	public static String getAvailablePaymentsUrl(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_available_payments);
		return stringBuilder.toString();
	}
	
	public static String getCgvStealBreakUrl(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_cgv_steal_break);
		return stringBuilder.toString();
	}

	public static String getCgvBreakUrl(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_cgv_break);
		return stringBuilder.toString();
	}

	public static String getCgvNewChangeUrl(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_cgv_new_change);
		return stringBuilder.toString();
	}

	/**
	 * Returns a full URL like the other getters, even though the name lacks the Url suffix; the
	 * same holds for getCgvWarrantyExtension.
	 */
	public static String getCgvNoFailedPixel(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_cgv_no_failed_pixel);
		return stringBuilder.toString();
	}

	public static String getCgvWarrantyExtension(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(prod_webview);stringBuilder.append("/"+url_cgv_warranty_extension);
		return stringBuilder.toString();
	}
}
