package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fenvotix.model.Preferences;
import com.fenvotix.util.AccountNetworkHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The session of the user: the authentification and customer of the signed-in user and what was
 * loaded for him (addresses, wishlists, orders, returns, newsletters, home preferences), plus the
 * current deals. Constants.getAccountInstance() holds the single instance.
 */
@Table(name = "Account")
public class Account extends Model implements Serializable {

	private static final long serialVersionUID = -1457285071736526411L;

	public AccountNetworkHelper network_helper;

	@Column(name = "authentification")
	private Authentification authentification;

	@Column(name = "customer")
	private Customer customer;

	private List<Address> addresses;

	private Anicos anicos;

	/** wishlists by wishlist id */
	private Map<String, Wishlist> wishlists;

	private List<Order> orders;

	private List<ProductReturn> productReturns;

	private List<NewsLetter> newsletters;

	private HomeCategory preferences;

	public Account() {
		super();
		this.network_helper = new AccountNetworkHelper();
	}

	/**
	 * Forgets everything that belongs to the signed-in user. The deals stay.
	 */
	public void deconnectUser() {
		authentification = null;
		customer = null;
		addresses = null;
		wishlists = null;
		orders = null;
		productReturns = null;
		newsletters = null;
		preferences = null;
	}

	public Authentification getAuthentification() {
		return authentification;
	}

	public void setAuthentification(Authentification authentification) {
		this.authentification = authentification;
	}

	public String getToken_id() {
		return authentification != null ? authentification.getToken_id() : null;
	}

	public String getUser_id() {
		return authentification != null ? authentification.getUser_id() : null;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * True when the customer has every field the profile form requires: mobile phone, address,
	 * city, zip, country and birth date.
	 */
	public boolean isComplete() {
		return customer != null && notEmpty(customer.getMobile_phone()) && notEmpty(customer.getAddress1())
				&& notEmpty(customer.getCity()) && notEmpty(customer.getZip()) && notEmpty(customer.getCountry())
				&& notEmpty(customer.getBirthdate());
	}

	private static boolean notEmpty(String value) {
		return value != null && value.length() > 0;
	}

	public String getEmail() {
		return customer != null ? customer.getEmail() : null;
	}

	public String getGender() {
		return customer != null ? customer.getGender() : null;
	}

	public String getFirstname() {
		return customer != null ? customer.getFirstname() : null;
	}

	public String getLastname() {
		return customer != null ? customer.getLastname() : null;
	}

	public String getBirthdate() {
		return customer != null ? customer.getBirthdate() : null;
	}

	public String getCompagny() {
		return customer != null ? customer.getCompany() : null;
	}

	public String getAddress1() {
		return customer != null ? customer.getAddress1() : null;
	}

	public String getAddress2() {
		return customer != null ? customer.getAddress2() : null;
	}

	public String getAccess_code() {
		return customer != null ? customer.getAccess_code() : null;
	}

	public String getZip() {
		return customer != null ? customer.getZip() : null;
	}

	public String getCity() {
		return customer != null ? customer.getCity() : null;
	}

	public String getCountry() {
		return customer != null ? customer.getCountry() : null;
	}

	public String getPhone() {
		return customer != null ? customer.getPhone() : null;
	}

	public String getMobile_phone() {
		return customer != null ? customer.getMobile_phone() : null;
	}

	public List<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}

	/**
	 * Adds the given addresses to the known ones; an address already known (same address_id) is
	 * replaced.
	 */
	public void addAddresses(List<Address> newAddresses) {
		if (addresses == null) {
			addresses = new ArrayList<Address>();
		}
		if (newAddresses != null) {
			for (Address address : newAddresses) {
				Address known = getAddressById(address.getAddress_id());
				if (known != null) {
					addresses.remove(known);
				}
				addresses.add(address);
			}
		}
	}

	/**
	 * Returns the known address with that address_id, or null.
	 */
	public Address getAddressById(String address_id) {
		if (addresses != null && address_id != null) {
			for (Address address : addresses) {
				if (address_id.equals(address.getAddress_id())) {
					return address;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first known address marked default ("1"), or null.
	 */
	public Address getDefaultAddress() {
		if (addresses != null) {
			for (Address address : addresses) {
				if ("1".equals(address.getDefault())) {
					return address;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first billing address (type "F"), or else the default address.
	 */
	public Address getBillingAddress() {
		if (addresses != null) {
			for (Address address : addresses) {
				if ("F".equals(address.getAddress_type())) {
					return address;
				}
			}
		}
		return getDefaultAddress();
	}

	public Anicos getAnicos() {
		return anicos;
	}

	public void setAnicos(Anicos anicos) {
		this.anicos = anicos;
	}

	public Map<String, Wishlist> getWishlists() {
		return wishlists;
	}

	public void setWishlists(Map<String, Wishlist> wishlists) {
		this.wishlists = wishlists;
	}

	public Wishlist getWishListById(String wishlist_id) {
		return wishlists != null ? wishlists.get(wishlist_id) : null;
	}

	public void deleteWishListById(String wishlist_id) {
		if (wishlists != null) {
			wishlists.remove(wishlist_id);
		}
	}

	public List<Order> getOrders() {
		return orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	public boolean hasOrders() {
		return orders != null && !orders.isEmpty();
	}

	public List<ProductReturn> getProductReturns() {
		return productReturns;
	}

	public void setProductReturns(List<ProductReturn> productReturns) {
		this.productReturns = productReturns;
	}

	public boolean hasProductReturns() {
		return productReturns != null && !productReturns.isEmpty();
	}

	public List<NewsLetter> getNewsletters() {
		return newsletters;
	}

	public void setNewsletters(List<NewsLetter> newsletters) {
		this.newsletters = newsletters;
	}

	/**
	 * The home screen tabs built from the customer's preferences, or null when none were loaded.
	 */
	public HomeCategory getPreferences() {
		return preferences;
	}

	public void setPreferences(HomeCategory preferences) {
		this.preferences = preferences;
	}

	/**
	 * Builds the home screen tabs from the preferences the server answered.
	 */
	public void setHomeCategory(Preferences prefs) {
		this.preferences = new HomeCategory(prefs);
	}
}
