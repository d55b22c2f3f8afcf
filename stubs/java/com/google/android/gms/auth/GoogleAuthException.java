/*
 * Stand-in for Google Play services, which no registry here serves: a failed token request.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
