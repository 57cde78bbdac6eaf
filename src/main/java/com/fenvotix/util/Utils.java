/*
 * Collects static helpers used across the app: text checks and case changes, stream copying and
 * Java serialization, file access in the app's internal and external storage, a salted MD5
 * password digest, formatting an Address into printable lines, converting dates between the web
 * service's compact form and a spelled-out form, and opening a link in a WebView after following
 * its redirects. The class keeps no state beyond the three salt constants and the line separator.
 * formatTextAddress builds on toUpperFirstLetter and notStringNull, getMessageDigest on md5, and
 * the date converters on convertCalToString and convertCalToStringWs. Several methods report
 * failure by returning a default value (null, an empty string, "?" or the current time) instead of
 * throwing.
 */
package com.fenvotix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orange.android.brand.Brand;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.account.Address;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Utils {

	/**
	 * The three salts feed getMessageDigest only; changing any of them changes every digest it
	 * produces.
	 */
	private static final String salt = "SALT_PLACEHOLDER";
	private static final String salt_1 = "SALT_1_PLACEHOLDER";
	private static final String salt_2 = "SALT_2_PLACEHOLDER";
	/**
	 * Platform line separator that ends each line built by formatTextAddress.
	 */
	private static String eol = System.getProperty("line.separator");

	/**
	 * Closes the stream if there is one and drops any IOException from close.
	 */
	public static void closeStreamQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * True for null, for an empty string and for a string of only whitespace, since the value is
	 * trimmed before the comparison.
	 */
	public static boolean isMissing(String s) {
		return (s == null || s.trim().equals("") ? true : false);
	}

	/**
	 * Method to Copy an InputStream to an OutputStream
	 * */
	static void CopyStream(InputStream is, OutputStream os) {
		// Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently,
		// so the output may hold only part of the input. Neither stream is closed here; the caller
		// owns both.
		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Splits on single spaces, so two spaces in a row give an empty piece, which is skipped. Each
	 * word gets an upper-case first letter and a lower-cased rest, and every word is followed by
	 * one space. For example, "jEAN  paul" gives "Jean Paul " with a trailing space.
	 */
	public static String capitalizeFirstLetter(String name) {
		String res = "";
		String[] result = name.split(" ");
		for (int i = 0; i < result.length; i++) {
			String myword = null;
			String mywordlc = result[i];
			if (mywordlc.length() == 0)
				continue;
			myword = mywordlc.substring(1).toLowerCase(Locale.getDefault());
			result[i] = Character.toUpperCase(mywordlc.charAt(0)) + myword;
			res = res + result[i] + " ";
		}
		return res;
	}

	/**
	 * Uses standard Java serialization, so obj and everything it references must be Serializable,
	 * or writeObject throws NotSerializableException.
	 */
	static byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(b);
		o.writeObject(obj);
		return b.toByteArray();
	}

	/**
	 * Reverse of serialize: reads one object back from the bytes; the caller casts it to the
	 * expected type.
	 */
	static Object deserialize(byte[] bytes) throws IOException,
	ClassNotFoundException {
		ByteArrayInputStream b = new ByteArrayInputStream(bytes);
		ObjectInputStream o = new ObjectInputStream(b);
		return o.readObject();
	}

	/**
	 * Only builds a path under the app's external files directory; the file itself is not created
	 * here.
	 */
	public static File getExternalFile(Context context, String filename) {
		File extDir = context.getExternalFilesDir(null);
		File cacheFile = new File(extDir, filename);
		return cacheFile;
	}

	/**
	 * Obtenir le fichier du repertoire interne
	 */
	static File getInternalFile(Context context, String filename) {
		// getDir creates the private "resource_api_dir" directory if it does not exist; the file
		// inside it is only a path until something writes it.
		File intDir = context.getDir("resource_api_dir",
				Context.MODE_PRIVATE);
		File cacheFile = new File(intDir, filename);
		return cacheFile;
	}

	// Function pour ecrire sur un fichier
	public static void writeOnFile(final byte[] bytes, final File file) {
		// Opening a FileOutputStream replaces any existing content of the file; bytes are then
		// written one at a time. An IOException is logged, and the stream is closed in every case.
		Thread t = new Thread() {
			@Override
			public void run() {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					int lengthArray = bytes.length;

					for (int i = 0; i < lengthArray; i++) {
						out.write(bytes[i]);
					}

				} catch (IOException e) {
					ALog.e(Utils.class, "writeOnFile", e);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e2) {
						}
					}
					interrupt();
				}
			}
		};

		// run() is called directly rather than start(), so the write finishes on the caller's
		// thread before this method returns.
		t.run();
	}

	// Function pour lire un fichier
	public static byte[] readOnFile(File file) {
		// Returns the whole file content, or null when opening or reading throws an IOException.
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		try {

			in = new BufferedInputStream(new FileInputStream(file));
			baos = new ByteArrayOutputStream();
			// Reads one byte per call while the buffered stream reports bytes available.
			while (in.available() > 0) {
				baos.write(in.read());
			}

		} catch (IOException e) {
			ALog.e(Utils.class, "writeOnFile", e);
			// Clearing baos is what makes the method return null after a failure instead of a
			// partial array.
			baos = null;
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e2) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
				}
			}
		}
		byte[] data = null;
		if (baos != null) {
			data = baos.toByteArray();
		}
		return data;
	}

	/**
	 * A null target is rejected up front; any other value must match the platform's email address
	 * pattern as a whole.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/**
	 * Entries whose value is null are left out. The list follows the map's own iteration order.
	 */
	public static List<NameValuePair> hashmapToListNameValuePair(
			Map<String, String> hash) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (String key : hash.keySet()) {
			if (hash.get(key) != null) {
				list.add(new BasicNameValuePair(key, hash.get(key)));
			}
		}
		return list;
	}

	/**
	 * Returns the same list object, typed by the T inferred from the second argument. No element
	 * is checked or copied, and the second argument is otherwise unused.
	 */
	public static <T> List<T> convert(List list, T type) {
		return list;
	}

	/**
	 * Strips a history-entry prefix to get its label; null gives "" and an unknown prefix returns
	 * the input unchanged.
	 */
	public static String getLabelHistory(String dataHistory) {
		String str = "";
		if (dataHistory != null) {
			str = dataHistory;
			// The keyword and brand forms keep only the text up to the next underscore:
			// "keyword_red_shoes" gives "red".
			if (str.startsWith("keyword_")) {
				str = str.split("_")[1];
			} else if (str.startsWith("brand_")) {
				str = str.split("_")[1];
			} else if (str.startsWith("uac_")) {
				// The uac form keeps everything between the prefix and the last underscore:
				// "uac_red_shoes_12" gives "red_shoes".
				str = str.substring(4, str.lastIndexOf("_"));
			}
		}
		return str;
	}

	/**
	 * Make MD5 for String
	 */
	public final static String md5(String pass) {

		// Hashes the string's bytes in the platform default charset and writes the 16-byte digest
		// as 32 lower-case hex digits.
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(pass.getBytes());
			byte[] messageDigest = md.digest();
			// create hex string
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// toHexString drops leading zeros, so a byte such as 0x0A would give "a"; padding
				// keeps every byte at two digits.
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			pass = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// When MD5 is unavailable, pass was never reassigned, so the input comes back unchanged.
		return pass;
	}

	/**
	 * Salted double MD5 digest of the given string
	 */
	public static final String getMessageDigest(String pwd) {

		// Computes md5(md5(salt + pwd + salt_1) + md5(pwd + salt_2)). The two inner 32-character
		// hex strings are joined into 64 characters and hashed again, giving a 32-character
		// result.
		String salted = salt + pwd + salt_1;
		String dig_salted = md5(salted);
		String dig2 = md5(pwd + salt_2);
		String concat = dig_salted + dig2;
		String digest = md5(concat);
		return digest;
	}

	/**
	 * Format Adresse with record as a parameter
	 */
	public static String formatTextAddress(Address adresse) {
		// Company and second address line are added only when present, non-empty and not the
		// literal "null" or "<null>". First name, last name, first address line and city go
		// through toUpperFirstLetter, so they must not be null. The country line has no trailing
		// separator.
		String myAddress = "";

		if (adresse.getCompany() != null
				&& !adresse.getCompany().equals("")
				&& notStringNull(adresse.getCompany())) {

			myAddress += Utils.toUpperFirstLetter(adresse.getCompany()) + eol;

		}

		myAddress += Utils.toUpperFirstLetter(adresse.getFirstname()) + " "
				+ Utils.toUpperFirstLetter(adresse.getLastname()) + eol;
		myAddress += Utils.toUpperFirstLetter(adresse.getAddress1()) + eol;

		if (adresse.getAddress2() != null
				&& !adresse.getAddress2().equals("")
				&& notStringNull(adresse.getAddress2())) {

			myAddress += Utils.toUpperFirstLetter(adresse.getAddress2()) + eol;

		}

		// The zip code is appended as it is, without a case change.
		myAddress += adresse.getZip() + " "
				+ Utils.toUpperFirstLetter(adresse.getCity()) + eol;

		if (adresse.getCountry() != null
				&& !adresse.getCountry().equals("")) {
			// The country field must hold a number; it is parsed and turned into a name by
			// Constants.getCountryName, so a non-numeric value throws NumberFormatException.
			myAddress += Constants.getCountryName(Integer.parseInt(adresse
					.getCountry()));

		}
		return myAddress;
	}

	/**
	 * Methode pour obtenir un mot commentant par une majiscule
	 */
	public static String toUpperFirstLetter(String word) {
		// Only the first character is upper-cased and the rest is left as it is, unlike
		// capitalizeFirstLetter. Strings of length 0 or 1 go through toUpperCase, so "" stays ""
		// and "a" becomes "A".
		String toReturn;
		if (word.length() > 1) {
			toReturn = Character.toUpperCase(word.charAt(0))
					+ word.substring(1);
		} else {
			toReturn = word.toUpperCase();
		}
		return toReturn;
	}

	/**
	 * Functrion to check if string equals "null" or "<null>"
	 */
	public static boolean notStringNull(String str) {
		// Compares against the literal texts only; a real null argument throws
		// NullPointerException.
		return !str.equals("<null>") && !str.equals("null");

	}

	public static void loadMobileDetectUriFromUrl(final BaseFragmentActivity act,
			final String url_string) {

		// The redirects are followed on a thread of their own; the web view and the messages are
		// shown back on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(url_string);

					HttpURLConnection ucon;

					// Follows at most five redirects by hand. When a response has no Location
					// header, building the URL from null throws, the empty catch ends the loop,
					// and url keeps the last address reached.
					int tries = 0;
					try {
						while (tries < 5) {
							ucon = (HttpURLConnection) url.openConnection();
							ucon.setInstanceFollowRedirects(false);
							url = new URL(ucon.getHeaderField("Location"));
							tries++;
						}
					} catch (Exception e) {
					}

					String monURL = url.toString();

					// Only the part before the first "#" is kept, so the fragment is dropped.
					if (monURL.contains("#")) {
						monURL = monURL.split("#")[0];
					}

					// Only a page of the shop's own hosts is loaded.
					final boolean shopHost = ("." + url.getHost()).endsWith(".shop.example");
					final String loadURL = monURL;
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final WebView mWebview = new WebView(act);

							mWebview.getSettings().setJavaScriptEnabled(true);
							mWebview.getSettings().setUserAgentString("RDC-MOBILETEAM");
							mWebview.setWebViewClient(new WebViewClient() {

								@Override
								public boolean shouldOverrideUrlLoading(WebView view,
										String url) {

									// Takes the text between the first "uri=" and the next one, if
									// any, and hands it to the activity under the m-commerce.rdc
									// scheme. A link without "uri=" shows the loading error
									// instead.
									String[] arrayString = url.split("uri=");
									if (arrayString.length > 1) {
										String MM_URI = "m-commerce.rdc://" + arrayString[1];
										act.loadWebUri(MM_URI);
									} else {
										Crouton.show(act, R.string.loading_link_error,
												Style.ALERT);
									}

									return super.shouldOverrideUrlLoading(view, url);

								}

							});


							// Any other host is not loaded; the user sees the loading error
							// message.
							if (shopHost) {
								mWebview.loadUrl(loadURL);
							} else {
								Crouton.show(act, R.string.loading_link_error, Style.ALERT);

							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Crouton.show(act, R.string.loading_network_error, Style.ALERT);
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Maps the mobile network code from the resource configuration to an operator name. The
	 * country code is not checked. Codes not in the table fall through to "?", as does an
	 * exception while reading the configuration.
	 */
	public static String getNetworkName(Context ctx) {
		String network = "?";
		try {
			Configuration conf = ctx.getResources().getConfiguration();
			switch(conf.mnc){
			case 1 :		
			case 2 :
				return "Orange";
			case 3 :
			case 24 :
				return "MobiquiThings";
			case 4 :
				return "Sisteer";
			case 5 :
			case 6 :
			case 7 :
				return "Globalstar Europe";
			case 8 :
				return "Compltel";
			case 9 :
			case 10 :
			case 11 :
			case 13 :
				return "SFR";
			case 14 :
				return "RFF";
			case 15 :case 16 :
				return "Free Mobile";
			case 17 :
				return "Legos";
			case 20 :
			case 21 :
			case 88 :
				return "Bouygues Telecom";
			case 22 :
				return "Transatel";
			case 23 :
			case 89 :
				return "Virgin Mobile";
			case 25 : 
				return "Lycamobile";
			}
		} catch (Exception e) {
		}
		return network;
	}

	public static boolean isNumeric(String str)  
	{  
		boolean out = false;

		try  
		{  
			// parseDouble decides what counts as numeric: "-2.5", "1e3" and "NaN" are accepted,
			// while "1,5" is not.
			Double.parseDouble(str);  
			out = true;
		}  
		catch (NumberFormatException e){}
		return out;  
	}
	
	/**
	 * Returns the versionName from the app's own package info, or "" if the package cannot be
	 * found.
	 */
	public static String getVersionName(Context ctx){
		String version = "";
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Tests for the map library by trying to load its MapView class by name; a failed lookup is
	 * logged and yields false.
	 */
	public static boolean hasAmazonMap() {
		try {
			Class.forName("com.amazon.geo.maps.MapView");
			return true;
		} catch (Exception e) {
			ALog.e("Amazon Maps not available");
			return false;
		}
	}
	
	public static boolean isOrange(Context ctx) {
		return Brand.isOrangeRom(ctx);
	}
	
	/**
	 * Turns a yyyyMMdd string into "dd MMMM yyyy" with the month name in the default locale. Null
	 * input or a parse failure both give "".
	 */
	public static String convertDateWsToHumanReadable(String myDate) {
		Calendar cal = null;

		String date = "";
		if(myDate != null) {
			cal = Calendar.getInstance();
			SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");

			try {

				cal.setTime(df1.parse(myDate));
				date = Utils.convertCalToString(cal);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return date;
	}
	
	public static String convertHumanReadableToDateWs(String myDate) {
		Calendar cal = Calendar.getInstance();
		// The month name is parsed in the default locale, so this only reads strings produced
		// under the same locale, such as those from convertCalToString.
		SimpleDateFormat df1 = new SimpleDateFormat("dd MMMM yyyy");
		String date = "";
		try {

			cal.setTime(df1.parse(myDate));
			date = Utils.convertCalToStringWs(cal);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return date;

	}


	/**
	 * Formats as day, full month name and year using the default locale.
	 */
	public static String convertCalToString(Calendar cal) {
		SimpleDateFormat df2 = new SimpleDateFormat("dd MMMM yyyy");
		String date = df2.format(cal.getTime());

		return date;
	}
	
	
	/**
	 * Produces the compact yyyyMMdd form the web service uses.
	 */
	public static String convertCalToStringWs(Calendar cal) {
		SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMdd");
		String date = df2.format(cal.getTime());

		return date;
	}

	/**
	 * If parsing fails, the calendar keeps the current date and time instead of signalling an
	 * error.
	 */
	public static Calendar convertStringToCal(String myDate) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df2 = new SimpleDateFormat("dd MMMM yyyy");

		try {
			cal.setTime(df2.parse(myDate));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return cal;
	}
	
	/**
	 * Same as convertStringToCal, but with a caller-supplied format; a parse failure again leaves
	 * the current time.
	 */
	public static Calendar convertStringToCalWithFormat(String myDate, SimpleDateFormat df2) {
		Calendar cal = Calendar.getInstance();

		try {
			cal.setTime(df2.parse(myDate));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return cal;
	}
	
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager =  (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, so nothing happens when no view has focus.
		if (inputMethodManager != null && activity.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * True only when the id parses as an integer and is one of the ten listed values; a
	 * non-numeric id leaves -1 and gives false.
	 */
	public static boolean isShippingFromCarrefour(String shippingTypeId) {
		int shipTypeId = -1;
		try {
			shipTypeId = Integer.valueOf(shippingTypeId);
		} catch (NumberFormatException e) {
			// do nothing
		}
		return (shipTypeId != -1 && (shipTypeId == 148768754 || shipTypeId == 148768762 || shipTypeId == 148768770 
				|| shipTypeId == 148768778 || shipTypeId == 148768786 || shipTypeId == 148768794 
				|| shipTypeId == 148768802 || shipTypeId == 148768810 || shipTypeId == 148768818 
				|| shipTypeId == 148768828));
	}
}
