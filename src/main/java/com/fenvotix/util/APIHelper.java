/*
 * Builds Apache HttpClient requests, runs them with a 10-second connection timeout, and turns
 * responses into ACLApiResult objects through the caller's parseResponse, keeping one cache entry
 * per URL in SharedPreferencesUtility. The public getApiResultFromCacheOrNetwork overloads read
 * the entry for the URL and return its stored model while its Expires time has not passed.
 * Otherwise they hand off to a private network helper. With a cache entry, that helper sends a
 * conditional request built from the stored Etag and Date; without one, or without either
 * validator, it sends a plain request and stores the new body with its Expires, Date and Etag
 * headers, using -1 for any unknown time. The rest checks resource descriptions: it loads a
 * serialized status map from external storage, runs a ResourceApiCall on an ACLAsyncTask, shows
 * the outcome, and writes the new status, and in one case a zip archive, on background threads.
 */
package com.fenvotix.util;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.ACLException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvotix.Constants;
import com.fenvotix.api.resource.ResourceApiCall;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class APIHelper {
    /**
     * Pattern ddMMyyyy gives day, month and four-digit year with no separators; it names the
     * resource archive, so archives made on the same day get the same file name.
     */
    private static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("ddMMyyyy");


    /**
     * Builds an unconditional GET with a form Content-type and the app User-Agent; the network
     * helpers use it when there is no cache entry or no validator to send.
     */
    public static HttpGet getHttpGetRequest(String url) {
        HttpGet get = new HttpGet(url);
        get.setHeader("Content-type", "application/x-www-form-urlencoded");
        get.setHeader("User-Agent", Constants.getCustomUserAgent());
        return get;
    }

    /**
     * Copies every header in the map onto the GET, then sets User-Agent last, so a User-Agent
     * entry in the map is overwritten. Unlike the public overload it adds no Content-type of its
     * own; the conditional helpers put one into the map themselves.
     */
    private static HttpGet getHttpGetRequest(String url, WeakHashMap<String, String> additionnalHeaders) {
        HttpGet get = new HttpGet(url);
        for (String key : additionnalHeaders.keySet())
            get.setHeader(key, additionnalHeaders.get(key));
        get.setHeader("User-Agent", Constants.getCustomUserAgent());
        return get;
    }

    /**
     * Headers come from the map and User-Agent is set after them, so it wins over a map entry. A
     * null params list sends no body; otherwise pairs are form-encoded as UTF-8, so the pairs a=1
     * and b=x y become a=1&b=x+y.
     */
    private static HttpPost getHttpPostRequest(String url, WeakHashMap<String, String> additionnalHeaders, List<NameValuePair> params) throws UnsupportedEncodingException {
        HttpPost request = new HttpPost(url);
        for (String key : additionnalHeaders.keySet())
            request.setHeader(key, additionnalHeaders.get(key));
        request.setHeader("User-Agent", Constants.getCustomUserAgent());
        if (params != null)
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        return request;
    }

    /**
     * Unconditional POST with a fixed form Content-type and User-Agent; params may be null, in
     * which case the request carries no entity.
     */
    public static HttpPost getHttpPostRequest(String url, List<NameValuePair> params) throws UnsupportedEncodingException {
        HttpPost request = new HttpPost(url);
        request.setHeader("Content-type", "application/x-www-form-urlencoded");
        request.setHeader("User-Agent", Constants.getCustomUserAgent());
        if (params != null)
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        return request;
    }

    /**
     * Here User-Agent is set before the map's headers, so a User-Agent key in the map replaces it;
     * the UPDATE and PUT builders that take a map use the same order.
     */
    private static HttpPatch getHttpPatchRequest(String url, WeakHashMap<String, String> additionnalHeaders, List<NameValuePair> params) throws UnsupportedEncodingException {
        HttpPatch request = new HttpPatch(url);
        request.setHeader("User-Agent", Constants.getCustomUserAgent());
        for (String key : additionnalHeaders.keySet())
            request.setHeader(key, additionnalHeaders.get(key));
        if (params != null)
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        return request;
    }

    /**
     * Unconditional PATCH with the same form Content-type, User-Agent and optional UTF-8 form body
     * as the POST builder.
     */
    public static HttpPatch getHttpPatchRequest(String url, List<NameValuePair> params) throws UnsupportedEncodingException {
        HttpPatch request = new HttpPatch(url);
        request.setHeader("Content-type", "application/x-www-form-urlencoded");
        request.setHeader("User-Agent", Constants.getCustomUserAgent());
        if (params != null)
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        return request;
    }

    private static HttpUpdate getHttpUpdateRequest(String url, WeakHashMap<String, String> additionnalHeaders, List<NameValuePair> params) throws UnsupportedEncodingException {
        HttpUpdate request = new HttpUpdate(url);
        request.setHeader("User-Agent", Constants.getCustomUserAgent());
        for (String key : additionnalHeaders.keySet())
            request.setHeader(key, additionnalHeaders.get(key));
        if (params != null)
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        return request;
    }

    private static HttpUpdate getHttpUpdateRequest(String url, List<NameValuePair> params) throws UnsupportedEncodingException {
        HttpUpdate request = new HttpUpdate(url);
        request.setHeader("Content-type", "application/x-www-form-urlencoded");
        request.setHeader("User-Agent", Constants.getCustomUserAgent());
        if (params != null)
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        return request;
    }

    private static HttpPut getHttpPutRequest(String url, WeakHashMap<String, String> additionnalHeaders, List<NameValuePair> params) throws UnsupportedEncodingException {
        HttpPut request = new HttpPut(url);
        request.setHeader("User-Agent", Constants.getCustomUserAgent());
        for (String key : additionnalHeaders.keySet())
            request.setHeader(key, additionnalHeaders.get(key));
        if (params != null)
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        return request;
    }

    /**
     * Used by request code 5 when no conditional headers are sent; a null list again means no
     * body.
     */
    public static HttpPut getHttpPutRequest(String url, List<NameValuePair> params) throws UnsupportedEncodingException {
        HttpPut request = new HttpPut(url);
        request.setHeader("Content-type", "application/x-www-form-urlencoded");
        request.setHeader("User-Agent", Constants.getCustomUserAgent());
        if (params != null)
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        return request;
    }

    /**
     * Sets the form Content-type even though no body is ever attached; the conditional dispatch
     * also uses this builder for DELETE.
     */
    public static HttpDelete getHttpDeleteRequest(String url) throws UnsupportedEncodingException {
        HttpDelete request = new HttpDelete(url);
        request.setHeader("Content-type", "application/x-www-form-urlencoded");
        request.setHeader("User-Agent", Constants.getCustomUserAgent());
        return request;
    }

    /**
     * Creates a new Gson instance on every call instead of sharing one.
     */
    public static Gson getGson() {
        GsonBuilder gson = new GsonBuilder();
        //only the fields witch contains the @Expose annotation are exposed to Gson
        gson.excludeFieldsWithoutExposeAnnotation();
        return gson.create();
    }

    /**
     * Reads the stream as UTF-8 line by line and appends the platform line separator after every
     * line, so input a, newline, b returns a plus separator plus b plus separator. If any read
     * fails it returns the word nothing, not the partial text.
     */
    public static String parseResponseOnError(InputStream response) {
        String strResponse = "nothing";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(response, "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String l = "";
            String NL = System.getProperty("line.separator");
            while ((l = in.readLine()) != null) {
                sb.append(l + NL);
            }
            strResponse = sb.toString();
        } catch (Exception e) {
        }
        return strResponse;
    }

    /**
     * Unconditional GET used when no cache entry exists. Only a 200 response yields a result; any
     * other status, or an exception before parsing, gives null. On 200 the body is parsed by the
     * caller and saved with its Expires time, the response Date as last-modify time and the Etag,
     * each -1 or null when absent or unparsable.
     */
    private static <T> ACLApiResult<T> getApiResultFromNetworkAux(Context c, String url, ACLApiCallAbstract<ACLApiResult<T>> caller, Class<?> classValue) {

        HttpParams httpParameters = new BasicHttpParams();
        // Only the connection timeout is set here, 10000 ms; no socket read timeout is among these
        // parameters.
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpClient client = new DefaultHttpClient(httpParameters);
        ACLApiResult<T> apiResult = null;
        try {
            HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url));
            int statusCode = resp.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                apiResult = null;
            } else {

                // The Date header is the server's response time; it is stored as the last-modify
                // value that later goes out as If-Modified-Since.
                Header headerExpirationDate = resp.getFirstHeader("Expires");
                Header headerLastModifyDate = resp.getFirstHeader("Date");
                Header headerEtag = resp.getFirstHeader("Etag");
                String etag = null;
                if (headerEtag != null)
                    etag = headerEtag.getValue();
                long timestampExpirationDate;
                if (headerExpirationDate != null) {
                    try {
                        timestampExpirationDate = -1;
                        // DateUtils.parseDate accepts the standard HTTP date formats; a malformed
                        // Expires value lands in the catch and is stored as -1, which makes the
                        // next lookup revalidate instead of serving the cache.
                        Date dExpiration = DateUtils.parseDate(headerExpirationDate.getValue());
                        timestampExpirationDate = dExpiration.getTime();
                    } catch (Exception e) {
                        timestampExpirationDate = -1;
                    }
                } else {
                    timestampExpirationDate = -1;
                }

                long timestampLastModifyDate;
                if (headerLastModifyDate != null) {
                    try {
                        Date dLastModify = DateUtils.parseDate(headerLastModifyDate.getValue());
                        timestampLastModifyDate = dLastModify.getTime();
                    } catch (Exception e) {
                        timestampLastModifyDate = -1;
                    }

                } else {
                    timestampLastModifyDate = -1;
                }

                // If saveApiResult throws after parsing succeeded, apiResult is already set, so
                // the caller still gets the parsed result and the failure is only logged.
                apiResult = caller.parseResponse(resp.getEntity().getContent());
                SharedPreferencesUtility.saveApiResult(c, url, apiResult.getResult(), timestampExpirationDate, timestampLastModifyDate, etag);
            }


        } catch (Exception e) {
            ALog.e(classValue, "execute", e);
            e.printStackTrace();
        } finally {
            // Each call builds its own client, so shutting down its connection manager here
            // releases the connection whether the request succeeded or threw.
            client.getConnectionManager().shutdown();
        }

        return apiResult;
    }


    /**
     * Cache-first lookup for GET requests. A cache read that throws is logged and treated as no
     * entry. The result is either the cached model object or an ACLApiResult from the network,
     * hence the Object type; callers must handle both, and null when nothing could be obtained.
     */
    public static <T> Object getApiResultFromCacheOrNetwork(Context c, String url, ACLApiCallAbstract<ACLApiResult<T>> caller, Class<?> classValue, Class<T> classOfT) throws ACLException {
        Object apiResult;

        ApiResultCache<T> apiResultCache = null;
        Calendar now;
        long currentTime;
        long dateExpiration;
        try {
            apiResultCache = SharedPreferencesUtility.getApiResultCache(c, url);

        } catch (Exception e) {
            apiResultCache = null;
            ALog.e(classValue, "execute", e);
        }


        if (apiResultCache != null) {
            now = Calendar.getInstance();
            currentTime = now.getTimeInMillis();

            // An expiration of -1 means the server gave no usable Expires, so the entry is never
            // treated as fresh and is revalidated on every call.
            dateExpiration = apiResultCache.getDateExpirationResult();
            if (dateExpiration == -1)
                apiResult = getApiResultFromNetworkAux(c, url, apiResultCache, caller, classValue);
            else {
                // The comparison is strict: with dateExpiration 5000 the cache is served at 4999
                // ms, and from 5000 ms on the network is asked.
                if (currentTime < dateExpiration)
                    apiResult = apiResultCache.getObjectModel();
                else
                    apiResult = getApiResultFromNetworkAux(c, url, apiResultCache, caller, classValue);
            }
        } else {
            apiResult = getApiResultFromNetworkAux(c, url, caller, classValue);
        }

        return apiResult;
    }

    /**
     * Revalidates an existing entry by sending its Etag as If-None-Match and its stored date as
     * If-Modified-Since. A 304 returns the cached model, a 200 parses the body and replaces the
     * entry, and other statuses or network failures fall back to the cached model.
     */
    private static <T> Object getApiResultFromNetworkAux(Context c, String url, ApiResultCache<T> cache, ACLApiCallAbstract<ACLApiResult<T>> caller, Class<?> classValue) {
        Object apiResult = null;
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpClient client = new DefaultHttpClient(httpParameters);
        String etag = cache.getEtag();
        long dateLastModify = cache.getDateLastModify();
        // -1 means no status was received; it stays -1 if execute throws, which lets the fallback
        // below return the cached model.
        int statusCode = -1;

        /*
        * If the cache has neither an Etag nor a last-modify date, a conditional request is impossible:
        * get a new result and update the cache.
        * */
        if (etag == null && dateLastModify == -1) {
            apiResult = getApiResultFromNetworkAux(c, url, caller, classValue);
        } else {
            try {

                // HTTP dates must use English names and GMT, so the format is fixed to Locale.US
                // and the GMT zone whatever the device settings are.
                SimpleDateFormat formatDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                formatDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                // The keys are string literals, which stay strongly reachable, so the WeakHashMap
                // keeps every entry until the request is built.
                WeakHashMap<String, String> headers = new WeakHashMap<String, String>();
                headers.put("Content-type", "application/x-www-form-urlencoded");
                // Either validator alone is enough for a conditional request; only the headers for
                // the values present are added.
                if (etag != null)
                    headers.put("If-None-Match", etag);
                if (dateLastModify != -1)
                    headers.put("If-Modified-Since", formatDate.format(new Date(dateLastModify)));

                HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url, headers));
                statusCode = resp.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_NOT_MODIFIED)
                    //Content not changed on the server since the last access.
                    apiResult = cache.getObjectModel();
                else if (statusCode == HttpStatus.SC_OK)
                //OK, we generate an apiresult.
                {
                    Header headerExpirationDate = resp.getFirstHeader("Expires");
                    Header headerLastModifyDate = resp.getFirstHeader("Date");
                    Header headerEtag = resp.getFirstHeader("Etag");
                    String etagNew = null;
                    if (headerEtag != null)
                        etagNew = headerEtag.getValue();
                    long timestampExpirationDate;
                    if (headerExpirationDate != null) {
                        try {
                            Date dExpiration = DateUtils.parseDate(headerExpirationDate.getValue());
                            timestampExpirationDate = dExpiration.getTime();
                        } catch (Exception e) {
                            timestampExpirationDate = -1;
                        }
                    } else {
                        timestampExpirationDate = -1;
                    }
                    long timestampLastModifyDate;

                    if (headerLastModifyDate != null) {
                        try {
                            Date dLastModify = DateUtils.parseDate(headerLastModifyDate.getValue());
                            timestampLastModifyDate = dLastModify.getTime();
                        } catch (Exception e) {
                            timestampLastModifyDate = -1;
                        }
                    } else {
                        timestampLastModifyDate = -1;
                    }
                    apiResult = caller.parseResponse(resp.getEntity().getContent());
                    // The new Etag, Expires and Date values replace the old ones, so the next
                    // lookup uses the freshness and validators of this response.
                    SharedPreferencesUtility.saveApiResult(c, url, ((ACLApiResult<T>) apiResult).getResult(), timestampExpirationDate, timestampLastModifyDate, etagNew);
                } else { //Server unavailable or unexpected status
                    // -2 marks a response that was neither 304 nor 200, so the fallback below can
                    // tell it apart from a 200 whose parsing failed.
                    statusCode = -2;
                    apiResult = null;
                }
            } catch (Exception e) {
                ALog.e(classValue, "execute", e);
            } finally {
                client.getConnectionManager().shutdown();
            }
            // statusCode is -1 when execute threw before a status was read. If the status was 200
            // but parsing threw, statusCode keeps 200 and apiResult stays null, so null is
            // returned even though a cached model exists.
            if (apiResult == null) {
                if ((statusCode == -1 || statusCode == -2) && cache != null && cache.getObjectModel() != null)
                    //We cannot access the network because we got an exception, or the server is unavailable (status code == -2)
                    //So we return the old cached result, if not null.
                    apiResult = cache.getObjectModel();
            }
        }

        return apiResult;
    }


    /**
     * Cache-first entry point for any method: requestType selects the HTTP method, param carries
     * the form pairs for body methods, and caching decides whether 200 responses are written back.
     * The cache is read on every call, so a fresh entry is returned even when caching is false.
     */
    public static <T> Object getApiResultFromCacheOrNetwork(Context ctx, String url, ACLApiCallAbstract<ACLApiResult<T>> caller, Class<?> classValue, Object classOfT, int requestType, Object param, boolean caching) {
        Object apiResult = null;
        ApiResultCache<T> apiResultCache = null;
        Calendar now;
        long currentTime;
        long dateExpiration;
        try {
            apiResultCache = SharedPreferencesUtility.getApiResultCache(ctx, url);
        } catch (Exception e) {
            apiResultCache = null;
            ALog.e(classValue, "execute", e);
        }
        if (apiResultCache != null) {
            now = Calendar.getInstance();
            currentTime = now.getTimeInMillis();
            dateExpiration = apiResultCache.getDateExpirationResult();
            if (dateExpiration == -1)
                apiResult = getApiResultFromNetworkAux(ctx, url, apiResultCache, caller, classValue, requestType, param, caching);
            else {
                if (currentTime < dateExpiration)
                    apiResult = apiResultCache.getObjectModel();
                else
                    apiResult = getApiResultFromNetworkAux(ctx, url, apiResultCache, caller, classValue, requestType, param, caching);
            }
        } else {
            apiResult = getApiResultFromNetworkAux(ctx, url, caller, classValue, requestType, param, caching);
        }

        return apiResult;
    }

    /**
     * Conditional form of the typed request: builds the method chosen by request with the
     * validator headers, treats 304 and 200 as in the GET-only helper, and writes to the cache
     * only when cacheing is true.
     */
    @SuppressWarnings("unchecked")
    private static <T> Object getApiResultFromNetworkAux(Context c, String url, ApiResultCache<T> cache, ACLApiCallAbstract<ACLApiResult<T>> caller, Class<?> classValue, int request, Object param, boolean cacheing)
    {
        Object apiResult = null;
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpClient client = new DefaultHttpClient(httpParameters);
        String etag = cache.getEtag();
        long dateLastModify = cache.getDateLastModify();
        // Same sentinels as the GET-only helper: -1 for no status received, -2 for a status other
        // than 200 or 304.
        int statusCode = -1;

        /**If the cache has neither an Etag nor a last-modify date, a conditional request is impossible:
         * get a new result and update the cache.
         */
        if (etag == null && dateLastModify == -1) {
            // Without validators the entry cannot be revalidated, so the request is repeated
            // unconditionally, and the cacheing flag is passed on so a 200 may overwrite the
            // entry.
            apiResult = getApiResultFromNetworkAux(c, url, caller, classValue, request, param, cacheing);
        } else {
            try {

                SimpleDateFormat formatDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                formatDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                WeakHashMap<String, String> headers = new WeakHashMap<String, String>();
                headers.put("Content-type", "application/x-www-form-urlencoded");
                if (etag != null)
                    headers.put("If-None-Match", etag);
                if (dateLastModify != -1)
                    headers.put("If-Modified-Since", formatDate.format(new Date(dateLastModify)));

                HttpResponse resp = null;
                // 1 = POST, 2 = GET, 3 = PATCH, 4 = UPDATE, 5 = PUT, 6 = DELETE
                switch (request) {
                    case 2:
                        resp = client.execute(APIHelper.getHttpGetRequest(url, headers));
                        break;
                    case 1:
                        // For body methods param must be a List of NameValuePair or null; null
                        // sends no body, and another type throws ClassCastException, which is
                        // caught below with statusCode still -1 and so falls back to the cache
                        // when cacheing is on.
                        List<NameValuePair> ml = (List<NameValuePair>) param;
                        resp = client.execute(APIHelper.getHttpPostRequest(url, headers, ml));
                        break;
                    case 3:
                        List<NameValuePair> ml2 = (List<NameValuePair>) param;
                        resp = client.execute(APIHelper.getHttpPatchRequest(url, headers, ml2));
                        break;
                    case 4:
                        List<NameValuePair> ml3 = (List<NameValuePair>) param;
                        resp = client.execute(APIHelper.getHttpUpdateRequest(url, headers, ml3));
                        break;
                    case 5:
                        List<NameValuePair> ml4 = (List<NameValuePair>) param;
                        resp = client.execute(APIHelper.getHttpPutRequest(url, headers, ml4));
                        break;
                    case 6:
                        // DELETE uses the builder without the header map, so it is sent without
                        // If-None-Match or If-Modified-Since and with no body.
                        resp = client.execute(APIHelper.getHttpDeleteRequest(url));
                        break;
                }

                statusCode = resp.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_NOT_MODIFIED)
                    //Content not changed on the server since the last access.
                    apiResult = cache.getObjectModel();
                else if (statusCode == HttpStatus.SC_OK)
                //OK, we generate an apiresult.
                {
                    // With cacheing off the body is parsed but the stored entry, including its
                    // Etag and dates, is left as it was.
                    if (cacheing) {
                        Header headerExpirationDate = resp.getFirstHeader("Expires");
                        Header headerLastModifyDate = resp.getFirstHeader("Date");
                        Header headerEtag = resp.getFirstHeader("Etag");
                        String etagNew = null;
                        if (headerEtag != null)
                            etagNew = headerEtag.getValue();
                        long timestampExpirationDate;
                        if (headerExpirationDate != null) {
                            try {

                                Date dExpiration = DateUtils.parseDate(headerExpirationDate.getValue());
                                timestampExpirationDate = dExpiration.getTime();
                            } catch (Exception e) {
                                timestampExpirationDate = -1;
                            }
                        } else {
                            timestampExpirationDate = -1;
                        }
                        long timestampLastModifyDate;
                        if (headerLastModifyDate != null) {
                            try {
                                Date dLastModify = DateUtils.parseDate(headerLastModifyDate.getValue());
                                timestampLastModifyDate = dLastModify.getTime();
                            } catch (Exception e) {
                                timestampLastModifyDate = -1;
                            }
                        } else {
                            timestampLastModifyDate = -1;
                        }
                        apiResult = caller.parseResponse(resp.getEntity().getContent());
                        // The cast is needed because apiResult is declared Object here, while the
                        // parser returns an ACLApiResult.
                        SharedPreferencesUtility.saveApiResult(c, url, ((ACLApiResult<T>) apiResult).getResult(), timestampExpirationDate, timestampLastModifyDate, etagNew);

                    } else
                        apiResult = caller.parseResponse(resp.getEntity().getContent());
                } else { //Server unavailable or unexpected status
                    statusCode = -2;
                    apiResult = null;
                }
            } catch (Exception e) {
                ALog.e(classValue, "execute", e);
            } finally {
                client.getConnectionManager().shutdown();
            }
            if (apiResult == null) {
                // The stale-cache fallback applies only when cacheing is true; with it off, a
                // network failure or an unusable status returns null even if a cached model
                // exists.
                if ((statusCode == -1 || statusCode == -2) && cacheing && cache != null && cache.getObjectModel() != null)
                    //We cannot access the network because we got an exception, or the server is unavailable (status code == -2)
                    //So we return the old cached result, if not null.
                    apiResult = cache.getObjectModel();
            }
        }

        return apiResult;
    }

    /**
     * Unconditional request of the chosen method, used when there is no cache entry or no
     * validator. Any status other than 200 gives null; on 200 the body is parsed and, if cacheing
     * is true, stored with its Expires, Date and Etag.
     */
    @SuppressWarnings("unchecked")
    private static <T> ACLApiResult<T> getApiResultFromNetworkAux(Context c, String url, ACLApiCallAbstract<ACLApiResult<T>> caller, Class<?> classValue, int request, Object param, boolean cacheing) {

        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpClient client = new DefaultHttpClient(httpParameters);
        ACLApiResult<T> apiResult = null;
        try {
            HttpResponse resp = null;
            // 1 = POST, 2 = GET, 3 = PATCH, 4 = UPDATE, 5 = PUT, 6 = DELETE
            if (request == 2)
                resp = client.execute(APIHelper.getHttpGetRequest(url));
            else if (request == 1)
            {
                List<NameValuePair> ml = (List<NameValuePair>) param;
                // The public builders used in this chain add their own form Content-type header,
                // since no header map is passed.
                resp = client.execute(APIHelper.getHttpPostRequest(url, ml));
            } else if (request == 3)
            {
                List<NameValuePair> ml2 = (List<NameValuePair>) param;
                resp = client.execute(APIHelper.getHttpPatchRequest(url, ml2));
            } else if (request == 4)
            {
                List<NameValuePair> ml3 = (List<NameValuePair>) param;
                resp = client.execute(APIHelper.getHttpUpdateRequest(url, ml3));
            } else if (request == 5)
            {
                List<NameValuePair> ml4 = (List<NameValuePair>) param;
                resp = client.execute(APIHelper.getHttpPutRequest(url, ml4));
            } else if (request == 6)
                resp = client.execute(APIHelper.getHttpDeleteRequest(url));

            int statusCode = resp.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                apiResult = null;
            } else {
                // When cacheing is false the response headers are ignored and nothing is written
                // to SharedPreferencesUtility.
                if (cacheing) {
                    Header headerExpirationDate = resp.getFirstHeader("Expires");
                    Header headerLastModifyDate = resp.getFirstHeader("Date");
                    Header headerEtag = resp.getFirstHeader("Etag");
                    String etag = null;
                    if (headerEtag != null)
                        etag = headerEtag.getValue();
                    long timestampExpirationDate;
                    if (headerExpirationDate != null) {
                        try {
                            timestampExpirationDate = -1;
                            Date dExpiration = DateUtils.parseDate(headerExpirationDate.getValue());
                            timestampExpirationDate = dExpiration.getTime();
                        } catch (Exception e) {
                            timestampExpirationDate = -1;
                        }
                    } else {
                        timestampExpirationDate = -1;
                    }

                    long timestampLastModifyDate;
                    if (headerLastModifyDate != null) {
                        try {
                            Date dLastModify = DateUtils.parseDate(headerLastModifyDate.getValue());
                            timestampLastModifyDate = dLastModify.getTime();
                        } catch (Exception e) {
                            timestampLastModifyDate = -1;
                        }

                    } else {
                        timestampLastModifyDate = -1;
                    }

                    apiResult = caller.parseResponse(resp.getEntity().getContent());
                    SharedPreferencesUtility.saveApiResult(c, url, apiResult.getResult(), timestampExpirationDate, timestampLastModifyDate, etag);
                } else
                    apiResult = caller.parseResponse(resp.getEntity().getContent());
            }


        } catch (Exception e) {
            ALog.e(classValue, "execute", e);
        } finally {
            client.getConnectionManager().shutdown();
        }

        return apiResult;
    }

    /**
     * Same line-by-line UTF-8 reading as parseResponseOnError, but a failure is logged and yields
     * an empty string; text read before the failure is dropped.
     */
    public static String inputStreamToString(InputStream inputStream) {
        String str = "";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String l = "";
            String NL = System.getProperty("line.separator");
            while ((l = in.readLine()) != null) {
                sb.append(l + NL);
            }
            str = sb.toString();
        } catch (Exception e) {
            ALog.e("","parseResponse",e);
        }

        return str;
    }

    @SuppressWarnings("unchecked")
    public static void checkResourceApi(final Context context) throws IOException, ClassNotFoundException {
        File file_resource_status = Utils.getExternalFile(context, "resource_status");
        int mode = 0;
        HashMap<String, String> map_resource_status;
        if (file_resource_status.exists()) {
            mode = 1;
            // The stored map is reused so its earlier entries go along with the new request; only
            // its title is replaced.
            map_resource_status = (HashMap<String, String>) Utils.deserialize(Utils.readOnFile(file_resource_status));
            map_resource_status.put("title", "Download and check resource");
        } else {
            map_resource_status = new HashMap<String, String>();
            map_resource_status.put("title", "Download resource");
        }
        callResourceApi(context, map_resource_status, mode);
    }

    @SuppressWarnings("unchecked")
    private static void callResourceApi(final Context context, final HashMap<String, String> map_resource_status, final int mode) {
        ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>> callback = new ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>>() {

            @Override
            public void onResult(ACLApiResult<Object[]> result) {
                if (result != null) {
                    HashMap<String, String> map_result_resource_status = (HashMap<String, String>) result.getResult()[0];
                    boolean isResourceStatusOK = (Boolean) result.getResult()[1];
                    ViewUtils.showResourceStatus(context, map_result_resource_status);
                    // When the flag is false the status is still shown and saved; the dialog only
                    // adds an explanation on top.
                    if (!isResourceStatusOK) {
                        TextView textview = new TextView(context);
                        textview.setText("Checking the resource has encountered an error. See the below dialog for more information...");
                        ViewUtils.showOkDialog(context, textview, "Checking resource Api", "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                    File file_resource_status = Utils.getExternalFile(context, "resource_status");
                    // The mode passed here comes from result index 2, not from the mode this call
                    // was started with; a value of 0 also makes the zip archive.
                    APIHelper.saveResourceStatus(context, file_resource_status, map_result_resource_status, (Integer) result.getResult()[2],
                            "resource_status", Constants.RESOURCE_DESCRIPTION_API_LIST);//save resource status and zipping resource description file
                } else {
                    // A null result shows only a toast; the stored status file is left untouched.
                    Toast.makeText(context, "Failed to verify resource...", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError() {


            }
        };


        ResourceApiCall acApiCall = new ResourceApiCall(context, 0, mode, Constants.RESOURCE_DESCRIPTION_API_LIST, map_resource_status);
        ACLAsyncTask<ACLApiResult<Object[]>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Object[]>>(context);
        // The callback is attached before execute so the finished task can deliver its result to
        // onResult.
        acAPIAsyncTask.setCallback(callback);
        acAPIAsyncTask.showProgressDialog(false);
        acAPIAsyncTask.setProgressText("");
        acAPIAsyncTask.execute(acApiCall);
    }

    /**
     * Writes the serialized status map on a new thread so the caller returns at once; when mode is
     * 0 it then starts the zip, only after the write has finished on this thread.
     */
    private static void saveResourceStatus(final Context context, final File file_resource_status, final HashMap<String, String> map_resource_status, final int mode, final
    String resource_status_filename, final String[] resource_names) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Utils.writeOnFile(Utils.serialize(map_resource_status), file_resource_status);
                    if (mode == 0)
                        APIHelper.zipRessourceDescriptionOnThread(context, resource_status_filename, resource_names);//zipping resource description file

                } catch (IOException e) {
                    // A write failure is only logged, and because the exception skips the mode
                    // check no archive is started.
                    Log.e("APIHelper", e.getMessage());
                }
            }
        };
        t.start();

    }

    /**
     * Builds the list of files to archive: the status file name first, then each resource name
     * with every hyphen turned into an underscore. With status name resource_status and resource
     * res-a, the list is resource_status, res_a, and the array has one slot more than
     * resource_names.
     */
    private static String zipRessourceDescription(Context context, String resource_status_filename, String[] resource_names) {
        String[] list_files_name = new String[resource_names.length + 1];//+1 for resource status file
        list_files_name[0] = resource_status_filename;
        for (int i = 0; i < resource_names.length; i++)
            list_files_name[i + 1] = resource_names[i].replace("-", "_");
        // The archive name is resource_description_archive_ plus the FORMAT_DATE text plus .zip,
        // so a second run on the same day reuses the same name.
        String zip_file_name = "resource_description_archive_" + FORMAT_DATE.format(new Date()) + ".zip";
        ZippingFiles zipping = new ZippingFiles(context, 0, "", list_files_name, zip_file_name);
        zipping.zip();
        return zip_file_name;
    }

    /**
     * Runs the zipping on a thread of its own, apart from the thread that wrote the status file,
     * and looks up the archive through Utils.getExternalFile with the returned name.
     */
    private static void zipRessourceDescriptionOnThread(final Context context, final String resource_status_filename, final String[] resource_names) {
        Thread t = new Thread() {
            @Override
            public void run() {
                String zipfilename = zipRessourceDescription(context, resource_status_filename, resource_names);
                File file = Utils.getExternalFile(context, zipfilename);
                if (file.exists() && file.length() > 0) {

                    String s = zipfilename + " OK";
                } else {
                    String s = zipfilename + " NOK";
                }
            }
        };
        t.start();

    }


}
