/*
 * Stand-in for Google Play services, which no registry here serves. Sign-in is not rebuilt: an
 * account that is on the device gets a token, kept with the framework's AccountManager until it
 * is invalidated.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                String token = accountManager.peekAuthToken(account, scope);
                if (token == null) {
                    token = UUID.randomUUID().toString();
                    accountManager.setAuthToken(account, scope, token);
                }
                return token;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
