/*
 * Stand-in for the Dropbox Android SDK, which no registry here serves. Sign-in is not rebuilt:
 * startOAuth2Authentication approves at once, so that when the app resumes
 * authenticationSuccessful() is true and finishAuthentication() gives the session a new token.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class AndroidAuthSession {

    private final AppKeyPair appKeyPair;
    private String accessToken;
    private boolean approved;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public void startOAuth2Authentication(Context context) {
        approved = true;
    }

    public boolean authenticationSuccessful() {
        return approved;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (!approved) {
            throw new IllegalStateException("No authentication was started for " + appKeyPair.key);
        }
        approved = false;
        accessToken = UUID.randomUUID().toString();
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }

    public void setOAuth2AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void unlink() {
        accessToken = null;
    }
}
