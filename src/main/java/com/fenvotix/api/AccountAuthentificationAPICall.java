package com.fenvotix.api;

import android.content.Context;

import com.fenvotix.api.account.AuthentificationAPICall;

/**
 * AuthentificationAPICall under the name its other callers use: login with (login, password),
 * logout with (token, 6).
 */
public class AccountAuthentificationAPICall extends AuthentificationAPICall {

    public AccountAuthentificationAPICall(Context context, int apiID, String login, String password) {
        super(context, apiID, login, password);
    }

    public AccountAuthentificationAPICall(Context context, int apiID, String token, int requestType) {
        super(context, apiID, token, requestType);
    }
}
