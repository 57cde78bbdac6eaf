/*
 * Builds a login or logout request against the account authentification endpoint and turns the
 * reply into an ACLApiResult<Authentification>. Each execute creates its own HttpClient with a
 * 10-second connect timeout, picks DELETE or POST from requestType, and shuts the client down
 * afterwards. On a 200 reply parseResponse reads the whole body and maps it with the shared Gson.
 * Other statuses produce an Authentification built with the true flag. Exceptions are logged and
 * make execute return null.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.model.account.Authentification;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Posts login credentials as form pairs and returns the parsed Authentification; the token form
 * deletes that authentification (logout).
 */
public class AuthentificationAPICall extends ACLApiCallAbstract<ACLApiResult<Authentification>> {
    private List<NameValuePair> params = null;
    /**
     * Defaults to 1 so the login constructor, which never sets it, falls into the POST branch of
     * execute.
     */
    private int requestType = 1;

    /**
     * Field initialisers run before constructor bodies, so the logout constructor overwrites this
     * URL after it has been built.
     */
    private String url = Constants.getAccountAuthentificationPostURL("0123456789");


    public AuthentificationAPICall(Context context, int apiID, String login, String password) {
        super(context, apiID);

        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("login", login));
        params.add(new BasicNameValuePair("password", password));
        // site_id is always sent as "0"; channel_id comes from the app's string resources.
        params.add(new BasicNameValuePair("site_id", String.valueOf(0)));
        params.add(new BasicNameValuePair("channel_id", context.getString(R.string.channel_id)));

        ALog.d("Url -> " + url);
    }

    /**
     * Logout: requestType 6 (DELETE, as APIHelper numbers the methods) on the token's
     * authentification.
     */
    public AuthentificationAPICall(Context context, int apiID, String token, int requestType) {
        super(context, apiID);
        // Only 6 selects DELETE. Any other value makes execute POST params, which this constructor
        // leaves null.
        this.requestType = requestType;
        // The token is passed as both the first and the third format argument.
        url = "https://api.shop.example/" + String.format(Constants.ACCOUNT_AUTHENTIFICATION_DELETE_API, token, "0123456789", token);
    }

    @Override
    public ACLApiResult<Authentification> parseResponse(InputStream response) throws ACLException {
        String jsonString = "";

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(response));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            jsonString = sb.toString();
        } catch (Exception e) {
            ALog.e("", "parseResponse", e);
        }

        Authentification auth = null;
        // An empty body leaves auth null, so a result object is still returned but it has no
        // payload.
        if(jsonString != null && !jsonString.equals("")) {
            auth = APIHelper.getGson().fromJson(jsonString, Authentification.class);
        }

        ACLApiResult<Authentification> apiResult = new ACLApiResult<Authentification>(apiID, auth);

        return apiResult;
    }

    @Override
    public ACLApiResult<Authentification> execute() throws ACLException, TimeoutException {
        ACLApiResult<Authentification> apiResult = null;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpClient client = new DefaultHttpClient(httpParameters);
        try {
            // The DELETE carries no body; every other requestType posts the login form pairs.
            HttpResponse resp = client.execute(requestType == 6 ? APIHelper.getHttpDeleteRequest(url) : APIHelper.getHttpPostRequest(url, params));
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                apiResult = parseResponse(resp.getEntity().getContent());
            }
            else {
                // This error object gets no status code or reason phrase, so callers can only tell
                // that the call failed.
                Authentification auth = new Authentification(true);
                apiResult = new ACLApiResult<Authentification>(apiID, auth);
            }
        } catch (Exception e) {
            ALog.e(getClass(), "execute", e);
        } finally {
            client.getConnectionManager().shutdown();
        }

        return apiResult;
    }
}
