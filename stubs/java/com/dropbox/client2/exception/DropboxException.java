/*
 * Stand-in for the Dropbox Android SDK, which no registry here serves: the error of a Dropbox
 * call, such as a path that is not in the account's folder.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
