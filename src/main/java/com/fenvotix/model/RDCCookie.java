/*
 * Builds web cookies for a session from stored token, cart and user values and installs them in
 * the Android WebView cookie store. setInvoiceCookies and setPaymentCookies each build Apache
 * HttpClient cookies in a local store, clear every cookie the WebView holds, then write the new
 * ones as cookie strings for the shared host and flush them with sync. Because each method clears
 * first, only the cookies from the latest call remain. Callers must set the fields a method reads
 * before calling it.
 */
package com.fenvotix.model;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fenvotix.R;
import com.fenvotix.util.ALog;
import com.fenvotix.util.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class RDCCookie implements Serializable
{

    private static final long serialVersionUID = -6299129881484947079L;
    
    private final static String COOKIE_CART_TAG = "cart";
    private final static String COOKIE_TOKEN_TAG = "token";
    private final static String COOKIE_TOKEN_UPPER_TAG = "TOKEN";
    private final static String COOKIE_IDENTIFICATION_USER_TAG = "IDENTIFICATION_USER";
    private final static String COOKIE_HASHUSERID_TAG = "HASHUSERID";

    /**
     * The leading-dot host is both the domain attribute of every cookie built here and the URL
     * argument passed to setCookie.
     */
    private final static String COOKIE_HOST = ".shop.example";
    private final static String COOKIE_CART_VALUE = "{\"id\":\"%s\"}";
    private final static String COOKIE_MD5_PREFIX = "shop_";


    private String token;

    private String cart_token;

    private Date expirationDate;

    private String user_id;

    private String email;

    /**
     * Filled only by setInvoiceCookies, which appends without clearing, so repeated calls add the
     * same name=value entries again.
     */
    private List<String> cookies;


    public RDCCookie() {
        super();
        cookies = new ArrayList<String>();
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public String getCart_token()
    {
        return cart_token;
    }

    public void setCart_token(String cart_token)
    {
        this.cart_token = cart_token;
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate)
    {
        this.expirationDate = expirationDate;
    }


    public void setInvoiceCookies(Context context)
    {
        // Informations utilisateur
        CookieStore cookieStore = new BasicCookieStore();
        // user_id must be non-null, since concat throws NullPointerException on null. The prefix
        // is added before hashing, and the digest string is upper-cased with a fixed locale so the
        // result does not depend on the device language.
        String hashUserIdEncoded = Utils.md5(COOKIE_MD5_PREFIX.concat(user_id)).toUpperCase(Locale.FRANCE);
        BasicClientCookie id_cookie = new BasicClientCookie(COOKIE_HASHUSERID_TAG,hashUserIdEncoded);
        id_cookie.setDomain(COOKIE_HOST);
        id_cookie.setPath("/");

        String identificationUser = "";
        try
        {
            identificationUser = URLEncoder.encode(user_id.concat(",").concat(email), "UTF-8").replace(".", "%2E");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        BasicClientCookie user_cookie = new BasicClientCookie(COOKIE_IDENTIFICATION_USER_TAG,identificationUser);
        user_cookie.setDomain(COOKIE_HOST);
        user_cookie.setPath("/");

        // None of the three invoice cookies gets an expiry, so they are written without an expires
        // attribute.
        BasicClientCookie token_cookie = new BasicClientCookie(COOKIE_TOKEN_UPPER_TAG, token);
        token_cookie.setDomain(COOKIE_HOST);
        token_cookie.setPath("/");

        // set cookie in the store
        cookieStore.addCookie(id_cookie);
        cookieStore.addCookie(user_cookie);
        cookieStore.addCookie(token_cookie);

        //sync cookies
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes every WebView cookie, including any cookies left by setPaymentCookies.
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);

        String cookieString;
        for (Cookie cookie : cookieStore.getCookies())
        {
            // The full string with domain and path goes to the WebView; the shorter name=value
            // form below is what getCookies exposes.
            cookieString = cookie.getName()+"="+cookie.getValue()+"; domain="+cookie.getDomain()+"; path="+cookie.getPath();
            cookieManager.setCookie(COOKIE_HOST, cookieString);

            cookieString = cookie.getName()+"="+cookie.getValue();
            cookies.add(cookieString);
            // Only the cookie name is logged, not its value.
            ALog.d(cookie.getName());
        }
        CookieSyncManager.getInstance().sync();
    }


    public void setPaymentCookies(Context context)
    {
        CookieStore cookieStore = new BasicCookieStore();
        // Wraps cart_token in a one-field JSON object, so "abc" gives {"id":"abc"}; a null token
        // is formatted as the text "null".
        BasicClientCookie cart_cookie = new BasicClientCookie(COOKIE_CART_TAG, String.format(COOKIE_CART_VALUE, cart_token));
        cart_cookie.setDomain(COOKIE_HOST);
        // expirationDate may be null; the loop below then leaves out the expires attribute for
        // both cookies.
        cart_cookie.setExpiryDate(expirationDate);
        cart_cookie.setPath("/");

        BasicClientCookie user_cookie = new BasicClientCookie(COOKIE_TOKEN_TAG, token);
        user_cookie.setDomain(COOKIE_HOST);
        user_cookie.setExpiryDate(expirationDate);
        user_cookie.setPath("/");

        // set cookie in the store
        cookieStore.addCookie(cart_cookie);
        cookieStore.addCookie(user_cookie);

        //sync cookies
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);


        String cookieString;
        // Formats the expires attribute as an HTTP date with English day and month names,
        // converted to GMT whatever the device locale and time zone.
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (Cookie cookie : cookieStore.getCookies())
        {
            cookieString = cookie.getName()+"="+cookie.getValue()+"; domain="+cookie.getDomain()+"; path="+cookie.getPath();
            if (cookie.getExpiryDate() != null)
                cookieString += "; expires="+date.format(cookie.getExpiryDate());
            cookieManager.setCookie(COOKIE_HOST, cookieString);
        }

        // These two cookies are added as raw strings after the loop, so they have no domain, path
        // or expiry attributes; the first takes its text from a string resource.
        cookieManager.setCookie(COOKIE_HOST, context.getString(R.string.x_rdc_app));
        cookieManager.setCookie(COOKIE_HOST, "x-no-decrypt=1");

        CookieSyncManager.getInstance().sync();
    }


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<String> getCookies() {
        return cookies;
    }

    public void setCookies(List<String> cookies) {
        this.cookies = cookies;
    }

}
