/*
 * Shows the splash screen, records how the app was opened, then runs a startup bootstrap request
 * and, when credentials are saved, a silent login followed by wishlist, customer and address
 * requests. Each request registers in asyncResults as pending (null) and is set to true when its
 * callback ends, and the completion callbacks call launchIfCompleted. Once nothing is pending,
 * launchIfCompleted asks a remote service for an interstitial and opens either that screen or
 * BaseFragmentActivity. A delayed GOTO_HOME2 message gives a second route that goes straight to
 * BaseFragmentActivity if all work is done when it fires. onDestroy releases the views and reports
 * to the Capptain agent whether the cart is empty.
 */
package com.fenvotix.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.api.interstitial.Interstitial;
import com.fenvotix.model.Bootstrap;
import com.fenvotix.model.account.AccountWishlist;
import com.fenvotix.model.account.Addresses;
import com.fenvotix.model.account.Anicos;
import com.fenvotix.model.account.Authentification;
import com.fenvotix.model.account.Customer;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.util.ALog;
import com.fenvotix.util.BootstrapHelper;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.XitiHelper;
import com.evriza.capptain.android.sdk.CapptainAgent;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class SplashActivity extends Activity {

	// delai en millisecondes avant de tenter de passer a l'accueil
	private static int DELAY_SPLASH_SCREEN = 4000;



	/**
	 * Gathers the deep-link extras in onCreate and gets its target class only at launch; the
	 * interstitial route builds a fresh Intent, so these extras travel only on the direct route to
	 * BaseFragmentActivity.
	 */
	private Intent home = new Intent();

	/**
	 * Keyed by the constants below: null means the task is still running, and true means it ended,
	 * whatever its outcome. A key is added only when its task starts, so a task that never starts
	 * cannot hold the launch back.
	 */
	private HashMap<String, Boolean> asyncResults = new HashMap<String, Boolean>();
	private final static String BOOTSTRAP = "BOOTSTRAP";
	private final static String WISHLIST = "WISHLIST";
	private final static String CUSTOMER = "CUSTOMER";
	private final static String ADDRESS = "ADDRESS";
	private final static String AUTH = "AUTH";

	final static private int GOTO_HOME2 = 20;
	/**
	 * Unlike launchIfCompleted, this skips the interstitial request and opens the home screen
	 * directly, and only if no task is pending. Example: with no saved credentials the map holds
	 * only BOOTSTRAP, so after 4000 ms the home screen opens only if the bootstrap has already
	 * answered.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GOTO_HOME2:
					if (areAsyncTasksCompleted())
						runOnUiThread(runOnUIThreadStartActivity);
					break;
				default:
					break;
			}
		}

	};

	private Runnable runOnUIThreadStartActivity = new Runnable() {
		public void run() {
			// finish() makes isFinishing() return true, so a trigger that arrives after a launch
			// has already finished the activity opens nothing.
			if (!SplashActivity.this.isFinishing()) {
				home.setClass(SplashActivity.this,
						BaseFragmentActivity.class);
				home.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(home);
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.screen_splash_static2);



		Uri data = null;
		try {
			data = this.getIntent().getData();
			if (data != null) {
				String uri_string = data.toString();
				// A "&rdcpush" marker sets origin 2 and is stripped before the URI is forwarded;
				// any other URI sets origin 1, and no URI at all sets 0.
				if (uri_string.contains("&rdcpush")) {
					XitiHelper.setOriginSTC(2);
					uri_string = uri_string.replace("&rdcpush", "");
				} else {
					XitiHelper.setOriginSTC(1);
				}

				// Only URIs with this scheme are forwarded, in the open_url extra together with
				// the extra_rule flag.
				if (uri_string.startsWith("m-commerce.rdc://")) {
					home.putExtra("extra_rule",
							"no_url_encode");
					home.putExtra("open_url", uri_string);
				}
				ALog.i("DATA SCHEME: " + data.toString());
			} else {
				XitiHelper.setOriginSTC(0);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}


		// Les operations Async du Splash Screen

		// Bootstrap
		bootstrap();

		// silent auth && Anicos
		this.silentAuth();
		// The Anicos request has no entry in asyncResults, so the launch never waits for it; a
		// null result or an error stores null. The saved authentication is loaded into the account
		// at once, before the silent login answers, and a successful login replaces it later.
		if (Constants.getAccountInstance() != null) {

			Constants.getAccountInstance().network_helper.getAnicos(
					getApplicationContext(),
					new ACLAsyncTaskCompleteCallback<ACLApiResult<Anicos>>() {
						@Override
						public void onResult(ACLApiResult<Anicos> result) {
							if (result.getResult() != null) {
								Constants.getAccountInstance().setAnicos(
										result.getResult());
							} else {
								Constants.getAccountInstance().setAnicos(null);
							}
						}

						@Override
						public void onError() {
							Constants.getAccountInstance().setAnicos(null);
						}
					});
			Authentification auth = SharedPreferencesUtility
					.getAccountAuthentification(getApplicationContext(),
							"sharedPref:key_account_auth");
			Constants.getAccountInstance().setAuthentification(auth);
		}

		Constants.NAV_CATALOG_SELECTION = null;
		RDCApplication.getInstance().callNavCatalogSelectionApi();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constants.setScreenDensity(dm.density);
	}

	/**
	 * Returns true when no entry is null, and an empty map also gives true. Example: {BOOTSTRAP:
	 * true, AUTH: null} gives false, and once AUTH becomes true it gives true.
	 */
	private boolean areAsyncTasksCompleted() {
		boolean completed = true;
		for (String asyncName : asyncResults.keySet()) {
			if (asyncResults.get(asyncName) == null) {
				completed = false;
			}
		}

		return completed;
	}

	/**
	 * Called each time a task ends, but it acts only once all of them are done. A successful reply
	 * while the activity is still running opens InterstitialActivity_ with the body in "INTER". An
	 * unsuccessful reply or a network failure falls back to the home screen.
	 */
	private void launchIfCompleted() {
		if (areAsyncTasksCompleted()) {
			HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
			interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl("https://rdc-api.apopf.com")
					.client(client)
					.addConverterFactory(GsonConverterFactory.create())
					.build();
			InterstitialService interServ = retrofit.create(InterstitialService.class);
			Call<Interstitial> call = interServ.interstitial();
			call.enqueue(new retrofit2.Callback<Interstitial>() {
				@Override
				public void onResponse(Call<Interstitial> call, Response<Interstitial> response) {
					if (response.isSuccessful() && !SplashActivity.this.isFinishing()) {
						Intent i = new Intent(SplashActivity.this, InterstitialActivity_.class);
						i.putExtra("INTER", response.body());
						startActivity(i);
						finish();
					} else {

						runOnUiThread(runOnUIThreadStartActivity);
					}
				}

				@Override
				public void onFailure(Call<Interstitial> call, Throwable t) {
					runOnUiThread(runOnUIThreadStartActivity);
				}
			});
		}
	}

	/**
	 * Marks the bootstrap done from outside this class. The successful branch in bootstrap() does
	 * not set the entry itself, so the entry stays pending until this method is called.
	 */
	public void completeBootstrap() {
		asyncResults.put(BOOTSTRAP, true);
		launchIfCompleted();
	}

	/**
	 * The entry is set pending before the request goes out. A reply counts as valid only with
	 * status code 1 and a version above 0; it is then stored, parsed and its actions run, and the
	 * entry is left pending. A reply that fails any check, or an error, marks the entry done at
	 * once so the launch is not blocked.
	 */
	private void bootstrap() {
		asyncResults.put(BOOTSTRAP, null);
		BootstrapHelper.getInstance(this)
				.getBootstrapFromServer(
						new ACLAsyncTaskCompleteCallback<ACLApiResult<Bootstrap>>() {
							@Override
							public void onResult(
									ACLApiResult<Bootstrap> result) {

								if (result != null
										&& result.getResult() != null
										&& result.getResult().getStatusCode() == 1
										&& result.getResult().getVersion() > 0) {
									BootstrapHelper.getInstance(
											SplashActivity.this).setBootstrap(
											result.getResult());
									BootstrapHelper.getInstance(SplashActivity.this).parseBootstrap(result.getResult());
									BootstrapHelper
											.getInstance(SplashActivity.this)
											.doActions(SplashActivity.this);
								} else {

									asyncResults.put(BOOTSTRAP, true);
									launchIfCompleted();
								}
							}

							@Override
							public void onError() {
								asyncResults.put(BOOTSTRAP, true);
								launchIfCompleted();
							}
						});
	}

	private void silentAuth(){

		// Slots 0 and 1 are the two values passed to authenticate; the silent login runs only when
		// both are set.
		String[] credentials = SharedPreferencesUtility
				.getAccountConnexion(getApplicationContext());

		// Marks its entry done first, whatever the reply. A status other than 1 leaves the
		// wishlists untouched and clears silent_auth_OK.
		ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>> callbackWishlistGetList = new ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>>() {
			@Override
			public void onResult(ACLApiResult<AccountWishlist> result) {
				 asyncResults.put(WISHLIST, true);
				AccountWishlist accWishlist = result.getResult();
				if (accWishlist != null && accWishlist.getStatusCode() == 1) {
					Constants
							.getAccountInstance()
							.setWishlists(
									accWishlist.getLists());
				} else {
					Constants.silent_auth_OK = false;
				}

				// la wishlist est complete
				// on lance le shop si on a fini

				launchIfCompleted();

			}

			@Override
			public void onError() {
				asyncResults.put(WISHLIST, true);
				launchIfCompleted();
			}
		};

		// The address entry is marked done only when the reply carries a result; a null result
		// leaves it pending and calls nothing.
		ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>> callbackAddresses = new ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>>() {
			@Override
			public void onResult(ACLApiResult<Addresses> result) {
				if (result.getResult() != null) {
					asyncResults.put(ADDRESS, true);
					if (result.getResult().getStatusCode() == 1) {
						Constants
								.getAccountInstance()
								.setAddresses(
										result.getResult()
												.getAddresses());
					} else {
						Constants.silent_auth_OK = false;
					}

					launchIfCompleted();
				}
			}

			@Override
			public void onError() {
				asyncResults.put(ADDRESS, true);
				launchIfCompleted();
			}
		};


		ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>> callbackAccount = new ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>>() {
			@Override
			public void onResult(ACLApiResult<Customer> result) {
				// Customer is marked done when a result is present; a null result also marks the
				// entry done.
				if (result.getResult() != null) {
					asyncResults.put(CUSTOMER, true);
					if (result.getResult().getStatusCode() == 1) {
						Constants
								.getAccountInstance()
								.setCustomer(result.getResult());
					} else {
						Constants.silent_auth_OK = false;
					}


					launchIfCompleted();

				} else {
					asyncResults.put(CUSTOMER, true);
					launchIfCompleted();
				}
			}

			@Override
			public void onError() {
				asyncResults.put(CUSTOMER, true);
				launchIfCompleted();
			}
		};

		// A non-empty result tells the Capptain agent the user is identified, keeps the
		// authentication in memory and in preferences, and starts the three account requests. Any
		// other reply removes both stored items, clears silent_auth_OK and falls back to the
		// delayed message.
		ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> callbackAuthentification = new ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>>() {
			@Override
			public void onResult(ACLApiResult<Authentification> result) {

				if (result != null && result.getResult() != null
						&& !result.getResult().isEmptyObject()) {

					Bundle appInfo = new Bundle(1);
					appInfo.putBoolean("Utilisateur_identifie", true);
					CapptainAgent.getInstance(SplashActivity.this).sendAppInfo(
							appInfo);

					Constants.getAccountInstance().setAuthentification(
							result.getResult());
					SharedPreferencesUtility.saveAccountAuthentification(
							getApplicationContext(),
							"sharedPref:key_account_auth",
							result.getResult());
					// All entries are set pending before any request starts, so the first
					// reply cannot launch while another is still out.
					asyncResults.put(WISHLIST, null);
					asyncResults.put(CUSTOMER, null);
					asyncResults.put(ADDRESS, null);
					asyncResults.put(AUTH, true);


					// All three requests use the token from the authentication just stored; the
					// customer request also passes the user id.
					Constants
							.getAccountInstance()
							.network_helper
							.getWishlists(
								getApplicationContext(),
								callbackWishlistGetList,
									Constants.getAccountInstance().getAuthentification().getToken_id(),
							false,
							"");

					Constants
							.getAccountInstance()
							.network_helper
							.getAccount(
									getApplicationContext(),
									callbackAccount,
									Constants
											.getAccountInstance()
											.getAuthentification()
											.getToken_id(),
									Constants
											.getAccountInstance()
											.getAuthentification()
											.getUser_id(),
									false,
									null);
					Constants.getAccountInstance().network_helper.getAddresses(getApplicationContext(), callbackAddresses,
							Constants.getAccountInstance().getAuthentification().getToken_id(), false, null);

				} else {
					Bundle appInfo = new Bundle(1);
					appInfo.putBoolean("Utilisateur_identifie", false);
					CapptainAgent.getInstance(SplashActivity.this).sendAppInfo(
							appInfo);
					SharedPreferencesUtility.removeAccountAuthentification(
							getApplicationContext(),
							"sharedPref:key_account_auth");
					SharedPreferencesUtility
							.removeAccountConnexion(getApplicationContext());
					Constants.silent_auth_OK = false;
					asyncResults.put(AUTH, true);


					// The handler is null once onDestroy has run, so a reply that arrives after
					// that sends no message.
					if (handler != null)
						handler.sendEmptyMessageDelayed(GOTO_HOME2,DELAY_SPLASH_SCREEN);
				}
			}

			@Override
			public void onError() {
				// An error counts as done, not as a failed login: the stored credentials are kept
				// and silent_auth_OK is left as it was.
				asyncResults.put(AUTH, true);
				if (handler != null)
					handler.sendEmptyMessageDelayed(GOTO_HOME2,DELAY_SPLASH_SCREEN);
			}
		};

		ALog.d(credentials.toString());
		// With either value missing, no AUTH entry is added, so only the bootstrap can hold the
		// launch back.
		if (credentials[0] != null && credentials[1] != null) {
			asyncResults.put(AUTH, null);
			Constants
					.getAccountInstance()
					.network_helper
					.authenticate(
							getApplicationContext(),
							callbackAuthentification,
							credentials[0],
							credentials[1],
							false, null);
		} else {

			handler.sendEmptyMessageDelayed(GOTO_HOME2,DELAY_SPLASH_SCREEN);
			Bundle appInfo = new Bundle(1);
			appInfo.putBoolean("Utilisateur_identifie", false);
			CapptainAgent.getInstance(SplashActivity.this).sendAppInfo(appInfo);
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.splash_root));
		// Dropping the handler here is what the null checks in the login callback rely on.
		home = null;
		handler = null;
		System.gc();






		try {
			// Reports "Panier_vide" as true when the reply is null, its count is 0, or any step of
			// the result chain is null, and as false otherwise. An error reports nothing. A
			// NullPointerException thrown while starting the request reports true.
			CartUtility.getCartForCount(this,new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {

				@Override
				public void onResult(ACLApiResult<Cart> result) {
					Bundle appInfo = new Bundle(1);
					if (result != null) {
						try {
							if (result.getResult().getDetails().getCount() == 0) {
								appInfo.putBoolean("Panier_vide", true);
							} else {
								appInfo.putBoolean("Panier_vide", false);
							}
						} catch (NullPointerException e) {
							appInfo.putBoolean("Panier_vide", true);
						}

					} else {
						appInfo.putBoolean("Panier_vide", true);
					}

					sendCapptainAppInfo(appInfo);
				}

				@Override
				public void onError() {

				}
			});
		} catch (NullPointerException e) {
				Bundle appInfo = new Bundle(1);
				appInfo.putBoolean("Panier_vide", true);
				sendCapptainAppInfo(appInfo);
		}

	}

	private void sendCapptainAppInfo(Bundle appInfo) {
		CapptainAgent.getInstance(SplashActivity.this).sendAppInfo(appInfo);
	}


	/**
	 * Recurses depth first: each background drawable loses its callback, and a group's children
	 * are visited before removeAllViews empties it, because after that getChildAt would find
	 * nothing.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	private void checkForCrashes() {

	}


	/**
	 * The relative path is resolved against the base URL that launchIfCompleted gives to Retrofit.
	 */
	interface InterstitialService {
		@GET("interstitial")
		Call<Interstitial> interstitial();
	}
}
