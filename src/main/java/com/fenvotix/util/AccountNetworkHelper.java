/*
 * Starts the app's account-related server requests, one asynchronous task per request, and hands
 * each result to a callback supplied by the caller. Nearly every method follows the same sequence:
 * build an API call object from the context and request arguments, wrap it in a new ACLAsyncTask,
 * set the callback, configure the progress dialog and its text, then execute. The class keeps no
 * fields, so calls share no state and can be made in any order; the token and ids each request
 * needs are passed in by the caller. Only authenticate does more, also sending login info to
 * Capptain.
 */
package com.fenvotix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.R;
import com.fenvotix.api.AccountAddressAPICall;
import com.fenvotix.api.AccountAuthentificationAPICall;
import com.fenvotix.api.account.AddressDeleteAPICall;
import com.fenvotix.api.account.AddressGetAPICall;
import com.fenvotix.api.account.AddressGetListAPICall;
import com.fenvotix.api.account.AddressPatchAPICall;
import com.fenvotix.api.account.AddressPostAPICall;
import com.fenvotix.api.account.AnicosApiCall;
import com.fenvotix.api.account.AuthentificationAPICall;
import com.fenvotix.api.account.CustomerGetAPICall;
import com.fenvotix.api.account.CustomerPatchAPICall;
import com.fenvotix.api.account.CustomerPostAPICall;
import com.fenvotix.api.account.DocumentRequestGetListAPICall;
import com.fenvotix.api.account.NewsLettersGetListAPICall;
import com.fenvotix.api.account.NewsLettersPatchAPICall;
import com.fenvotix.api.account.OrderDetailGetListAPICall;
import com.fenvotix.api.account.OrderGetAPICall;
import com.fenvotix.api.account.OrderGetListAPICall;
import com.fenvotix.api.account.OrderProductReturnGetAPICall;
import com.fenvotix.api.account.OrderProductReturnGetListAPICall;
import com.fenvotix.api.account.OrderShippingGetListAPICall;
import com.fenvotix.api.account.PreferenceGetListAPICall;
import com.fenvotix.api.account.PreferencePostAPICall;
import com.fenvotix.api.account.SearchAccountDeleteAPICall;
import com.fenvotix.api.account.SearchAccountGetAPICall;
import com.fenvotix.api.account.SearchAccountGetListAPICall;
import com.fenvotix.api.account.SearchAccountPostAPICall;
import com.fenvotix.api.account.SponsorAPICall;
import com.fenvotix.api.account.UploadLotGetAPICall;
import com.fenvotix.api.account.UploadLotPostAPICall;
import com.fenvotix.api.account.WishlistDeleteAPICall;
import com.fenvotix.api.account.WishlistGetAPICall;
import com.fenvotix.api.account.WishlistGetListAPICall;
import com.fenvotix.api.account.WishlistItemDeleteAPICall;
import com.fenvotix.api.account.WishlistItemPostAPICall;
import com.fenvotix.api.account.WishlistPostAPICall;
import com.fenvotix.api.account.WishlistUpdateAPICall;
import com.fenvotix.model.Preferences;
import com.fenvotix.model.account.AccountWishlist;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.account.Addresses;
import com.fenvotix.model.account.Anicos;
import com.fenvotix.model.account.Authentification;
import com.fenvotix.model.account.Customer;
import com.fenvotix.model.account.DocumentRequests;
import com.fenvotix.model.account.NewsLetter;
import com.fenvotix.model.account.NewsLetters;
import com.fenvotix.model.account.Order;
import com.fenvotix.model.account.OrderDetail;
import com.fenvotix.model.account.Orders;
import com.fenvotix.model.account.ProductReturn;
import com.fenvotix.model.account.ProductReturns;
import com.fenvotix.model.account.Search;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.model.account.Shippings;
import com.fenvotix.model.account.Sponsors;
import com.fenvotix.model.account.UploadLots;
import com.fenvotix.model.account.Wishlist;
import com.evriza.capptain.android.sdk.CapptainAgent;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;

/**
 * Each method returns void and builds its own call object and task, so results reach the caller
 * only through the callback, and one instance can start many requests without them affecting each
 * other.
 */
public class AccountNetworkHelper
{
	/**
	 * Sends the login request, then waits on that same task, on a thread of its own, to report the
	 * user id to Capptain. The task is started before the wait, so the callback is attached first. When login or password
	 * is null, nothing is sent, the callback is never invoked and no Capptain info is reported.
	 */
	public void authenticate(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> callbackAuth, String login, String password, boolean progress, String progressTxt)
	{
		if (login != null && password != null)
		{
			AuthentificationAPICall
					acApiCall;

			// The 0 passed here is the same second argument that every call constructor in this
			// class receives.
			acApiCall = new AuthentificationAPICall(context, 0, login, password);


			ACLAsyncTask<ACLApiResult<Authentification>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Authentification>>(
					context);
			// The callback and dialog settings are applied before execute so that they are in
			// place when the request starts.
			acAPIAsyncTask.setCallback(callbackAuth);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			// The user id report below reads the result of this same task, so it depends on this
			// request and on nothing else.
			acAPIAsyncTask.execute(acApiCall);

			// Waits for the authentication result, off the calling thread, to report the user id
			// to Capptain
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The capacity of 1 matches the single entry put into this bundle.
						Bundle appInfo = new Bundle(1);
						// get() blocks this background thread, not the caller, until the task
						// finishes. For example, a result whose user id is "4521" is sent as the
						// int 4521. A null result, or a user id that is null or not numeric,
						// throws an exception, which the handlers below catch.
						appInfo.putInt("ID_utilisateur", Integer.parseInt(acAPIAsyncTask.get().getResult().getUser_id()));
						CapptainAgent.getInstance(context).sendAppInfo(appInfo);
					}
					catch (InterruptedException e)
					{
						// Raised if this thread is interrupted while waiting; the report is
						// skipped and the thread ends.
						e.printStackTrace();
					}
					catch (ExecutionException e)
					{
						// Raised if the task failed with an exception; no id is reported.
						e.printStackTrace();
					}
					catch (NullPointerException e)
					{
						// This handler must come before the RuntimeException handler, because
						// NullPointerException is a subclass and Java rejects a subclass catch
						// placed after its superclass.
						e.printStackTrace();
					}
					catch (RuntimeException e)
					{
						// Also catches NumberFormatException from parseInt when the user id is not
						// a plain integer.
						e.printStackTrace();
					}
					catch (Throwable t)
					{
						// After the handlers above, only Errors and other unchecked throwables
						// remain, so the rethrow compiles without a throws clause and ends the
						// thread with that error.
						throw t;
					}
				}
			}).start();
			// Sent at once whenever login and password are non-null, whether or not the id report
			// above later obtains a user id.
			Bundle appInfo = new Bundle(1);
			// This runs on the calling thread right after the background thread starts, so it can
			// reach Capptain before the user id report does.
			appInfo.putBoolean("Utilisateur_identifie", true);
			CapptainAgent.getInstance(context).sendAppInfo(appInfo);
		}
	}

	/**
	 * Sends the new customer's fields from nameValuePairs. No token is taken, and the request
	 * always runs with no progress dialog and empty text. The constant 1 is passed where
	 * getAccount passes 2.
	 */
	public void createAccount(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>> callbackCustomer, List<NameValuePair> nameValuePairs)
	{
			CustomerPostAPICall
					acApiCall;

			acApiCall = new CustomerPostAPICall(context, 0, 1, nameValuePairs);

			ACLAsyncTask<ACLApiResult<Customer>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Customer>>(
					context);
			acAPIAsyncTask.setCallback(callbackCustomer);
			acAPIAsyncTask.showProgressDialog(false);
			acAPIAsyncTask.setProgressText("");

			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches the customer for user_id, authorised by token. The caller decides whether a progress
	 * dialog is shown and what text it shows.
	 */
	public void getAccount(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>> callbackAccount, String token, String user_id, boolean progress, String progressTxt)
	{
			CustomerGetAPICall
					acApiCall;

			acApiCall = new CustomerGetAPICall(context, 0, 2, token, user_id);


			ACLAsyncTask<ACLApiResult<Customer>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Customer>>(
					context);
			acAPIAsyncTask.setCallback(callbackAccount);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);

	}

	/**
	 * Creates an address from the form fields in nameValuePairs. The server's Address reply is
	 * delivered to callbackAddress.
	 */
	public void addAddress(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Address>> callbackAddress, String token, List<NameValuePair> nameValuePairs, boolean progress, String progressTxt)
	{
			AddressPostAPICall
					acApiCall;

			acApiCall = new AddressPostAPICall(context, 0, token, nameValuePairs);

			ACLAsyncTask<ACLApiResult<Address>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Address>>(
					context);
			acAPIAsyncTask.setCallback(callbackAddress);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);

			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Removes the address identified by idAddress. The result type is still Address, the same as
	 * for add and modify, so one callback type can serve all three.
	 */
	public void deleteAddress(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Address>> callbackAddress, String token, String idAddress, boolean progress, String progressTxt)
	{
			AddressDeleteAPICall
					acApiCall;

			acApiCall = new AddressDeleteAPICall(context, 0, token, idAddress);

			ACLAsyncTask<ACLApiResult<Address>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Address>>(
					context);
			acAPIAsyncTask.setCallback(callbackAddress);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Builds the same AddressPatchAPICall as updateAddress. The only difference is that here the
	 * caller controls the progress dialog, while updateAddress always runs without one.
	 */
	public void modifyAddress(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Address>> callbackAddress, String token, String idAddress, List<NameValuePair> nameValuePairs, boolean progress, String progressTxt)
	{
			AddressPatchAPICall
					acApiCall;

			acApiCall = new AddressPatchAPICall(context, 0, token, idAddress, nameValuePairs);


			ACLAsyncTask<ACLApiResult<Address>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Address>>(
					context);
			acAPIAsyncTask.setCallback(callbackAddress);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Private helper for optin and optout. It reads the id and optin value from the NewsLetter
	 * object and runs with the dialog off and no progress text set.
	 */
	private void modifyNewsletter(Context context,
								  final ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>
										  callbackNewsLetter, String token, NewsLetter newsletter)
	{
			NewsLettersPatchAPICall
					acApiCall;

			// A null newsletter throws NullPointerException here, before any task is created, so
			// the callback is never reached.
			acApiCall = new NewsLettersPatchAPICall(context, 0, token, newsletter.getId_newsletter(), newsletter.getOptin());

			ACLAsyncTask<ACLApiResult<Integer>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Integer>>(
					context);
			acAPIAsyncTask.setCallback(callbackNewsLetter);
			acAPIAsyncTask.showProgressDialog(false);

			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * This public overload takes the newsletter id and optin value as strings directly, instead of
	 * reading them from a NewsLetter, and lets the caller control the dialog.
	 */
	public void modifyNewsletter(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callbackNewsLetter, String token, String idNewsletter, String optin, boolean progress, String progressTxt)
	{
			NewsLettersPatchAPICall
					acApiCall;

			acApiCall = new NewsLettersPatchAPICall(context, 0, token, idNewsletter, optin);


			ACLAsyncTask<ACLApiResult<Integer>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Integer>>(
					context);
			acAPIAsyncTask.setCallback(callbackNewsLetter);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Sends the optin value the newsletter object already holds, without changing it. What the
	 * server receives therefore depends on that object's current getOptin() value.
	 */
	public void optin(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callbackNewsLetter, String token, NewsLetter newsletter)
	{
			modifyNewsletter(context, callbackNewsLetter, token, newsletter);
	}

	/**
	 * Issues exactly the same request as optin: the value sent is whatever getOptin() returns on
	 * the passed object.
	 */
	public void optout(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callbackNewsLetter, String token, NewsLetter newsletter)
	{
			modifyNewsletter(context, callbackNewsLetter, token, newsletter);
	}

	/**
	 * Submits the fields in nameValuePairs through SponsorAPICall. The reply is typed as Sponsors,
	 * and no progress dialog is shown.
	 */
	public void createSponsor(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Sponsors>> callbackSponsor, String token, List<NameValuePair> nameValuePairs)
	{
			SponsorAPICall
					acApiCall;

			acApiCall = new SponsorAPICall(context, 0, token, 1, nameValuePairs);

			ACLAsyncTask<ACLApiResult<Sponsors>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Sponsors>>(
					context);
			acAPIAsyncTask.setCallback(callbackSponsor);
			acAPIAsyncTask.showProgressDialog(false);
			acAPIAsyncTask.setProgressText("");

			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Lists the account's addresses. This call and getDeliveryAddresses build the same call class,
	 * and this one omits the trailing argument.
	 */
	public void getAddresses(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>> callback, String token_id, boolean progress, String progressTxt)
	{
			AddressGetListAPICall
					acApiCall;

			acApiCall = new AddressGetListAPICall(context, 0, token_id, 2);

			ACLAsyncTask<ACLApiResult<Addresses>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Addresses>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Uses AccountAddressAPICall instead of AddressGetListAPICall. The caller's type value is
	 * forwarded unchanged as the last constructor argument.
	 */
	public void getAddressesByType(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>> callback, String token_id, boolean progress, String progressTxt, int type)
	{
			AccountAddressAPICall
					acApiCall;

			acApiCall = new AccountAddressAPICall(context, 0, token_id, 2, type);

			ACLAsyncTask<ACLApiResult<Addresses>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Addresses>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Differs from getAddresses only by the extra trailing argument 1 passed to
	 * AddressGetListAPICall. The reply type and dialog handling are the same.
	 */
	public void getDeliveryAddresses(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>> callback, String token_id, boolean progress, String progressTxt)
	{
			AddressGetListAPICall
					acApiCall;

			acApiCall = new AddressGetListAPICall(context, 0, token_id, 2,1);

			ACLAsyncTask<ACLApiResult<Addresses>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Addresses>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches the account's newsletter list. Items from it can be passed to optin or optout, which
	 * read each item's id and optin value.
	 */
	public void getNewsletters(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<NewsLetters>> callback, String token_id, boolean progress, String progressTxt)
	{
			NewsLettersGetListAPICall
					acApiCall;

			acApiCall = new NewsLettersGetListAPICall(context, 0, token_id);

			ACLAsyncTask<ACLApiResult<NewsLetters>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<NewsLetters>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches the order list for the token. In this constructor the constant 2 comes before the
	 * token, unlike in getAddresses, where it follows the token.
	 */
	public void getOrders(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Orders>> callback, String token_id, boolean progress, String progressTxt)
	{
			OrderGetListAPICall
					acApiCall;

			acApiCall = new OrderGetListAPICall(context, 0, 2, token_id);

			ACLAsyncTask<ACLApiResult<Orders>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Orders>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches detail for one order, given by order_id. The reply arrives as a single OrderDetail.
	 */
	public void getDetails(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<OrderDetail>> callback, String token_id, String order_id, boolean progress, String progressTxt)
	{
			OrderDetailGetListAPICall
					acApiCall;

			acApiCall = new OrderDetailGetListAPICall(context, 0, token_id, order_id, 2);

			ACLAsyncTask<ACLApiResult<OrderDetail>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<OrderDetail>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches document requests for user_id. Both the token and the user id are required by the
	 * call object.
	 */
	public void getDocuments(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<DocumentRequests>> callback, String token_id, String user_id, boolean progress, String progressTxt)
	{
			DocumentRequestGetListAPICall
					acApiCall;

			acApiCall = new DocumentRequestGetListAPICall(context, 0, token_id, user_id, 2);

			ACLAsyncTask<ACLApiResult<DocumentRequests>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<DocumentRequests>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches the upload lots of one order. All three ids are forwarded, in the order token, user,
	 * order.
	 */
	public void getUploadLots(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<UploadLots>> callback, String token_id, String user_id, String order_id, boolean progress, String progressTxt)
	{
			UploadLotGetAPICall
					acApiCall;

			acApiCall = new UploadLotGetAPICall(context, 0, token_id, user_id, order_id, 2);

			ACLAsyncTask<ACLApiResult<UploadLots>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<UploadLots>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);

	}

	/**
	 * Uploads img, together with documentType and userMessage, for the given order. The bitmap
	 * object itself is handed to the call object, and the reply is typed as an Integer.
	 */
	public void postUploadLots(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callback, String token_id, String user_id, String order_id, Bitmap img, String documentType, String userMessage, boolean progress, String progressTxt)
	{
			UploadLotPostAPICall
					acApiCall;

			acApiCall = new UploadLotPostAPICall(context, 0, token_id, user_id, order_id, img, documentType, userMessage, 1);

			ACLAsyncTask<ACLApiResult<Integer>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Integer>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);

			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches the shipping entries of one order, given by order_id.
	 */
	public void getShippings(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Shippings>> callback, String token_id, String order_id, boolean progress, String progressTxt)
	{
			OrderShippingGetListAPICall
					acApiCall;

			acApiCall = new OrderShippingGetListAPICall(context, 0, token_id, order_id, 2);

			ACLAsyncTask<ACLApiResult<Shippings>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Shippings>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Unlike most methods here, the dialog is always shown, with the text from R.string.loading,
	 * so a context that can resolve resources is required.
	 */
	public void getPreferences(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Preferences>> callback, String token_id)
	{
		// Any exception thrown while building or starting the task is printed and not rethrown, so
		// this method never reports the failure to its caller.
		try
		{
			PreferenceGetListAPICall
					acApiCall;
			acApiCall = new PreferenceGetListAPICall(context, 0, token_id);
			ACLAsyncTask<ACLApiResult<Preferences>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Preferences>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(true);
			acAPIAsyncTask.setProgressText(context.getString(R.string.loading));
			acAPIAsyncTask.execute(acApiCall);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the saved search list. It always runs without a progress dialog.
	 */
	public void getSearch(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Search>> callback, String token_id)
	{
			SearchAccountGetListAPICall
					acApiCall;

			acApiCall = new SearchAccountGetListAPICall(context, 0, token_id);

			ACLAsyncTask<ACLApiResult<Search>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Search>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(false);
			acAPIAsyncTask.setProgressText("");
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches all wishlists of the account as one AccountWishlist object. Single lists are fetched
	 * with getWishlist.
	 */
	public void getWishlists(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>> callback, String token_id, boolean progress, String progressTxt)
	{
			WishlistGetListAPICall
					acApiCall;

			acApiCall = new WishlistGetListAPICall(context, 0, token_id, 2);

			ACLAsyncTask<ACLApiResult<AccountWishlist>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<AccountWishlist>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches one address by address_id, always without a dialog. getAddresses returns the full
	 * list instead.
	 */
	public void getAddress(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Address>> callback, String token_id, String address_id)
	{
			AddressGetAPICall
					acApiCall;

			acApiCall = new AddressGetAPICall(context, 0, token_id, address_id, 2);

			ACLAsyncTask<ACLApiResult<Address>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Address>>(
					context);

			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(false);
			acAPIAsyncTask.setProgressText("");
			acAPIAsyncTask.execute(acApiCall);

	}

	/**
	 * Fetches a single order by order_id. The argument order matches getOrders: the constant, then
	 * the token, then the id.
	 */
	public void getOrder(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Order>> callback, String token_id, String order_id, boolean progress, String progressTxt)
	{
			OrderGetAPICall
					acApiCall;

			acApiCall = new OrderGetAPICall(context, 0, 2, token_id, order_id);

			ACLAsyncTask<ACLApiResult<Order>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Order>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches one saved search by search_param_id. The reply type is SearchParam, the same type
	 * addSearchPreference delivers.
	 */
	public void getSearchParam(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<SearchParam>> callback, String token_id, String search_param_id)
	{
			SearchAccountGetAPICall
					acApiCall;

			acApiCall = new SearchAccountGetAPICall(context, 0, token_id, search_param_id);

			ACLAsyncTask<ACLApiResult<SearchParam>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<SearchParam>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(false);
			acAPIAsyncTask.setProgressText("");
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches one wishlist by wishlist_id. The caller controls the progress dialog.
	 */
	public void getWishlist(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Wishlist>> callback, String token_id, String wishlist_id, boolean progress, String progressTxt)
	{
			WishlistGetAPICall
					acApiCall;

			acApiCall = new WishlistGetAPICall(context, 0, token_id, wishlist_id);

			ACLAsyncTask<ACLApiResult<Wishlist>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Wishlist>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches one product return by product_return_id. The constant 2 precedes the token here, as
	 * in getOrder.
	 */
	public void getProductReturn(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<ProductReturn>> callback, String token_id, String product_return_id, boolean progress, String progressTxt)
	{
			OrderProductReturnGetAPICall
					acApiCall;

			acApiCall = new OrderProductReturnGetAPICall(context, 0, 2, token_id, product_return_id);

			ACLAsyncTask<ACLApiResult<ProductReturn>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<ProductReturn>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Fetches every product return of the account. Single returns are fetched with
	 * getProductReturn.
	 */
	public void getProductReturns(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<ProductReturns>> callback, String token_id, boolean progress, String progressTxt)
	{
			OrderProductReturnGetListAPICall
					acApiCall;

			acApiCall = new OrderProductReturnGetListAPICall(context, 0, 2, token_id);

			ACLAsyncTask<ACLApiResult<ProductReturns>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<ProductReturns>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Creates a wishlist from nameValuePairs. The reply is the new Wishlist.
	 */
	public void addWishlist(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Wishlist>> callback, String token_id, List<NameValuePair> nameValuePairs, boolean progress, String progressTxt)
	{
			WishlistPostAPICall
					acApiCall;

			acApiCall = new WishlistPostAPICall(context, 0, token_id, 1, nameValuePairs);

			ACLAsyncTask<ACLApiResult<Wishlist>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Wishlist>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Adds an item, given by idRef, with its fields to a wishlist. The reply is an Integer, the
	 * same type the other wishlist changes deliver.
	 */
	public void addWishlistItem(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callback, String token_id, String idRef, List<NameValuePair> nameValuePairs, boolean ProgressEnabled, String progressText)
	{
			WishlistItemPostAPICall
					acApiCall;

			acApiCall = new WishlistItemPostAPICall(context, 0, token_id, 1, idRef, nameValuePairs);

			ACLAsyncTask<ACLApiResult<Integer>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Integer>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(ProgressEnabled);
			acAPIAsyncTask.setProgressText(progressText);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Saves a search from nameValuePairs. The reply is the stored SearchParam, and no dialog is
	 * shown.
	 */
	public void addSearchPreference(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<SearchParam>> callback, String token_id, List<NameValuePair> nameValuePairs)
	{
			SearchAccountPostAPICall
					acApiCall;

			acApiCall = new SearchAccountPostAPICall(context, 0, token_id, nameValuePairs);

			ACLAsyncTask<ACLApiResult<SearchParam>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<SearchParam>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(false);
			acAPIAsyncTask.setProgressText("");
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * The same request as modifyAddress, but with the dialog always off and empty progress text.
	 */
	public void updateAddress(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Address>> callback, String token_id, String address_id, List<NameValuePair> nameValuePairs)
	{
			AddressPatchAPICall
					acApiCall;

			acApiCall = new AddressPatchAPICall(context, 0, token_id, address_id, nameValuePairs);

			ACLAsyncTask<ACLApiResult<Address>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Address>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(false);
			acAPIAsyncTask.setProgressText("");
			acAPIAsyncTask.execute(acApiCall);

	}

	/**
	 * Changes the fields of the customer identified by user_id. The reply is the Customer, the
	 * same type getAccount delivers.
	 */
	public void updateAccount(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>> callback, String token_id, String user_id, List<NameValuePair> nameValuePairs, boolean progress, String progressTxt)
	{
			CustomerPatchAPICall
					acApiCall;

			acApiCall = new CustomerPatchAPICall(context, 0, token_id, user_id, nameValuePairs);

			ACLAsyncTask<ACLApiResult<Customer>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Customer>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Changes the wishlist identified by idWishlist using the fields in nameValuePairs. The reply
	 * is typed as an Integer.
	 */
	public void updateWishlist(Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callback, String token_id, String idWishlist, List<NameValuePair> nameValuePairs, boolean progress, String progressTxt)
	{
			WishlistUpdateAPICall
					acApiCall;

			acApiCall = new WishlistUpdateAPICall(context, 0, token_id, idWishlist, nameValuePairs);

			ACLAsyncTask<ACLApiResult<Integer>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Integer>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Package-private, unlike the other wishlist methods, so it is only callable from
	 * com.fenvotix.util. It always runs without a dialog.
	 */
	void deleteWishlistItem(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callback, String token_id, String wishlist_id, String wishlist_item_id)
	{
			WishlistItemDeleteAPICall
					acApiCall;

			// Both the wishlist id and the item id are needed to target a single item.
			acApiCall = new WishlistItemDeleteAPICall(context, 0, token_id, wishlist_id, wishlist_item_id);

			ACLAsyncTask<ACLApiResult<Integer>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Integer>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(false);
			acAPIAsyncTask.setProgressText("");
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Deletes a whole wishlist by wishlist_id. The reply is typed as an Integer, as for item
	 * deletion.
	 */
	public void deleteWishlist(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callback, String token_id, String wishlist_id, boolean progress, String progressTxt)
	{
			WishlistDeleteAPICall
					acApiCall;

			acApiCall = new WishlistDeleteAPICall(context, 0, token_id, wishlist_id);

			ACLAsyncTask<ACLApiResult<Integer>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Integer>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Deletes the saved search identified by searchparam_id, always without a dialog.
	 */
	public void deleteSearchPreference(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callback, String token_id, String searchparam_id)
	{
			SearchAccountDeleteAPICall
					acApiCall;

			acApiCall = new SearchAccountDeleteAPICall(context, 0, token_id, searchparam_id);

			ACLAsyncTask<ACLApiResult<Integer>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Integer>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(false);
			acAPIAsyncTask.setProgressText("");
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * This method and createAccount are the only ones that take no token. This one also takes no
	 * other arguments, so the call object receives only the context and 0.
	 */
	public void getAnicos(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Anicos>> callback)
	{
			AnicosApiCall
					acApiCall;

			acApiCall = new AnicosApiCall(context, 0);

			ACLAsyncTask<ACLApiResult<Anicos>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Anicos>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(false);
			acAPIAsyncTask.setProgressText("");
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Sends the token through AccountAuthentificationAPICall with the constant 6. The reply is
	 * typed as Authentification, the same type authenticate delivers, but no Capptain info is
	 * sent.
	 */
	public void deconnectUser(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> callback, String token, boolean progress, String progressTxt)
	{
			AccountAuthentificationAPICall
					acApiCall;

			acApiCall = new AccountAuthentificationAPICall(context, 0, token, 6);

			ACLAsyncTask<ACLApiResult<Authentification>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Authentification>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Posts the fields in nameValuePairs. The reply is the Preferences type that getPreferences
	 * delivers, but here the caller controls the dialog and its text.
	 */
	public void updatePreferences(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Preferences>> callback, String token, List<NameValuePair> nameValuePairs, boolean progress, String progressTxt)
	{
			PreferencePostAPICall acApiCall;

			acApiCall = new PreferencePostAPICall(context, 0, token, nameValuePairs);

			ACLAsyncTask<ACLApiResult<Preferences>>
					acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Preferences>>(
					context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(progress);
			acAPIAsyncTask.setProgressText(progressTxt);
			acAPIAsyncTask.execute(acApiCall);
	}
}
