package com.fenvotix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.fenvotix.model.RDCCookie;
import com.fenvotix.model.account.Authentification;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Classe utilitaire permettant de gérer les SharedPreferences.
 *
 */
public class SharedPreferencesUtility {

    private static SharedPreferencesUtility instance = null;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public static final String KEY_BASKET_TOKEN = "sharedPref:key_basket_token";
    public static final String KEY_BASKET_VALUE = "sharedPref:key_basket_value";


    public static final String STORE_NAME = "store_name";
    public static final String KEY_ACCOUNT_AUTHENTIFICATION_TOKEN = "sharedPref:key_account_auth";

    /**
     * L'historique des recherches réalisées dans l'autocomplétion
     */
    public static final String KEY_AUTOCOMPLETE_HISTORY = "autocomplete_search_history";

    public static final String KEY_LOGIN_COOKIE = "sharedPref:key_login_cookie";
    private static final String KEY_PW = "key_wprdcs";

    private static final String KEY_OFFER_HISTORY = "key_offer_history";

    public static final String KEY_PUSH_REGISTERD = "push_registered";

    private static final String SHARED_PREFS = "rdc_preferences";

    private static final String CACHE_API_RESULT = "rdc_cache_api_result";

    private static final String CONNEXION_PREFS = "rdc_co";

    private static final String SP_PW = "sp_wprdcs";

    private static final String VERSION_NAME = "version_name";

    private static final String AD_TIME = "ad_time";

    private static final String OFFER_HISTORY = "offer_hist";

    public static SharedPreferencesUtility getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtility(context);
        }
        return instance;
    }

    private SharedPreferencesUtility(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void saveIntPref(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public int getIntPref(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Cette méthode permet de sauvegarder la date d'expiration et le modèle de cache d'un appel
     * d'API.
     *
     * @param c : le Context
     * @param url : l'url de l'API
     * @param model : le modèle de données qui doit être mis en cache
     * @param dateExpiration : la date d'expiration du cache
     * @param etag : le Tag de cache
     * @throws IOException
     */
    private static <T> void saveApiResultAux(Context c, String url, T model, long dateExpiration,
                                             String etag) throws IOException {
        SharedPreferences settings = c.getSharedPreferences(CACHE_API_RESULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        byte[] bModel = Utils.serialize(model);
        String sDateExpire = Long.toString(dateExpiration);
        url = Utils.md5(url);
        editor.putString("DATE_EXPIRATION_" + url, sDateExpire);
        editor.putString("ETAG_" + url, etag);
        editor.commit();

        // save etag / date /model
        File dirCache = c.getFilesDir();

        final File fileCache = new File(dirCache, "DATA_" + url);
        if (fileCache.exists()) {
            fileCache.delete();
        }

        Utils.writeOnFile(bModel, fileCache);
    }

    /**
     * Cette méthode permet de sauvegarder la date d'expiration et le modèle de cache d'un appel
     * d'API.
     *
     * @param c : le Context
     * @param url : l'url de l'API
     * @param model : le modèle de données qui doit être mis en cache
     * @param dateExpiration : la date d'expiration du cache
     * @param dateModify : la date de dernière modification du cache
     * @param etag : le Tag de cache
     * @throws IOException
     */
    private static <T> void saveApiResultAux(Context c, String url, T model, long dateExpiration,
                                             long dateModify, String etag) throws IOException {
        SharedPreferences settings = c.getSharedPreferences(CACHE_API_RESULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        byte[] bModel = Utils.serialize(model);
        String sDateExpire = Long.toString(dateExpiration);
        String sDateLastModify = Long.toString(dateModify);
        url = Utils.md5(url);
        editor.putString("DATE_EXPIRATION_" + url, sDateExpire);
        editor.putString("DATE_LAST_MODIFY_" + url, sDateLastModify);
        editor.putString("ETAG_" + url, etag);
        editor.commit();

        // save date/model
        File dirCache = c.getFilesDir();

        final File fileCache = new File(dirCache, "DATA_" + url);
        if (fileCache.exists()) {
            fileCache.delete();
        }

        Utils.writeOnFile(bModel, fileCache);
    }

    /**
     * Cette méthode sauvegarde le résultat d'un appel d'API en cache.
     *
     * @param c
     * @param url
     * @param model
     * @param dateExpiration
     * @param dateLastModify
     * @param etag
     * @throws IOException
     */
    static <T> void saveApiResult(final Context c, final String url, final T model,
                                  final long dateExpiration, final long dateLastModify, final String etag)
            throws IOException {

        new Thread() {
            public void run() {
                try {
                    saveApiResultAux(c, url, model, dateExpiration, dateLastModify, etag);
                } catch (IOException e) {
                    ALog.e(SharedPreferencesUtility.class, "saveApiResult", e);
                }
                interrupt();
            }
        }.run();
    }

    /**
     * Cette méthode permet de supprimer les cache stocker dans le shared prefs de l'application
     *
     * @param c
     */
    public static void removeCache(Context c) {
        SharedPreferences settings = c.getSharedPreferences(CACHE_API_RESULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Cette méthode permet de stocker le nom de la version sur sharedpPref
     *
     * @param c
     */
    public static void setVersionName(Context c) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VERSION_NAME, Utils.getVersionName(c));
        editor.commit();
    }

    /**
     * Cette méthode permet de récupérer le nom de la version stocker dans le shared pref.
     *
     * @param c
     * @return
     */
    public static String getVersionName(Context c) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return settings.getString(VERSION_NAME, "");
    }

    /**
     * Cette méthode permet de mettre l'heure du dernier affichage d'une publicité
     *
     * @param c
     * @param time
     */
    public static void setTimeOfLastAd(Context c, long time) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(AD_TIME, time);
        editor.commit();
    }

    /**
     * Cette méthode permet de récupérer l'heure du dernier affichage d'une publicité
     *
     * @param c
     * @return
     */
    public static long retrieveTimeOfLastAd(Context c) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return settings.getLong(AD_TIME, 0);
    }

    /**
     * Cette métode permet de vérifier si un appel d'API est mis en cache.
     *
     * @param c
     * @param url
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    static <T> ApiResultCache<T> getApiResultCache(final Context c, final String url)
            throws IOException, ClassNotFoundException {

        SharedPreferences settings = c.getSharedPreferences(CACHE_API_RESULT, Context.MODE_PRIVATE);
        String hashUrl = Utils.md5(url);
        // lecture date / etag / modele
        String sDateExpire = settings.getString("DATE_EXPIRATION_" + hashUrl, null);
        String sDateLastModify = settings.getString("DATE_LAST_MODIFY_" + hashUrl, null);
        String etag = settings.getString("ETAG_" + hashUrl, null);

        final File dirCache = c.getFilesDir();
        final File fileCache = new File(dirCache, "DATA_" + hashUrl);
        byte[] bModel = null;

        if (fileCache.exists()) {
            bModel = Utils.readOnFile(fileCache);
        }

        long dateExpire;
        try {
            dateExpire = Long.parseLong(sDateExpire);
        } catch (NumberFormatException nfe) {
            ALog.e(APIHelper.class, nfe.getMessage());
            dateExpire = -1;
        }
        long dateLastModify;
        try {
            dateLastModify = Long.parseLong(sDateLastModify);
        } catch (NumberFormatException nfe) {
            ALog.e(APIHelper.class, nfe.getMessage());
            dateLastModify = -1;
        }
        T objModel = null;

        if (bModel != null) {
            objModel = (T) Utils.deserialize(bModel);
        }

        if (bModel == null || sDateExpire == null) {
            return null;
        }

        return new ApiResultCache<>(url, objModel, dateExpire, dateLastModify, etag);
    }

    /**
     * Cette méthode permet de sauvegarder dans SharedPreference une chaîne JSON
     *
     * @param c
     * @param key
     * @param object
     */
    public static void saveJSONObject(Context c, String key, Object object) {
        Gson gson = new Gson();
        String jsonToStore = gson.toJson(object);
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, jsonToStore);
        editor.commit();
    }

    /**
     * Cette méthode permet de sauvegarder dans SharedPreference une chaîne JSON
     *
     * @param c
     * @param key
     * @param object
     */
    public static void saveJSONObjectArray(Context c, String key, Object object, Type type) {
        Gson gson = new Gson();
        String jsonToStore = gson.toJson(object, type);
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, jsonToStore);
        editor.commit();
    }

    /**
     * Cette méthode permet de récupérer dans SharedPreference une chaîne JSON
     *
     * @param c
     * @param key
     * @return
     */
    public static String getStoredObject(Context c, String key) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        String jsonObject = settings.getString(key, null);
        return jsonObject;
    }

    /**
     * Remove all datas for shared prefs
     *
     * @param c
     */
    public static void removeAllData(Context c) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        settings.edit().clear().commit();
        settings.edit().commit();
        File preferences = new File("/data/data/" + c.getPackageName() + "/shared_prefs/"
                + SHARED_PREFS + ".xml");
        preferences.delete();
    }

    public static void saveCookie(Context c, String key, RDCCookie cookie) {
        saveJSONObject(c, key, cookie);
    }

    public static RDCCookie getCookie(Context c, String key) {
        String json = getStoredObject(c, key);
        Gson gson = new Gson();
        RDCCookie cookie = gson.fromJson(json, RDCCookie.class);
        return cookie;
    }

    public static void removeCookie(Context c, String key) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }


    public static void setBasketValue(Context c, String key, String value) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getBasketValue(Context c, String key) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return settings.getString(key, "0");
    }

    public static void setPushValue(Context c, String key, Integer value) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static Integer getPushValue(Context c, String key) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return settings.getInt(key, -1);
    }

    public static void saveAccountAuthentification(Context c, String key, Authentification auth) {
        saveJSONObject(c, key, auth);
    }

    public static Authentification getAccountAuthentification(Context c, String key) {
        String json = getStoredObject(c, key);
        Gson gson = new Gson();
        Authentification auth = gson.fromJson(json, Authentification.class);
        return auth;
    }

    public static String getJsonAccountAuthentification(Context c, String key) {
        return getStoredObject(c, key);
    }

    public static void removeAccountAuthentification(Context c, String key) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void saveAccountConnexion(Context c, String login, String password){

        SharedPreferences settings =
                c.getSharedPreferences(CONNEXION_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("login_email", login);
        editor.putString("login_password", password);

        editor.commit();
    }

    public static String[] getAccountConnexion(Context c){
        String[] infoConnexion = new String[2];

        SharedPreferences settings =
                c.getSharedPreferences(CONNEXION_PREFS, Context.MODE_PRIVATE);

        infoConnexion[0] = settings.getString("login_email",null);
        infoConnexion[1] = settings.getString("login_password",null);

        return infoConnexion;
    }

    public static void removeAccountConnexion(Context c){
        SharedPreferences settings =
                c.getSharedPreferences(CONNEXION_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("login_email");
        editor.remove("login_password");
        editor.commit();
    }

    /**
     * Cette méthode permet de mettre à jour le dernier historique consulté. Cette méthode est
     * utilisé pour la gestion du parcours "C&C" qui doit reprendre le dernier contexte de
     * recherche.
     *
     * @param history
     */
    static void saveOfferHistory(Context c, String history){
        SharedPreferences settings = c.getSharedPreferences(OFFER_HISTORY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_OFFER_HISTORY, history);
        editor.commit();
    }

    /**
     * Cette méthode permet de récupérer le dernier historique de contexte de recherches. Cette
     * méthode est utilisé pour mettre à jour le lien associé à la cinématique "C&C" qui
     * dépend du contexte de recherche utilisé par le client.
     *
     * @param c
     * @return
     */
    static String getOfferHistory(Context c){
        SharedPreferences settings = c.getSharedPreferences(OFFER_HISTORY, Context.MODE_PRIVATE);
        return settings.getString(KEY_OFFER_HISTORY, null);
    }

    /**
     * Metohde pour sauvegarder le mot de passe de compte encodé sur SharedPref
     * @param c context
     * @param pw le mot de passe
     */
    public static void savePw(Context c, String pw){
        SharedPreferences settings =
                c.getSharedPreferences(SP_PW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        String pwEncoded = Utils.getMessageDigest(pw);

        editor.putString(KEY_PW, pwEncoded);

        editor.commit();
    }

    /**
     * Methpde permettant de récupérer le mdp du sharedPref
     * @param c context
     * @return String mdp
     */
    public static String getPw(Context c){
        SharedPreferences settings =
                c.getSharedPreferences(SP_PW, Context.MODE_PRIVATE);
        return settings.getString(KEY_PW,null);
    }


    /**
     * Methode pour supprimer le mdp e la sauvegare
     * @param c c
     */
    public static void removePw(Context c){
        SharedPreferences settings =
                c.getSharedPreferences(SP_PW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(KEY_PW);
        editor.commit();
    }


    public static void setCartId (Context c, String value) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("cart_id_key", value);
        editor.commit();
    }

    public static String getCartId (Context c) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return settings.getString("cart_id_key", null);
    }



    public static String getStoreName(Context c) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return settings.getString(STORE_NAME, null);
    }

    public static void setStoreName (Context c, String value) {
        SharedPreferences settings = c.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(STORE_NAME, value);
        editor.commit();
    }

}
