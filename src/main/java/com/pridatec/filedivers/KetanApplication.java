/*
 * Application subclass that, once at startup, builds a temp-file path under the app's private data
 * folder and opens a private SharedPreferences file, which activities fetch through
 * getSharedPreferences().
 */
package com.pridatec.filedivers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Initial Application Level Operation.
 **/
public class KetanApplication extends Application {

	private String rootPath;

	private SharedPreferences sharedPreferences;

	public String getRootPath() {
		return rootPath;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		rootPath = "/data/data/" + getPackageName() + "/databases"+ "/.tempFile";
		sharedPreferences = getSharedPreferences(getString(R.string.pref_key_sharedPreference), Context.MODE_PRIVATE);
	}

	public SharedPreferences getSharedPreferences() {
		return this.sharedPreferences;
	}
}
