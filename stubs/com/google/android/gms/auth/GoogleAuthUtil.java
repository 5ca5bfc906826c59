// Stand-in for Google Play services' token fetch: the device's AccountManager holds the tokens of
// its "com.google" accounts. With no token yet, the consent screen's intent is thrown.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    /**
     * Declares no GoogleAuthException, unlike Play services, whose getToken also throws it for
     * unrecoverable errors.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException {
        Account account = new Account(accountName, GoogleApiClient.ACCOUNT_TYPE);
        String token;
        try {
            token = AccountManager.get(context).blockingGetAuthToken(account, scope, true);
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new IOException(e);
        }
        if (token == null) {
            Intent consent = new Intent(ACTION_CONSENT)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                    .putExtra("scope", scope);
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        return token;
    }
}
