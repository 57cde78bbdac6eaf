/*
 * Runs one local database operation through ORMOperator and reports it as an ACLApiResult wrapping
 * a QueryObject with a numeric status, instead of parsing a network response. A constructor fixes
 * the operation code (type_query), the entity code (type_result), an optional key/value pair, and
 * either a list or a single object. execute dispatches on type_query to one private handler. Each
 * handler picks the ORMOperator call by entity code or by runtime class, and catches any exception
 * as a failure. It then writes the status and any result into the shared obj. Handlers may
 * overwrite type_result with -1 as a "not handled" marker, and that value persists for later calls
 * on the same instance.
 */
package com.fenvotix.api.db;

import android.content.Context;

import com.activeandroid.Model;
import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.db.ORMOperator;
import com.fenvotix.db.QueryObject;
import com.fenvotix.model.account.Account;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.account.Detail;
import com.fenvotix.model.account.HomeCategory;
import com.fenvotix.model.account.NewsLetter;
import com.fenvotix.model.account.Order;
import com.fenvotix.model.account.ProductReturn;
import com.fenvotix.model.account.Search;
import com.fenvotix.model.account.SearchBrand;
import com.fenvotix.model.account.SearchCategory;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.model.account.Shipping;
import com.fenvotix.model.account.Wishlist;
import com.fenvotix.model.account.WishlistItem;
import com.fenvotix.util.Utils;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class DBApiCall extends ACLApiCallAbstract<ACLApiResult<QueryObject>>{
	
	/**
	 * Operation codes read from type_query by execute; the seven values 0 to 6 each map to one
	 * handler, and any other value falls to the default branch.
	 */
	private static final int GET_LIST = 1;
	
	private static final int GET_OBJECT = 0;
	
	private static final int INSERT_LIST = 5;
	 
	private static final int INSERT_OBJECT = 4;
	
	private static final int DELETE_LIST = 3;
	
	private static final int DELETE_OBJECT = 2;
	
	private static final int UPDATE = 6;
	  
	/**
	 * Returned by execute when type_query matches no case, giving status 1.
	 */
	private static final int TYPE_QUERY_UNKNOWN = 1;
	
	public static final int TYPE_GET_OR_VALUE_ID_FOR_GET_OBJECT_NOT_VALID = 2;
	
	public static final int TYPE_NEWSLETTER = 3;
	
	/**
	 * Operation selector fixed at construction; compared against GET_OBJECT through UPDATE.
	 */
	private int type_query;
	
	/**
	 * Entity selector compared by the get and delete handlers; update and insert handlers ignore
	 * its value and only set it to -1 when nothing matched.
	 */
	private int type_result;
	
	/**
	 * Entity codes compared with type_result. Some values repeat: TYPE_OFFER and TYPE_ADDRESS are
	 * both 0, so a caller passing TYPE_OFFER gets address behavior.
	 */
	private static final int TYPE_ADDRESS = 0;
	
	private static final int TYPE_ADDRESSES = 1;
	
	private static final int TYPE_CUSTOMER = 2;
	
	private static final int TYPE_OFFER = 0;
	
	private static final int TYPE_NEWSLETTERS = 4;
	
	private static final int TYPE_ORDER = 5;
	
	private static final int TYPE_ORDERS = 6;
	
	public static final int TYPE_ORDER_DETAIL = 7;
	
	public static final int TYPE_ORDER_DETAILS = 8;
	
	public static final int TYPE_ORDER_SHIPPINGS = 9;
	
	private static final int TYPE_PRODUCTS_RETURNS = 11;
	
	private static final int TYPE_PRODUCT_RETURN = 10;
	
	/**
	 * Exactly one of objects and object is non-null after either full constructor, and update
	 * checks objects first.
	 */
	private List<Object> objects;
	
	private Object object;
	
	public static final int TYPE_SPONSOR = 13;
	
	private static final int TYPE_SEARCH = 20;
	
	private static final int TYPE_SEARCHES = 12;
	
	private static final int TYPE_PREFERENCES = 19;
	
	public static final int TYPE_PREFERENCE = 18;
	
	private static final int TYPE_WISHLIST = 14;
	
	private static final int TYPE_WISHLISTS = 15;
	
	private static final int TYPE_WISHLIST_ITEM = 16;
	
	private static final int TYPE_WISHLIST_ITEMS = 17;
		
	/**
	 * Status codes written to QueryObject.status. INSERT_OBJECT_OK and DELETE_OBJECT_OK share the
	 * value 32, so the status alone does not tell those two outcomes apart.
	 */
	private static final int GET_LIST_FAILED = 0;
	
	private static final int GET_LIST_OK = 30;
	
	private static final int GET_OBJECT_FAILED = 20;
	
	private static final int GET_OBJECT_OK = 35;
	
	private static final int INSERT_OBJECT_FAILED = 21;
	
	private static final int INSERT_OBJECT_OK = 32;
	
	private static final int INSERT_LIST_FAILED = 22;
	
	private static final int INSERT_LIST_OK = 36;
	
	private static final int DELETE_LIST_FAILED = 24;
	
	private static final int DELETE_OBJECT_FAILED = 25;
	
	private static final int DELETE_OBJECT_OK = 32;
	
	private static final int UPDATE_FAILED = 23;
	
	private static final int KEY_OR_VALUE_ID_FOR_GET_LIST_NOT_VALID = 11;
	
	private static final int KEY_OR_VALUE_ID_FOR_GET_OBJECT_NOT_VALID = 10;
	
	private static final int KEY_OR_VALUE_ID_FOR_DELETE_LIST_NOT_VALID = 13;
	
	private static final int KEY_OR_VALUE_ID_FOR_DELETE_OBJECT_NOT_VALID = 12;
	
	/**
	 * Declared as Object but holds a String, so key_id.equals(WISHLIST_ID) in deleteList compares
	 * string content.
	 */
	private static final Object WISHLIST_ID = "wishlist_id";
	
	private static final int DELETE_LIST_OK = 31;
	
	private static final int UPDATE_OK = 34;
	
	/**
	 * key_id and value_id must both be non-null and non-empty for every get and delete handler,
	 * even for branches that never read them. value_id is the value passed to ORMOperator lookups
	 * and deletes.
	 */
	private String key_id;
	
	private String value_id;
	
	public DBApiCall(Context context, int apiID) {
		super(context, apiID);
	}
	
	/**
	 * Ignores the stream and returns null; results of this call are produced only by execute.
	 */
	@Override
	public ACLApiResult<QueryObject> parseResponse(InputStream response)
			throws ACLException {
		return null;
	}
	
	/**
	 * Single QueryObject created per instance; every handler overwrites its status and
	 * result_query and wraps this same object in the returned ACLApiResult.
	 */
	private QueryObject obj;
	
	/**
	 * List form: used by INSERT_LIST, and by UPDATE, which checks the list first.
	 */
	public DBApiCall(Context context, int apiID, int type_query,
			int type_result,String key_id, String value_id,
			List<Object> objects) {
		super(context, apiID);
		this.type_query = type_query;
		this.type_result = type_result;
		this.key_id = key_id;
		this.value_id = value_id;
		this.objects = objects;
		this.object = null;
		this.obj = new QueryObject();
	}
	
	/**
	 * Single-object form: objects is null, so update and insertObject fall through to the object
	 * branch.
	 */
	public DBApiCall(Context context, int apiID, int type_query,
			int type_result,String key_id, String value_id,
			Object object) {
		super(context, apiID);
		this.type_query = type_query;
		this.type_result = type_result;
		this.key_id = key_id;
		this.value_id = value_id;
		this.objects = null;
		this.object = object;
		this.obj = new QueryObject();
	}

	/**
	 * Example: type_query 4 with an Address object runs insertAddress and yields status 32;
	 * type_query 9 matches no case, leaves apiResult null, and yields status 1.
	 */
	@Override
	public ACLApiResult<QueryObject> execute() throws ACLException,TimeoutException {
		ACLApiResult<QueryObject> apiResult = null;
		switch (type_query) {
		case GET_OBJECT:
			apiResult = getObject();
			break;
		case GET_LIST:
			apiResult = getList();
			break;
		case INSERT_LIST:
			apiResult = insertList();
			break;
		case INSERT_OBJECT:
			apiResult = insertObject();
			break;
		case DELETE_LIST:
			apiResult = deleteList();
			break;
		case DELETE_OBJECT:
			apiResult = deleteObject();
			break;
		case UPDATE:
			apiResult = update();
			break;
		default:
			break;
		}
		// Only reached with null on the default branch, because every handler always builds a
		// non-null result.
		if(apiResult == null){
			obj.result_query = null;
			obj.status = TYPE_QUERY_UNKNOWN;
			apiResult = new ACLApiResult<QueryObject>(apiID, obj);
		}
		return apiResult;
	}
 
	/**
	 * Upserts through the same ORMOperator insert calls as insertList and insertObject. The list
	 * form accepts fewer types than the single-object form, so Account, HomeCategory and Search
	 * are handled only for a single object.
	 */
	private ACLApiResult<QueryObject> update() {
		ACLApiResult<QueryObject> apiResult;
		boolean updateOperation = true;
		try {
			// The runtime class of the first element alone chooses the ORMOperator call. The whole
			// list is then passed to Utils.convert along with a new instance of that class.
			if(objects != null && objects.size() > 0){
				Object obj = objects.get(0);
				if(obj instanceof Address){
					ORMOperator.insertAddresses(
							Utils.convert(objects,new Address()));
				}
				else if(obj instanceof NewsLetter){
					ORMOperator.insertNewsletters(
							Utils.convert(objects,new NewsLetter()));
				}
				else if(obj instanceof SearchBrand){
					ORMOperator.insertBrands(
							Utils.convert(objects,new SearchBrand()));
				}
				else if(obj instanceof SearchCategory){
					ORMOperator.insertCategories(
							Utils.convert(objects,new SearchCategory()));
				}
				else if(obj instanceof Wishlist){
					ORMOperator.insertWishlists(
							Utils.convert(objects,new Wishlist()));
				}				
				else if(obj instanceof WishlistItem){
					ORMOperator.insertWishlistItems(
							Utils.convert(objects,new WishlistItem()));
				}				
				else if(obj instanceof Order){
					ORMOperator.insertOrders(
							Utils.convert(objects,new Order()));
				}
				else if(obj instanceof Detail){
					ORMOperator.insertDetails(
							Utils.convert(objects,new Detail()));
				}
				else if(obj instanceof Shipping){
					ORMOperator.insertShippings(
							Utils.convert(objects,new Shipping()));
				}
				else if(obj instanceof ProductReturn){
					ORMOperator.insertProductReturns(
							Utils.convert(objects,new ProductReturn()));
				}
				else if(obj instanceof SearchParam){
					ORMOperator.insertSearchParams(
							Utils.convert(objects,new SearchParam()));
				}
				else{
					type_result = -1;
				}
			}
			else if(object != null){
				if(object instanceof Address){
					ORMOperator.insertAddress(
							(Address)object);
				}
				else if(object instanceof Account){
					ORMOperator.insertAccount(
							(Account)object);
				}
				else if(object instanceof NewsLetter){
					ORMOperator.insertNewsletter(
							(NewsLetter)object);
				}
				else if(object instanceof SearchBrand){
					ORMOperator.insertBrand(
							(SearchBrand)object);
				}
				else if(object instanceof SearchCategory){
					ORMOperator.insertCategory(
							(SearchCategory)object);
				}
				else if(object instanceof Wishlist){
					ORMOperator.insertWishlist(
							(Wishlist)object);
				}
				else if(object instanceof WishlistItem){
					ORMOperator.insertWishlistItem(
							(WishlistItem)object);
				}
				else if(object instanceof Order){
					ORMOperator.insertOrder(
							(Order)object);
				}
				else if(object instanceof Detail){
					ORMOperator.insertDetail(
							(Detail)object);
				}
				else if(object instanceof Shipping){
					ORMOperator.insertShipping(
							(Shipping)object);
				}
				else if(object instanceof HomeCategory){
					ORMOperator.insertPreferences(
							(HomeCategory)object);
				}
				else if(object instanceof ProductReturn){
					ORMOperator.insertProductReturn(
							(ProductReturn)object);
				}
				else if(object instanceof SearchParam){
					ORMOperator.insertSearchParam(
							(SearchParam)object);
				}
				else if(object instanceof Search){
					ORMOperator.insertSearch(
							(Search)object);
				}
				else{
					type_result = -1;
				}
			}
			else{
				type_result = -1;
			}
		}
		catch(Exception e){
			updateOperation = false;
		}
		// Success needs both no exception and a recognized type; for example, a list of Account
		// objects sets type_result to -1 and gives status 23.
		if(updateOperation && type_result != -1){
			obj.result_query = null;
			obj.status = UPDATE_OK;
			apiResult = new ACLApiResult<QueryObject>(apiID, obj);
		}
		else{
			obj.result_query = null;
			obj.status = UPDATE_FAILED;
			apiResult = new ACLApiResult<QueryObject>(apiID, obj);
		}
		return apiResult;
	}

	/**
	 * Same type dispatch as the list branch of update, but an empty or null list fails directly
	 * with status 22 instead of trying object.
	 */
	private ACLApiResult<QueryObject> insertList() {
		ACLApiResult<QueryObject> apiResult;
		boolean insertOperation = true;
		try {
			// Only the first element is type-checked, so the list is assumed to be of one type.
			if(objects != null && objects.size() > 0){
				Object obj = objects.get(0);
				if(obj instanceof Address){
					ORMOperator.insertAddresses(
							Utils.convert(objects,new Address()));
				}
				else if(obj instanceof NewsLetter){
					ORMOperator.insertNewsletters(
							Utils.convert(objects,new NewsLetter()));
				}
				else if(obj instanceof SearchBrand){
					ORMOperator.insertBrands(
							Utils.convert(objects,new SearchBrand()));
				}
				else if(obj instanceof SearchCategory){
					ORMOperator.insertCategories(
							Utils.convert(objects,new SearchCategory()));
				}
				else if(obj instanceof Wishlist){
					ORMOperator.insertWishlists(
							Utils.convert(objects,new Wishlist()));
				}				
				else if(obj instanceof WishlistItem){
					ORMOperator.insertWishlistItems(
							Utils.convert(objects,new WishlistItem()));
				}				
				else if(obj instanceof Order){
					ORMOperator.insertOrders(
							Utils.convert(objects,new Order()));
				}
				else if(obj instanceof Detail){
					ORMOperator.insertDetails(
							Utils.convert(objects,new Detail()));
				}
				else if(obj instanceof Shipping){
					ORMOperator.insertShippings(
							Utils.convert(objects,new Shipping()));
				}
				else if(obj instanceof ProductReturn){
					ORMOperator.insertProductReturns(
							Utils.convert(objects,new ProductReturn()));
				}
				else if(obj instanceof SearchParam){
					ORMOperator.insertSearchParams(
							Utils.convert(objects,new SearchParam()));
				}
				else{
					type_result = -1;
				}
			}
			else{
				type_result = -1;
			}
		}
		catch(Exception e){
			insertOperation = false;
		}
		// An exception thrown inside any ORMOperator or Utils.convert call is caught above and
		// reported here as INSERT_LIST_FAILED.
		if(insertOperation && type_result != -1){
			obj.result_query = null;
			obj.status = INSERT_LIST_OK;
			apiResult = new ACLApiResult<QueryObject>(apiID, obj);
		}
		else{
			obj.result_query = null;
			obj.status = INSERT_LIST_FAILED;
			apiResult = new ACLApiResult<QueryObject>(apiID, obj);
		}
		return apiResult;
	}

	/**
	 * Inserts the single object by its runtime class; a null object or an unlisted class gives
	 * INSERT_OBJECT_FAILED (21).
	 */
	private ACLApiResult<QueryObject> insertObject() {
		ACLApiResult<QueryObject> apiResult;
		boolean insertOperation = true;
		try {
			// Checks run in the order written, so a class that extends two of these types would
			// match the earlier branch.
			if(object != null){
				if(object instanceof Address){
					ORMOperator.insertAddress(
							(Address)object);
				}
				else if(object instanceof Account){
					ORMOperator.insertAccount(
							(Account)object);
				}
				else if(object instanceof NewsLetter){
					ORMOperator.insertNewsletter(
							(NewsLetter)object);
				}
				else if(object instanceof SearchBrand){
					ORMOperator.insertBrand(
							(SearchBrand)object);
				}
				else if(object instanceof SearchCategory){
					ORMOperator.insertCategory(
							(SearchCategory)object);
				}
				else if(object instanceof Wishlist){
					ORMOperator.insertWishlist(
							(Wishlist)object);
				}
				else if(object instanceof WishlistItem){
					ORMOperator.insertWishlistItem(
							(WishlistItem)object);
				}
				else if(object instanceof Order){
					ORMOperator.insertOrder(
							(Order)object);
				}
				else if(object instanceof Detail){
					ORMOperator.insertDetail(
							(Detail)object);
				}
				else if(object instanceof Shipping){
					ORMOperator.insertShipping(
							(Shipping)object);
				}
				else if(object instanceof HomeCategory){
					ORMOperator.insertPreferences(
							(HomeCategory)object);
				}
				else if(object instanceof ProductReturn){
					ORMOperator.insertProductReturn(
							(ProductReturn)object);
				}
				else if(object instanceof SearchParam){
					ORMOperator.insertSearchParam(
							(SearchParam)object);
				}
				else if(object instanceof Search){
					ORMOperator.insertSearch(
							(Search)object);
				}
				else{
					type_result = -1;
				}
			}
			else{
				type_result = -1;
			}
		}
		catch(Exception e){
			insertOperation = false;
		}
		if(insertOperation && type_result != -1){
			obj.result_query = null;
			obj.status = INSERT_OBJECT_OK;
			apiResult = new ACLApiResult<QueryObject>(apiID, obj);
		}
		else{
			obj.result_query = null;
			obj.status = INSERT_OBJECT_FAILED;
			apiResult = new ACLApiResult<QueryObject>(apiID, obj);
		}
		return apiResult;
	}

	/**
	 * Deletes a group of rows chosen by type_result. Most branches clear a whole table without
	 * reading key_id or value_id, yet both must still be non-empty.
	 */
	private ACLApiResult<QueryObject> deleteList() {
		ACLApiResult<QueryObject> apiResult;
		// Example: key "wishlist_id" with value "" fails here with status 13 before any delete
		// runs.
		if(value_id == null || ( value_id != null && value_id.equals("")) ||
				key_id == null || ( key_id != null && key_id.equals(""))){
			obj.result_query = null;
			obj.status = KEY_OR_VALUE_ID_FOR_DELETE_LIST_NOT_VALID;
			apiResult = new ACLApiResult<QueryObject>(apiID, obj);
		}
		else{
			boolean deleteOperation = true;
			try {
				// TYPE_SEARCHES casts object to Search, so this branch needs the single-object
				// constructor; a list call leaves object null.
				if(type_result == TYPE_ADDRESSES){
					ORMOperator.deleteAddresses();
				}
				else if(type_result == TYPE_NEWSLETTERS){
					ORMOperator.deleteNewsletters();
				}
				else if(type_result == TYPE_SEARCHES){
					ORMOperator.deleteSearch((Search)object);
				}
				else if(type_result == TYPE_WISHLISTS){
					ORMOperator.deleteWishlists();
				}
				else if(type_result == TYPE_WISHLIST_ITEMS){
					// With any other key, no delete runs, and the status is still DELETE_LIST_OK
					// (31) because type_result stays valid.
					if(key_id.equals(WISHLIST_ID)){
						ORMOperator.deleteWishlistItems(value_id);
					}
				}
				else if(type_result == TYPE_ORDERS){
					ORMOperator.deleteOrders();
				}
				else if(type_result == TYPE_PRODUCTS_RETURNS){
					ORMOperator.deleteProductReturns();
				}
				else{
					type_result = -1;
				}
			}
			catch(Exception e){
				deleteOperation = false;
			}
			// A ClassCastException from the cast in the searches branch is caught above and
			// reported as DELETE_LIST_FAILED (24).
			if(deleteOperation && type_result != -1){
				obj.result_query = null;
				obj.status = DELETE_LIST_OK;
				apiResult = new ACLApiResult<QueryObject>(apiID, obj);
			}
			else{
				obj.result_query = null;
				obj.status = DELETE_LIST_FAILED;
				apiResult = new ACLApiResult<QueryObject>(apiID, obj);
			}
		}
		return apiResult;
	}

	/**
	 * Deletes one row chosen by type_result; invalid key or value gives status 12, and an
	 * unmatched type or any exception gives 25.
	 */
	private ACLApiResult<QueryObject> deleteObject() {
		ACLApiResult<QueryObject> apiResult;
		if(value_id == null || ( value_id != null && value_id.equals("")) ||
				key_id == null || ( key_id != null && key_id.equals(""))){
			obj.result_query = null;
			obj.status = KEY_OR_VALUE_ID_FOR_DELETE_OBJECT_NOT_VALID;
			apiResult = new ACLApiResult<QueryObject>(apiID, obj);
		}
		else{
			boolean deleteOperation = true;
			try {
				// Only the address branch uses value_id; the others take the constructor's object
				// cast to the expected class.
				if(type_result == TYPE_ADDRESS){
					ORMOperator.deleteAddress(value_id);
				}
				else if(type_result == TYPE_CUSTOMER){
					// TYPE_SEARCH casts to SearchParam, while TYPE_SEARCHES in deleteList casts to
					// Search, so callers must pass the matching class.
					ORMOperator.deleteAccount((Account)object);
				}
				else if(type_result == TYPE_SEARCH){
					ORMOperator.deleteSearch((SearchParam)object);
				}
				else if(type_result == TYPE_WISHLIST){
					ORMOperator.deleteWishlist((Wishlist)object);
				}
				else if(type_result == TYPE_WISHLIST_ITEM){
					// a single wishlist item is accepted but nothing is deleted
				}
				else if(type_result == TYPE_PREFERENCES){
					ORMOperator.deletePreferences((HomeCategory)object);
				}
				else{
					type_result = -1;
				}
			}
			catch(Exception e){
				deleteOperation = false;
			}
			if(deleteOperation && type_result != -1){
				obj.result_query = null;
				obj.status = DELETE_OBJECT_OK;
				apiResult = new ACLApiResult<QueryObject>(apiID, obj);
			}
			else{
				obj.result_query = null;
				obj.status = DELETE_OBJECT_FAILED;
				apiResult = new ACLApiResult<QueryObject>(apiID, obj);
			}
		}
		return apiResult;
	}

	/**
	 * Loads a list into result_query. Addresses, orders and wishlists are filtered by value_id;
	 * product returns, newsletters and searches load all rows.
	 */
	private ACLApiResult<QueryObject> getList() {
		ACLApiResult<QueryObject> apiResult;
		// Same non-empty rule as the other handlers; failure gives status 11 and no lookup.
		if(value_id == null || ( value_id != null && value_id.equals("")) ||
				key_id == null || ( key_id != null && key_id.equals(""))){
			obj.result_query = null;
			obj.status = KEY_OR_VALUE_ID_FOR_GET_LIST_NOT_VALID;
			apiResult = new ACLApiResult<QueryObject>(apiID, obj);
		}
		else{
			// A caught exception leaves this null, so lookup errors and empty results both end as
			// GET_LIST_FAILED (0).
			Object objectResultQuery = null;
			try {
				if(type_result == TYPE_ADDRESSES){
					objectResultQuery = ORMOperator.getAddresses(value_id);
				}
				else if(type_result == TYPE_ORDERS){
					objectResultQuery = 
							ORMOperator.getOrders(value_id);
				}
				else if(type_result == TYPE_WISHLISTS){
					objectResultQuery = 
							ORMOperator.getWishlists(value_id);
				}
				else if(type_result == TYPE_PRODUCTS_RETURNS){
					objectResultQuery = 
							ORMOperator.getProductReturns();
				}
				else if(type_result == TYPE_NEWSLETTERS){
					objectResultQuery = 
							ORMOperator.getNewsletters();
				}
				else if(type_result == TYPE_SEARCHES){
					objectResultQuery = 
							ORMOperator.getSearchs();
				}
				else{
					type_result = -1;
				}
			} catch (Exception e) {
			}
			// A non-null result is reported as GET_LIST_OK (30) and is stored as the Object
			// ORMOperator returned.
			if(objectResultQuery != null && type_result != -1){
				obj.result_query = objectResultQuery;
				obj.status = GET_LIST_OK;
				apiResult = new ACLApiResult<QueryObject>(apiID, obj);
			}
			else{
				obj.result_query = null;
				obj.status = GET_LIST_FAILED;
				apiResult = new ACLApiResult<QueryObject>(apiID, obj);
			}
		}
		return apiResult;
	}

	/**
	 * Loads one Model into result_query, giving status 35 on success, 20 on a null result or
	 * exception, and 10 when key or value is blank.
	 */
	private ACLApiResult<QueryObject> getObject() {
		ACLApiResult<QueryObject> apiResult;
		if(value_id == null || ( value_id != null && value_id.equals("")) ||
				key_id == null || ( key_id != null && key_id.equals(""))){
			obj.result_query = null;
			obj.status = KEY_OR_VALUE_ID_FOR_GET_OBJECT_NOT_VALID;
			apiResult = new ACLApiResult<QueryObject>(apiID, obj);
		}
		else{
			Model objectResultQuery = null;
			try {
				// Value 2, equal to TYPE_CUSTOMER, loads the account without using value_id,
				// though value_id must still pass the blank check.
				if(type_result == TYPE_GET_OR_VALUE_ID_FOR_GET_OBJECT_NOT_VALID){
					objectResultQuery = ORMOperator.getAccount();
				}
				else if(type_result == TYPE_ADDRESS){
					objectResultQuery = ORMOperator.getAddress(value_id);
				}
				else if(type_result == TYPE_ORDER){
					objectResultQuery = 
							ORMOperator.getOrder(value_id);
				}
				else if(type_result == TYPE_WISHLIST){
					objectResultQuery = ORMOperator.getWishlist(value_id);
				}
				else if(type_result == TYPE_PRODUCT_RETURN){
					objectResultQuery = 
							ORMOperator.getProductReturn(value_id);
				}
				else{
					type_result = -1;
				}
			} catch (Exception e) {

			}
			// An unmatched type sets type_result to -1, which also forces GET_OBJECT_FAILED even
			// though objectResultQuery stays null anyway.
			if(objectResultQuery != null && type_result != -1){
				obj.result_query = objectResultQuery;
				obj.status = GET_OBJECT_OK;
				apiResult = new ACLApiResult<QueryObject>(apiID, obj);
			}
			else{
				obj.result_query = null;
				obj.status = GET_OBJECT_FAILED;
				apiResult = new ACLApiResult<QueryObject>(apiID, obj);
			}
		}
		return apiResult;
	}
}
