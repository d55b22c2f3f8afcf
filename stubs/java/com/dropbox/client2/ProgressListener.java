/*
 * Stand-in for the Dropbox Android SDK, which no registry here serves: the type of
 * DropboxAPI.getFile's progress callback, which the app leaves out.
 */
package com.dropbox.client2;

public abstract class ProgressListener {
}
