/*
 * Fetches a product list through APIHelper.getApiResultFromCacheOrNetwork. While parsing, it also
 * stores the response's site and image base URLs in static fields of Constants. The URL starts
 * from Constants.getProductURL(), and setParamURL appends query fragments to it before execute(),
 * for example the strings returned by the static universe, area and category helpers.
 * parseResponse reads the body into one string, needs the keys site_url, img_url and products, and
 * maps each products element to a Product with Gson. execute() turns the helper's answer into an
 * ACLApiResult, or null when the answer is not recognised.
 */
package com.fenvotix.api;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.Product;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Permet l'appel à l'API des produits.
 * 
 *
 */
public class ProductAPICall extends ACLApiCallAbstract<ACLApiResult<List<Product>>> {

	/**
	 * le code d'API de cette classe.
	 */
	public static final int API_PRODUCT_CODE = 1;

	/** initialisé l'url pour plus de flexibilité */
	private String url;

	public static final String URL_PARAM = "url_param";

	public ProductAPICall(Context context, int apiID) {
		super(context, apiID);
		// This is the base URL; setParamURL appends to it, so fragments accumulate on one
		// instance.
		url = Constants.getProductURL();
	}

	@Override
	public ACLApiResult<List<Product>> parseResponse(InputStream response) throws ACLException {

		JsonObject object;
		JsonArray array;
		String json1 = "";
		// The body is read line by line. If reading fails, the error is logged and passed on.
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String l = "";
			@SuppressWarnings("static-access")
			String NL = System.getProperty("line.separator");
			// Each line gets a platform line separator appended, which only adds whitespace
			// between JSON tokens.
			while ((l = in.readLine()) != null) {
				sb.append(l + NL);
			}
			json1 = sb.toString();
		} catch (Exception e) {
			ALog.e(ProductAPICall.class, "parseResponse", e);
			throw new ACLException(e);
		}

		JsonParser parser = new JsonParser();
		JsonElement mJson = parser.parse(json1);
		// The root must be a JSON object; getAsJsonObject throws an IllegalStateException if the
		// root is an array.
		object = mJson.getAsJsonObject();

		List<Product> products = new ArrayList<Product>();

		// These static Constants fields are overwritten on every parse and are shared by all code
		// that reads them. If site_url or img_url is absent, get returns null and getAsString
		// throws a NullPointerException.
		Constants.PRODUCT_SITE_URL = object.get("site_url").getAsString();
		Constants.PRODUCT_IMG_URL = object.get("img_url").getAsString();

		array = object.get("products").getAsJsonArray();
		// Every element is added with no id check, unlike NavAPICall, so an array of n elements
		// gives n products.
		for (JsonElement jsonElement : array) {
			Gson gson = APIHelper.getGson();
			Product product = gson.fromJson(jsonElement, Product.class);
			products.add(product);
		}

		ACLApiResult<List<Product>> apiResult = new ACLApiResult<List<Product>>(apiID, products);
		return apiResult;
	}

	@Override
	public ACLApiResult<List<Product>> execute() throws ACLException, TimeoutException {
		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		@SuppressWarnings("unused")
		HttpClient client = new DefaultHttpClient(httpParameters);

		ACLApiResult<List<Product>> apiResult;

		// Voir NavAPICall.execute() et APIHelper.getApiResultFromCacheOrNetwork
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		// The helper may return an ACLApiResult, a bare List or null.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, this
				.getClass(), null/* list URL distinct params */);

		if (objectResult == null) {
			apiResult = null;
		} else {
			if (objectResult instanceof ACLApiResult<?>) {
				// Only the container is checked; the elements of the List are assumed to be
				// Products and are not inspected.
				if (((ACLApiResult<?>) objectResult).getResult() != null
						&& ((ACLApiResult<?>) objectResult).getResult() instanceof List<?>) {
					apiResult = (ACLApiResult<List<Product>>) objectResult;
				} else {
					apiResult = null;
				}

			} else if (objectResult instanceof List<?>) {
				apiResult = new ACLApiResult<List<Product>>(apiID, (List<Product>) objectResult);
			} else {
				apiResult = null;
			}
		}

		return apiResult;
	}

	/**
	 * Retourne le paramètre d'URL de filtre par univers
	 */
	public static String setParamUniverseURL(long universe_id) {
		// For example setParamUniverseURL(42) returns "&att[universe_id]=42"; the leading & lets
		// the result go straight to setParamURL.
		return String.format("&att[universe_id]=%s", universe_id);
	}

	/** Retourne le paramètre d'URL de filtre par rayon */
	public static String setParamAreaURL(long area_id) {
		return String.format("&att[area_id]=%s", area_id);
	}

	/**
	 * Retourne le paramètre d'URL de filtre par famille
	 */
	public static String setParamCategoryURL(long category_id) {
		return String.format("&att[category_id]=%s", category_id);
	}

	/**
	 * Appends str verbatim, with no encoding or separator added; calling it twice with the same
	 * filter adds that filter twice.
	 */
	public void setParamURL(String str) {
	
		url = url + str;
	}

}
