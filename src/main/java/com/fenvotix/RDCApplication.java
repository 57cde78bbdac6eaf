/*
 * Sets up process-wide state when the Android application starts and exposes it through a static
 * singleton. onCreate initialises, in order, the ActiveAndroid database, the web cookie manager,
 * an ATTag analytics tag, a JSON object of version, device and install fields, offer history, the
 * cart utility and the Universal Image Loader. The login cookie is cached in a field and mirrored
 * to shared preferences, and getCookie and setCookie keep both copies in step. Navigation data and
 * the basket count are fetched through ACLAsyncTask: the navigation callbacks write into static
 * fields of Constants, and the basket task pushes the count into the shared
 * BasketJavaScriptObject.
 */
package com.fenvotix;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.ACLException;
import com.at.ATTag;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fenvotix.api.AutoCompleteAPICall;
import com.fenvotix.api.NavAPICall;
import com.fenvotix.api.NavCatalogSelectionAPICall;
import com.fenvotix.model.BasketJavaScriptObject;
import com.fenvotix.model.Nav;
import com.fenvotix.model.NavCatalogSelections;
import com.fenvotix.model.RDCCookie;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.OfferHistoryUtils;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RDCApplication extends Application {

    /**
     * Filled in onCreate from PackageInfo; stays an empty string if the package lookup fails, as
     * does APP_VERSION_NAME.
     */
    public static String APP_VERSION_CODE = "";

    public static String APP_VERSION_NAME = "";

    /**
     * Built once in onCreate with accumulate calls; some keys are added only under conditions, so
     * readers must not assume every key is present.
     */
    public static JSONObject xitiStcJson = new JSONObject();

    /**
     * Evaluates to 2,592,000, which is thirty days counted in seconds.
     */
    public static final long TIMESTAMP_MAX_ON_BACKGROUND = 30*24*3600;

    private static RDCApplication singleton;

    private com.fenvotix.util.ImageLoader imageLoader;

    final String applicationKey = "1621150613621797199716831598174716111666179218201499160813931765162414971358145813251463504";

    private RDCCookie cookie;

    private BasketJavaScriptObject basketObj;

    private boolean basketValueUpdateRunning = false;

    private String store = "";

    /**
     * Defaults that initImageResizeValue may overwrite according to screen density.
     */
    public static Integer IMAGE_RESIZE_VALUE = 300;

    private static Integer IMAGE_RESIZE_VALUE2 = 150;

    /**
     * Reaches the window service through getInstance, so it needs onCreate to have set the
     * singleton first, or it throws. Example: a high-density screen (240 dpi) gives 350 and 150,
     * while medium, low and extra-high give 300 and 100. Any other density, such as xxhigh, hits
     * the default branch and keeps the current values, 300 and 150 if nothing has changed them.
     */
    public static void initImageResizeValue() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) RDCApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_MEDIUM:
                IMAGE_RESIZE_VALUE = 300;
                IMAGE_RESIZE_VALUE2 = 100;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                IMAGE_RESIZE_VALUE = 350;
                IMAGE_RESIZE_VALUE2 = 150;
                break;
            case DisplayMetrics.DENSITY_LOW:
                IMAGE_RESIZE_VALUE = 300;
                IMAGE_RESIZE_VALUE2 = 100;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                IMAGE_RESIZE_VALUE = 300;
                IMAGE_RESIZE_VALUE2 = 100;
                break;
            default:
                break;
        }
    }

    public static RDCApplication getInstance() {
        return singleton;
    }

    public com.fenvotix.util.ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(com.fenvotix.util.ImageLoader imgLoader) {
        this.imageLoader = imgLoader;
    }

    /**
     * Loads lazily from shared preferences. If nothing is stored the field stays null, so the
     * preferences are read again on the next call.
     */
    public RDCCookie getCookie() {
        if (cookie == null) {
            cookie = SharedPreferencesUtility.getCookie(getApplicationContext(),
                    "sharedPref:key_login_cookie");
        }

        ALog.i("URL getCookie " + cookie);

        return cookie;
    }

    /**
     * Updates the stored copy before the field; passing null deletes the stored cookie, after
     * which isConnected returns false.
     */
    public void setCookie(RDCCookie cookie) {

        if (cookie == null) {
            ALog.i("URL setCookie = null");

            SharedPreferencesUtility
                    .removeCookie(getApplicationContext(), "sharedPref:key_login_cookie");
        } else {
            ALog.i("URL setCookie != null");

            SharedPreferencesUtility.saveCookie(getApplicationContext(),
                    "sharedPref:key_login_cookie", cookie);
        }
        this.cookie = cookie;

    }

    public BasketJavaScriptObject getBasketObj() {
        return basketObj;
    }

    public void setBasketObj(BasketJavaScriptObject b) {
        this.basketObj = b;
    }

    /**
     * Reads the field rather than calling getCookie. Because onCreate calls getCookie, after
     * startup the field matches what is stored.
     */
    public boolean isConnected() {
        if (cookie != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only acts when the stored basket token is longer than one character and no update is in
     * flight. The running flag is cleared by each of the three task callbacks, so at most one
     * basket-count request runs at a time.
     */
    public void updateBasketCountValue(TextView basket_count) {

        String tmpBasketToken = SharedPreferencesUtility.getBasketValue(RDCApplication.this, "sharedPref:key_basket_token");

        if (tmpBasketToken != null && tmpBasketToken.length() > 1) {
            if (!basketValueUpdateRunning) {
                try {
                    ACLAsyncTask<String> apiTask = new ACLAsyncTask<String>(RDCApplication.this) {

                        @Override
                        protected void onSuccess(String result) {
                            basketValueUpdateRunning = false;
                        }

                        @Override
                        protected void onError(ACLException acle) {
                            basketValueUpdateRunning = false;
                        }

                        @Override
                        protected void onNoConnectivity() {
                            basketValueUpdateRunning = false;
                        }
                    };
                    apiTask.execute(new UpdateBasketValueTask(RDCApplication.this, -1, basket_count));
                    // Set on the calling thread right after execute, in addition to inside the
                    // task, so a repeated call from this thread is ignored at once.
                    basketValueUpdateRunning = true;
                } catch (Exception acle) {
                    acle.printStackTrace();
                }
            }
        }
    }

    /**
     * Assigned to the application object at the very start of onCreate, and null before that.
     */
    private static Context context;

    public static Context getContext() {
        return RDCApplication.context;
    }

    private static ATTag attag = null;

    /**
     * The singleton must be assigned before getCookie and before the PackageManager lookup, which
     * goes through getInstance. initImageLoader comes last, so the static image-loader fields are
     * null until onCreate finishes.
     */
    @Override
    public void onCreate() {
        System.gc();
        super.onCreate();

        context = this;

        ActiveAndroid.initialize(this);

        singleton = this;
        imageLoader = new com.fenvotix.util.ImageLoader(this);
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        cookie = getCookie();

        setBasketObj(null);

        try {
            String siteID = getString(R.string.site_id);
            // A failure here is caught and logged, and leaves attag null.
            attag = ATTag.init(this, "logc138",siteID,"2");
            attag.setModeDebug(false);
        } catch (Exception e) {
            ALog.e("RDCApplication", "Error when trying to initialize ATTAg Xiti", e);
        }

        // Posts an empty message to a handler bound to this thread's looper, so handleMessage runs
        // only after onCreate returns.
        pushSubscriptionHandler.sendEmptyMessage(0);

        ApplicationInfo appinfo = null;
        try {
            PackageManager packageManager =
                    RDCApplication.getInstance().getApplicationContext().getPackageManager();
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(getPackageName(), 0);
            // Concatenating with an empty string turns the integer version code into text.
            APP_VERSION_CODE = "" + packageInfo.versionCode;
            APP_VERSION_NAME = packageInfo.versionName;
            appinfo = packageInfo.applicationInfo;
        } catch (PackageManager.NameNotFoundException nnf) {
            nnf.printStackTrace();
        }

        try {
            xitiStcJson.accumulate("m_VersionTechApp", APP_VERSION_CODE);
            xitiStcJson.accumulate("m_VersionApp", APP_VERSION_NAME);
            xitiStcJson.accumulate("m_Supporttype", "app");
            xitiStcJson.accumulate("m_context", "PROD");
            // If ATTag.init threw above, attag is still null and the client id is not recorded.
            if (attag != null) {
                xitiStcJson.accumulate("m_idclientxiti", attag.getUniqueId());
            }
            xitiStcJson.accumulate("m_network", Utils.getNetworkName(getApplicationContext()));

            // FLAG_SYSTEM is bit value 1, so the masked result is either 0 or 1. The value is 1
            // only for an app installed on the system image, and 0 when the package info is
            // unavailable.
            int m_embedded = (appinfo == null || ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1)) ? 0 : 1;

            xitiStcJson.accumulate("m_embedded", m_embedded);

            // The install source is worked out and sent only while no store name is saved, which
            // means on first launch; later launches omit m_OriginInstaller.
            if (SharedPreferencesUtility.getStoreName(this) == null) {
                store = getStoreName();
                SharedPreferencesUtility.setStoreName(this, store);
                xitiStcJson.accumulate("m_OriginInstaller", store);
            }

            // Stays empty unless the Utils check succeeds, so the brand key is sent even when no
            // brand applies.
            String mEmbeddedProductBrand = "";
            if (Utils.isOrange(this)) {
                mEmbeddedProductBrand = "Orange";
            }

            xitiStcJson.accumulate("m_DeviceModel", android.os.Build.MODEL);
            xitiStcJson.accumulate("m_EmbeddedProductBrand", mEmbeddedProductBrand);
            xitiStcJson.accumulate("m_sid", 0);
            xitiStcJson.accumulate("m_rendermode", "application mobile");
            xitiStcJson.accumulate("m_origin", 0);
        } catch (Exception e) {
            ALog.e("RDCApplication", "Error when trying to initialize STC Xiti", e);
        }

        //Initialise the Offer History list with information in database
        OfferHistoryUtils.initOfferHistory();

        CartUtility.init(this);

        CookieSyncManager.createInstance(this.getApplicationContext());

        initImageLoader();
    }

    /**
     * Maps the installer package name to a label. Two known installer names get store labels; a
     * null installer, as with a manual install, or any other name yields "Sideload".
     */
    private String getStoreName() {
        String source = getPackageManager().getInstallerPackageName(getPackageName());
        if (source != null) {
            if (source.equals("com.android.vending"))
                return "Google Play Store";
            else if (source.equals("com.amazon.venezia"))
                return "App-Shop Amazon";
        }
        return "Sideload";
    }

    /**
     * Handles the message posted at the end of onCreate by reading the stored push_registered
     * value on the main thread.
     */
    private final Handler pushSubscriptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Integer push_registered = SharedPreferencesUtility.getPushValue(RDCApplication.getInstance(), "push_registered");

            if (push_registered != 1) {
            }
        }
    };

    /**
     * Returns the platform's ANDROID_ID string for this device from the secure settings.
     */
    public String getAndroidSecureID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void onErrorPureROIPush(String msg) {
        ALog.i("push error");
    }

    public void onSuccessPureROIPush() {
        ALog.i("push success");
    }

    /**
     * Requests navigation for every universe without a progress dialog; callbackNavAllUniverse
     * handles the result.
     */
    public void callNavAllUniverse() {
        NavAPICall navAPICall = new NavAPICall(RDCApplication.this, 0);
        navAPICall.setParamUniverseURL();
        ACLAsyncTask<ACLApiResult<List<Nav>>> apiTask = new ACLAsyncTask<ACLApiResult<List<Nav>>>(
                RDCApplication.this);

        apiTask.setCallback(callbackNavAllUniverse);
        apiTask.setProgressText(getString(R.string.loading));
        apiTask.showProgressDialog(false);

        apiTask.execute(navAPICall);
    }

    /**
     * Runs the catalog-selection request the same way, with the result going to
     * callbackNavCatalogSelection.
     */
    public void callNavCatalogSelectionApi() {

        try {
            NavCatalogSelectionAPICall acApiCall = new NavCatalogSelectionAPICall(RDCApplication.this, 0);

            ACLAsyncTask<ACLApiResult<NavCatalogSelections>> acAPIAsyncTask = new ACLAsyncTask<>(RDCApplication.this);
            acAPIAsyncTask.setCallback(callbackNavCatalogSelection);
            acAPIAsyncTask.showProgressDialog(false);
            acAPIAsyncTask.setProgressText(getString(R.string.loading));
            acAPIAsyncTask.execute(acApiCall);
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Stores the result only when its status code is 1. Any other code, or an error, leaves the
     * previous Constants value as it was.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<NavCatalogSelections>> callbackNavCatalogSelection = new ACLAsyncTaskCompleteCallback<ACLApiResult<NavCatalogSelections>>() {
        @Override
        public void onResult(ACLApiResult<NavCatalogSelections> result) {
            if (result.getResult() != null) {
                if (result.getResult().getStatusCode() == 1) {
                    Constants.NAV_CATALOG_SELECTION = result.getResult();
                }
            }
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Each success replaces the list with a new one, so readers never see a mix of old and new
     * items. A synthetic entry with id -1, count 0 and the universe label comes first, followed by
     * the API items; for example, three items from the API give a list of four. An error keeps the
     * old list.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<List<Nav>>> callbackNavAllUniverse = new ACLAsyncTaskCompleteCallback<ACLApiResult<List<Nav>>>() {
        @Override
        public void onResult(ACLApiResult<List<Nav>> result) {
            if (result.getResult() != null) {
                Constants.NAV_ALL_UNIVERSE = new ArrayList<>();

                // insert the all-universe NAV
                Nav navEmpty = new Nav();
                navEmpty.setId(-1l);
                navEmpty.setCount(0);
                navEmpty.setLabel(RDCApplication.this.getContext().getString(R.string.label_universe));
                Constants.NAV_ALL_UNIVERSE.add(navEmpty);

                // insert NAV from API
                Constants.NAV_ALL_UNIVERSE.addAll(result.getResult());
            }
        }

        @Override
        public void onError() {
        }
    };

    private static ImageLoaderConfiguration CONFIG_IMAGE_LOADER = null;
    public static ImageLoader IMAGE_LOADER = null;
    public static DisplayImageOptions OPTIONS_IMAGE_LOADER = null;

    /**
     * Uses three loader threads at priority MIN_PRIORITY plus 2, which is 3, and a 2 MiB LRU
     * memory cache. Disc cache file names are MD5 hashes of the image keys. LIFO ordering loads
     * the most recently requested images first.
     */
    private void initImageLoader() {
        CONFIG_IMAGE_LOADER = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.MIN_PRIORITY + 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(CONFIG_IMAGE_LOADER);
        IMAGE_LOADER = ImageLoader.getInstance();

        // The same placeholder is shown while loading, for an empty URI and on failure. RGB_565
        // uses two bytes per pixel instead of four, at the cost of alpha.
        OPTIONS_IMAGE_LOADER = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.sta_defaut_vignette_big)
                .showImageForEmptyUri(R.drawable.sta_defaut_vignette_big)
                .showImageOnFail(R.drawable.sta_defaut_vignette_big)
                .delayBeforeLoading(100)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading()
                .build();
    }

    /**
     * Fetches the basket count with an HTTP GET built from the stored basket token. A non-200
     * status returns null; an exception is logged and returns the empty string it started with.
     */
    private class UpdateBasketValueTask extends ACLApiCallAbstract<String> {

        private final TextView basketCount;

        public UpdateBasketValueTask(Context context, int apiID, TextView tv) {
            super(context, apiID);
            basketCount = tv;
        }

        @Override
        public String execute() throws ACLException, TimeoutException {
            basketValueUpdateRunning = true;

            HttpParams httpParameters = new BasicHttpParams();
            // Only the connection timeout, 10,000 ms, is set; reading the response uses the
            // client's default.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);

            HttpClient client = new DefaultHttpClient(httpParameters);

            HttpResponse resp;
            String resultString = "";
            try {
                resp = client.execute(APIHelper.getHttpGetRequest(Constants
                        .getBasketCountURL(SharedPreferencesUtility.getBasketValue(RDCApplication.this,
                                "sharedPref:key_basket_token"))));
                if (resp.getStatusLine().getStatusCode() != 200) {

                    resultString = null;

                } else {
                    // parseResponse runs inside this try, so its parsing errors are caught and
                    // logged here.
                    resultString = parseResponse(resp.getEntity().getContent());
                }
            } catch (Exception e) {
                ALog.e(e);
            } finally {
                // Runs on every path so the client's connections are released after a single
                // request.
                client.getConnectionManager().shutdown();
            }

            return resultString;
        }

        /**
         * Reads the whole body line by line, adding the system line separator after each line,
         * then parses it as a JSON object. It reads cart_count as a string and passes it to the
         * shared basket object. For example, a body of {"cart_count":3} yields "3".
         */
        @Override
        public String parseResponse(InputStream response) throws ACLException {
            String jsonString = "";
            try {

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        response));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");

                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                }
                in.close();

                jsonString = sb.toString();

            } catch (Exception e) {
                // A read failure is only logged and leaves jsonString empty before parsing.
                ALog.e(AutoCompleteAPICall.class, "parseResponse", e);
            }
            JsonParser parser = new JsonParser();
            JsonElement json = parser.parse(jsonString);

            String cartValue = json.getAsJsonObject().get("cart_count")
                    .getAsString();

            RDCApplication.this.basketObj.changeBasket(cartValue, RDCApplication.this);

            return cartValue;
        }
    }
}
