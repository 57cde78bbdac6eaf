/*
 * Runs account web-service calls from an Activity and reports each outcome in a toast. Each public
 * method builds a completion callback, wraps an API call object in an ACLAsyncTask with a progress
 * dialog, and executes it. Methods that need a session first run the authentication call, then
 * read the token in that callback's onResult and start the next call there, so steps are chained
 * through nested callbacks rather than sequential statements. The newsletter PATCH check chains
 * three calls: authenticate, fetch the list, then flip the first entry's optin. No state is shared
 * between methods; data passes only through captured locals and callback results.
 */
package com.fenvotix.testold;

import android.app.Activity;
import android.widget.Toast;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.api.AccountAuthentificationAPICall;
import com.fenvotix.api.AccountLostPasswordAPICall;
import com.fenvotix.api.AccountNewsLettersAPICall;
import com.fenvotix.api.AccountWishlistAPICall;
import com.fenvotix.model.account.AccountWishlist;
import com.fenvotix.model.account.Authentification;
import com.fenvotix.model.account.NewsLetter;
import com.fenvotix.model.account.NewsLetters;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every method is static and takes the Activity that serves both as the API call's context and as
 * the host for the toasts.
 */
public class TestAPI {



    /**
     * Authenticates with login and mdp, then toasts the token_id and expiration date on success or
     * a failure message when the payload is null.
     */
    public static void testAccountAuthentificationAPI(final Activity activity, String login, String mdp) {
        ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> testcallback = new ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>>() {
            // onError is empty here and in every callback of this class, so a failure delivered
            // through onError produces no toast; only onResult gives feedback.
            @Override
            public void onError() {}
            @Override
            public void onResult(ACLApiResult<Authentification> result) {
                 // Success is decided only by whether the wrapped payload is non-null.
                 if ( result.getResult() != null) {
                     Toast.makeText(activity,
                             "Connexion success: " + result.getResult().getToken_id() + " "+result.getResult().getExpiration_date(),
                             Toast.LENGTH_LONG).show();
                 }
                 else {
                     Toast.makeText(activity,"API Call Failed!",Toast.LENGTH_LONG).show();
                 }
            }
        };

        AccountAuthentificationAPICall acApiCall = new AccountAuthentificationAPICall(activity, 0, login, mdp);
        ACLAsyncTask<ACLApiResult<Authentification>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Authentification>>(activity);
        // The callback and the progress settings are all applied before execute, the same sequence
        // used by every method in this class.
        acAPIAsyncTask.setCallback(testcallback);
        acAPIAsyncTask.showProgressDialog(true);
        acAPIAsyncTask.setProgressText("Chargement...");
        acAPIAsyncTask.execute(acApiCall);

    }



    /**
     * Requests password recovery for login and toasts the Integer that the call returns as its
     * status code.
     */
    public static void testAccountLostPasswordAPI(final Activity activity, String login) {
        ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> testcallback = new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {
            @Override
            public void onError() {}
            @Override
            public void onResult(ACLApiResult<Integer> result) {
                if ( result.getResult() != null) {
                    // String.valueOf renders the Integer; for example, a result of 200 shows as
                    // "Status Code response : 200".
                    Toast.makeText(activity,"Status Code response : " + String.valueOf(result.getResult()),Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(activity,"API Call Failed!",Toast.LENGTH_LONG).show();
                }
            }
        };

        AccountLostPasswordAPICall acApiCall = new AccountLostPasswordAPICall(activity, 0, login);
        ACLAsyncTask<ACLApiResult<Integer>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Integer>>(activity);
        acAPIAsyncTask.setCallback(testcallback);
        acAPIAsyncTask.showProgressDialog(true);
        acAPIAsyncTask.setProgressText("Chargement...");
        acAPIAsyncTask.execute(acApiCall);

    }




    /**
     * Two-step flow: authenticate, then fetch newsletters with the token from that login. The
     * second task is created and executed only inside the first callback, so it never starts when
     * authentication yields no payload.
     */
    public static void testAccountNewsLettersGetAPI(final Activity activity, String login, String mdp) {

        ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> testcallback = new ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>>() {
            @Override
            public void onError() {}
            @Override
            public void onResult(ACLApiResult<Authentification> result) {
                if ( result.getResult() != null) {


                    // This inner callback reuses the name testcallback; inside its onResult,
                    // result refers to the NewsLetters result, not the authentication one.
                    ACLAsyncTaskCompleteCallback<ACLApiResult<NewsLetters>> testcallback = new ACLAsyncTaskCompleteCallback<ACLApiResult<NewsLetters>>() {
                        @Override
                        public void onError() {}
                        @Override
                        public void onResult(ACLApiResult<NewsLetters> result) {
                            if ( result.getResult() != null) {
                                // Builds one text block per newsletter; two entries give two
                                // ">newsletter" headers, each followed by five ">>" lines. An
                                // empty list leaves strResult empty, so the toast shows only the
                                // prefix.
                                String strResult = "";
                                for ( NewsLetter nl : result.getResult().getNewsletters() ){
                                    strResult +=  ">newsletter : \n";
                                    strResult +=  ">>id : " + nl.getId() + "\n";
                                    strResult +=  ">> label : " + nl.getLabel() + "\n";
                                    strResult +=  ">> description : " + nl.getDescription() + "\n";
                                    strResult +=  ">> optin : " + nl.getOptin() + "\n";
                                    strResult +=  ">> order : " + nl.getOrder() + "\n";
                                }
                                Toast.makeText(activity,"Result get News Letters : " + strResult, Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(activity,"API NewsLetters Call Failed!", Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                    // The token is read from the authentication result here because this line is
                    // in the outer onResult, where result is still the Authentification result.
                    AccountNewsLettersAPICall acApiCall = new AccountNewsLettersAPICall(activity, 0, result.getResult().getToken_id());
                    ACLAsyncTask<ACLApiResult<NewsLetters>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<NewsLetters>>(activity);
                    acAPIAsyncTask.setCallback(testcallback);
                    acAPIAsyncTask.showProgressDialog(true);
                    acAPIAsyncTask.setProgressText("Chargement...");
                    acAPIAsyncTask.execute(acApiCall);

                }
                else {
                    // The "Connexion" wording separates a login failure from a newsletter-call
                    // failure in the messages shown.
                    Toast.makeText(activity,"API Connexion Call Failed!",Toast.LENGTH_LONG).show();
                }
            }
        };

        AccountAuthentificationAPICall acApiCall = new AccountAuthentificationAPICall(activity, 0, login, mdp);
        ACLAsyncTask<ACLApiResult<Authentification>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Authentification>>(activity);
        acAPIAsyncTask.setCallback(testcallback);
        acAPIAsyncTask.showProgressDialog(true);
        acAPIAsyncTask.setProgressText("Chargement...");
        acAPIAsyncTask.execute(acApiCall);

    }




    /**
     * Three-step flow: authenticate, GET the newsletters, then PATCH the first one with its optin
     * inverted. Each step starts only from the previous step's onResult.
     */
    public static void testAccountNewsLettersPatchAPI(final Activity activity, String login, String mdp) {

        ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> testcallback = new ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>>() {
            @Override
            public void onError() {}
            @Override
            public void onResult(ACLApiResult<Authentification> result) {
                if ( result.getResult() != null) {

                    // Copied into a local because the nested callbacks declare their own result
                    // parameter, which hides the authentication result; the PATCH call further in
                    // reads this value instead.
                    String token_id = result.getResult().getToken_id();

                    ACLAsyncTaskCompleteCallback<ACLApiResult<NewsLetters>> testcallback = new ACLAsyncTaskCompleteCallback<ACLApiResult<NewsLetters>>() {
                        @Override
                        public void onError() {}
                        @Override
                        public void onResult(ACLApiResult<NewsLetters> result) {
                            // The PATCH step needs at least one newsletter to target, so an empty
                            // list is reported as a GET failure, just like a null payload.
                            if ( result.getResult() != null && !result.getResult().getNewsletters().isEmpty()) {

                                ACLAsyncTaskCompleteCallback<ACLApiResult<NewsLetters>> testcallback = new ACLAsyncTaskCompleteCallback<ACLApiResult<NewsLetters>>() {
                                    @Override
                                    public void onError() {}
                                    @Override
                                    public void onResult(ACLApiResult<NewsLetters> result) {
                                        if ( result.getResult() != null) {
                                            // The PATCH counts as successful only when the
                                            // response parses to an empty object with no
                                            // newsletters list; any returned list is reported as
                                            // KO.
                                            if ( result.getResult().isEmptyObject() && result.getResult().getNewsletters() == null) {
                                                Toast.makeText(activity,"Result get News Letters Patch OK", Toast.LENGTH_LONG).show();
                                            }
                                            else{
                                                Toast.makeText(activity,"Result get News Letters Patch KO", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        else {
                                            Toast.makeText(activity,"API NewsLetters PATCH Call Failed!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                };

                                /* PATCH ALGO TEST :
                                - take the 1st newsletter of the list returned by the GET call
                                - invert its optin value (1 = 0.  0 = 1)
                                */

                                AccountNewsLettersAPICall acApiCall = new AccountNewsLettersAPICall(activity, 0, token_id, result.getResult().getNewsletters().get(0).getId_newsletter(),
                                        (result.getResult().getNewsletters().get(0).getOptin().equals("0")) ? "1" : "0" );
                                // The call built above sends "1" only when the current optin
                                // equals "0"; any other value, "1" included, is sent as "0". For
                                // example, optin "1" becomes "0".
                                ACLAsyncTask<ACLApiResult<NewsLetters>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<NewsLetters>>(activity);
                                acAPIAsyncTask.setCallback(testcallback);
                                acAPIAsyncTask.showProgressDialog(true);
                                acAPIAsyncTask.setProgressText("Chargement...");
                                acAPIAsyncTask.execute(acApiCall);

                                // This toast is shown in the same onResult that starts the PATCH,
                                // so it does not depend on the PATCH outcome.
                                Toast.makeText(activity,"Result get News Letters : ", Toast.LENGTH_LONG).show();

                            }
                            else {
                                Toast.makeText(activity,"API NewsLetters GET Call Failed!", Toast.LENGTH_LONG).show();
                            }
                        }
                    };


                    // result here is still the authentication result, since this line sits in the
                    // outer onResult and not in the GET callback.
                    AccountNewsLettersAPICall acApiCall = new AccountNewsLettersAPICall(activity, 0, result.getResult().getToken_id());
                    ACLAsyncTask<ACLApiResult<NewsLetters>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<NewsLetters>>(activity);
                    acAPIAsyncTask.setCallback(testcallback);
                    acAPIAsyncTask.showProgressDialog(true);
                    acAPIAsyncTask.setProgressText("Chargement...");
                    acAPIAsyncTask.execute(acApiCall);


                }
                else {
                    // Reached when login returns no payload, so neither the GET nor the PATCH is
                    // started.
                    Toast.makeText(activity,"API Connexion Call Failed!",Toast.LENGTH_LONG).show();
                }
            }
        };

        AccountAuthentificationAPICall acApiCall = new AccountAuthentificationAPICall(activity, 0, login, mdp);
        ACLAsyncTask<ACLApiResult<Authentification>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Authentification>>(activity);
        acAPIAsyncTask.setCallback(testcallback);
        acAPIAsyncTask.showProgressDialog(true);
        acAPIAsyncTask.setProgressText("Chargement...");
        acAPIAsyncTask.execute(acApiCall);

    }




    /**
     * Runs only the authentication call, with a callback whose onResult does nothing, so no
     * message is shown for any outcome.
     */
    public static void testAccountWishlistGetAllAPI(final Activity activity, String login, String mdp) {
        ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> testcallback = new ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>>() {
            @Override
            public void onError() {}
            @Override
            public void onResult(ACLApiResult<Authentification> result) {
            }
        };

        AccountAuthentificationAPICall acApiCall = new AccountAuthentificationAPICall(activity, 0, login, mdp);
        ACLAsyncTask<ACLApiResult<Authentification>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Authentification>>(activity);
        acAPIAsyncTask.setCallback(testcallback);
        acAPIAsyncTask.showProgressDialog(true);
        acAPIAsyncTask.setProgressText("Chargement...");
        acAPIAsyncTask.execute(acApiCall);

    }


    /**
     * Builds a text dump of the fields declared directly on obj's class, not inherited ones, as
     * ">> name : value" lines under a ">>> tag" header.
     */
    private static String printFieldObject(Object obj, String tag) {
        String output = "";
        output += ">>> " + tag  + " : \n" ;
        Field [] fields = obj.getClass().getDeclaredFields();
        for ( Field field : fields ) {
            // setAccessible lets field.get read private fields; without it, get would throw
            // IllegalAccessException for them and they would print as "???".
            field.setAccessible(true); //Very important
            String name = "???";
            String value;
            try {
                // Each value is cast to String, so a non-String field throws ClassCastException,
                // which is caught below. Because name is assigned only after the cast succeeds,
                // such a field prints as ">> ??? : ???". A null String field prints as "null".
                value = (String) field.get(obj);
                name = field.getName();
            } catch (Exception e ) {
                value = "???";
            }
            output += ">> " + name + " : " + value + " \n";
        }
        return output;
    }



    /**
     * Authenticates, then requests wishlist 2 with the returned token. The wishlist callback's
     * onResult does nothing, so only an authentication failure produces a toast.
     */
    public static void testAccountWishlistGetSingleAPI(final Activity activity, String login, String mdp) {
       ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> testcallback = new ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>>() {
            @Override
            public void onError() {}
            @Override
            public void onResult(ACLApiResult<Authentification> result) {
                if ( result.getResult() != null) {
                    final String token_id = result.getResult().getToken_id();

                    final int idWishlist = 2;
                    ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>> testcallback = new ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>>() {
                        @Override
                        public void onError() {}
                        @Override
                        public void onResult(ACLApiResult<AccountWishlist> result) {
                        }
                    };

                    // token_id and idWishlist are used here in the outer onResult, before the
                    // wishlist task runs.
                    AccountWishlistAPICall acApiCall = new AccountWishlistAPICall(activity, 0, token_id, idWishlist );
                    ACLAsyncTask<ACLApiResult<AccountWishlist>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<AccountWishlist>>(activity);
                    acAPIAsyncTask.setCallback(testcallback);
                    acAPIAsyncTask.showProgressDialog(true);
                    acAPIAsyncTask.setProgressText("Chargement...");
                    acAPIAsyncTask.execute(acApiCall);

                }
                else {
                    Toast.makeText(activity,"API Authentification Call Failed!",Toast.LENGTH_LONG).show();
                }
            }
        };

        AccountAuthentificationAPICall acApiCall = new AccountAuthentificationAPICall(activity, 0, login, mdp);
        ACLAsyncTask<ACLApiResult<Authentification>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Authentification>>(activity);
        acAPIAsyncTask.setCallback(testcallback);
        acAPIAsyncTask.showProgressDialog(true);
        acAPIAsyncTask.setProgressText("Chargement...");
        acAPIAsyncTask.execute(acApiCall);

    }


    /**
     * Authenticates, then posts a new wishlist named nameTestList. nameTestList is final so the
     * anonymous callbacks can capture it.
     */
    public static void testAccountWishlistPostSingleAPI(final Activity activity, String login, String mdp, final  String nameTestList) {
        ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> testcallback = new ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>>() {
            @Override
            public void onError() {}
            @Override
            public void onResult(ACLApiResult<Authentification> result) {
                if ( result.getResult() != null) {
                    String token_id = result.getResult().getToken_id();

                    ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>> testcallback = new ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>>() {
                        @Override
                        public void onError() {}
                        @Override
                        public void onResult(ACLApiResult<AccountWishlist> result) {
                            if ( result.getResult() != null) {

                                // Creation counts as OK only when the response parses to an empty
                                // object; any content in the response is reported as KO.
                                if ( result.getResult().isEmptyObject() ){
                                    Toast.makeText(activity,"API Wishlist Creation OK!", Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(activity,"API Wishlist Creation KO!", Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(activity,"API Wishlist Call Failed!", Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                    // Form parameters sent with the creation request: privacy "1", the caller's
                    // list name and default "0". All values are strings because BasicNameValuePair
                    // holds string pairs.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("privacy", "1"));
                    params.add(new BasicNameValuePair("name", nameTestList));
                    params.add(new BasicNameValuePair("default", "0"));

                    AccountWishlistAPICall acApiCall = new AccountWishlistAPICall(activity, 0, token_id, 1, params);
                    ACLAsyncTask<ACLApiResult<AccountWishlist>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<AccountWishlist>>(activity);
                    acAPIAsyncTask.setCallback(testcallback);
                    acAPIAsyncTask.showProgressDialog(true);
                    acAPIAsyncTask.setProgressText("Chargement...");
                    acAPIAsyncTask.execute(acApiCall);

                }
                else {
                    // A null authentication payload stops the flow here, so no wishlist is posted.
                    Toast.makeText(activity,"API Authentification Call Failed!",Toast.LENGTH_LONG).show();
                }
            }
        };


        AccountAuthentificationAPICall acApiCall = new AccountAuthentificationAPICall(activity, 0, login, mdp);
        ACLAsyncTask<ACLApiResult<Authentification>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Authentification>>(activity);
        acAPIAsyncTask.setCallback(testcallback);
        acAPIAsyncTask.showProgressDialog(true);
        acAPIAsyncTask.setProgressText("Chargement...");
        acAPIAsyncTask.execute(acApiCall);
    }


}
