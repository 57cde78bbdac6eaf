package com.fenvotix.api;

import android.content.Context;

import com.fenvotix.api.account.AddressGetListAPICall;

/**
 * AddressGetListAPICall under the name getAddressesByType uses: the addresses of one type.
 */
public class AccountAddressAPICall extends AddressGetListAPICall {

	public AccountAddressAPICall(Context context, int apiID, String token_id, int requestGet, int typeAddress) {
		super(context, apiID, token_id, requestGet, typeAddress);
	}
}
