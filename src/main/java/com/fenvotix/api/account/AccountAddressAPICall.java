package com.fenvotix.api.account;

import android.content.Context;

/**
 * AddressGetListAPICall under the name getAddressesByType uses: the addresses of one type.
 */
public class AccountAddressAPICall extends AddressGetListAPICall {

	public AccountAddressAPICall(Context context, int apiID, String token_id, int requestGet, int typeAddress) {
		super(context, apiID, token_id, requestGet, typeAddress);
	}
}
