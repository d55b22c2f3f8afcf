/*
 * Drives the settings screen, where the user links or unlinks Dropbox and Google Drive, rates the
 * app or shares its store link. Link state lives in shared preferences under "accessTokenDropBox"
 * and "googleLogin", and each label is read back from there. Dropbox linking starts an OAuth2 flow
 * in onClick and is completed in onResume when the user returns. Google linking checks Play
 * services, opens an account picker and finishes in onActivityResult, which builds the Drive
 * service and saves the account name. Leaving the screen always routes to HomeActivity through
 * onBackClick.
 */
package com.pridatec.filedivers;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.pridatec.filedivers.commen.TempTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.services.drive.Drive;

import java.util.List;

/**
 * One listener, this activity, serves every clickable view, and onClick tells them apart by
 * reference.
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvShareApp, tvAppRating, tvGoogle, tvDropbox;
	private ImageView ivBack;
	private KetanApplication application;
	private SharedPreferences preferences;
	// ------------------ For Drop box -----------------------
	final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	/**
	 * Dropbox client for this screen, built once in onCreate around sessionDropBox; onClick,
	 * onResume and logOut all reach the session through it.
	 */
	protected DropboxAPI<AndroidAuthSession> mDBApi;
	protected AndroidAuthSession sessionDropBox;
	protected AppKeyPair appKeys;

	// --------------------------------------------------------
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		application = (KetanApplication) getApplicationContext();
		// Preferences come from the application object, so keys written here are seen by other
		// components that read the same store.
		preferences = application.getSharedPreferences();

		appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		// The session starts with no access token; a token is set on it only after
		// finishAuthentication runs in onResume.
		sessionDropBox = new AndroidAuthSession(appKeys);

		mDBApi = new DropboxAPI<AndroidAuthSession>(sessionDropBox);
		// Button one find id set
		tvGoogle = (TextView) findViewById(R.id.setting_tv_googleDrive);
		tvDropbox = (TextView) findViewById(R.id.setting_tv_dropBox);
		tvAppRating = (TextView) findViewById(R.id.setting_tv_ratingApp);
		tvShareApp = (TextView) findViewById(R.id.setting_tv_appShare);
		ivBack = (ImageView) findViewById(R.id.setting_iv_back);

		tvGoogle.setOnClickListener(this);
		tvDropbox.setOnClickListener(this);
		tvAppRating.setOnClickListener(this);
		tvShareApp.setOnClickListener(this);
		ivBack.setOnClickListener(this);
        // A stored value counts as linked only if it is longer than one character after trimming,
        // so a blank value gives the "Link" label.
        if(preferences.getString("accessTokenDropBox", "").trim().length()>1){
            tvDropbox.setText("  Unlink Dropbox");
        }else{
            tvDropbox.setText("  Link Dropbox");
        }
		// Sets the Google label from the same preference rule as the Dropbox label above.
		setGoogleLogin();
	}

	@Override
	public void onClick(View v) {
		if (ivBack == v) {
			onBackClick();
		} else if (tvAppRating == v) {
			final String appPackageName = getPackageName();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ appPackageName)));
			}
		} else if (tvShareApp == v) {
			final String appPackageName = getPackageName();
			// Sends the app name and its store URL as plain text, letting the user pick any app
			// that accepts ACTION_SEND.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							getResources().getString(R.string.app_name)
									+ " "
									+ "https://play.google.com/store/apps/details?id="
									+ appPackageName);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		} else if (tvDropbox == v) {
            // Toggles by stored token: linked unlinks at once, unlinked starts OAuth2, whose
            // result is collected in onResume rather than here.
            if(preferences.getString("accessTokenDropBox","").trim().length()>1){
                logOut();
            }
            else{
                mDBApi.getSession().startOAuth2Authentication(SettingActivity.this);
            }
		} else if (tvGoogle == v) {
            // Sign-out clears the name at once, but sign-in only opens a picker, so the label
            // refresh on the next line changes text only after sign-out; after sign-in it is
            // refreshed in onActivityResult.
            if(preferences.getString("googleLogin", "").trim().length() > 1){
                signOutClicked();
            }
            else{
                onSignInClicked();
            }
            setGoogleLogin();
		}

	}

	/**
	 * Check that Google Play services APK is installed and up to date. Will
	 * launch an error dialog for the user to update Google Play Services if
	 * possible.
	 * 
	 * @return true if Google Play Services is available and up to date on this
	 *         device; false otherwise
	 */
	private boolean isGooglePlayServicesAvailable() {
		final int connectionStatusCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
			return false;
		} else if (connectionStatusCode != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}

	/**
	 * Display an error dialog showing that Google Play Services is missing or
	 * out of date.
	 * 
	 * @param connectionStatusCode
	 *            code describing the presence (or lack of) Google Play Services
	 *            on this device.
	 */
	public void showGooglePlayServicesAvailabilityErrorDialog(
			final int connectionStatusCode) {
		// Posted to the UI thread so the dialog can be shown even if this is called off the main
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						connectionStatusCode, SettingActivity.this,
						REQUEST_GOOGLE_PLAY_SERVICES);
				dialog.show();
			}
		});
	}

	/** Request codes for activity results. */
	static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
	/**
	 * Request codes 1000, 1001 and 1002 are distinct so onActivityResult can tell the three flows
	 * apart.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 1000;

	private void chooseAccount() {
		// The picker result returns with REQUEST_ACCOUNT_PICKER and is handled in
		// onActivityResult.
		startActivityForResult(credential.newChooseAccountIntent(),
				REQUEST_ACCOUNT_PICKER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_GOOGLE_PLAY_SERVICES:
			if (resultCode != RESULT_OK) {
				// Re-checks Play services, which shows the error dialog again if the problem can
				// still be fixed by the user.
				isGooglePlayServicesAvailable();
			}
			break;
		case REQUEST_ACCOUNT_PICKER:
			// Only a successful result carrying extras is read; an OK result without an account
			// name changes nothing.
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				String accountName = data
						.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					credential.setSelectedAccountName(accountName);
					// The Drive service is rebuilt on every account choice, so it always uses the
					// newly selected credential account.
					mService = new Drive.Builder(transport, jsonFactory,
							credential).setApplicationName(
							getResources().getString(R.string.app_name))
							.build();
                    // Storing the account name is what marks Google Drive as linked for
                    // setGoogleLogin and for the toggle in onClick.
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("googleLogin", accountName);
                    edit.commit();
                    setGoogleLogin();
					new TempTask(SettingActivity.this).execute();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Account unspecified.", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case REQUEST_AUTHORIZATION:
			// A failed authorization sends the user back to the account picker.
			if (resultCode != RESULT_OK) {
				chooseAccount();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static final int REQUEST_AUTHORIZATION = 1001;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but authenticationSuccessful only reports true after an OAuth2
		// flow started from this session has returned.
		if (mDBApi.getSession().authenticationSuccessful()) {
			try {
				// MANDATORY call to complete auth.
				// Sets the access token on the session
				mDBApi.getSession().finishAuthentication();

				// The token is saved under the key DataListAdapter reads when it builds its own
				// Dropbox session.
				String accessToken = mDBApi.getSession()
						.getOAuth2AccessToken();
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("accessTokenDropBox", accessToken);
				edit.commit();
				Log.v("Show api", "Dropbox access token saved");
				tvDropbox.setText("  Unlink Dropbox");
				stopWebBrowser();
			} catch (IllegalStateException e) {
				Log.i("DbAuthLog", "Error authenticating", e);
			}
		}
	}

	private void stopWebBrowser() {
		// Walks the running processes, and for a process whose name matches, kills the id returned
		// for "com.android.browser"; the process name is used as the regex pattern in matches.
		ActivityManager servMng = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = servMng.getRunningAppProcesses();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if ("com.android.browser".matches(list.get(i).processName)) {
					int pid = android.os.Process
							.getUidForName("com.android.browser");
					android.os.Process.killProcess(pid);
				}
			}
		}

	}

	private void logOut() {
		// Remove credentials from the session
		mDBApi.getSession().unlink();
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("accessTokenDropBox", "");
		edit.commit();
		tvDropbox.setText("  Link Dropbox");
	}

	private void onBackClick() {
		// ---- Stopping web browser while go back -----------
		ActivityManager servMng = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = servMng.getRunningAppProcesses();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if ("com.android.browser".matches(list.get(i).processName)) {
					int pid = android.os.Process
							.getUidForName("com.android.browser");
					android.os.Process.killProcess(pid);
				}
			}
		}
		closeAllActivities();
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		// CLEAR_TOP reuses HomeActivity if it is already in the task, and "messageShow" is passed
		// along to it as true.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("messageShow", true);
		startActivity(intent);
		// Ends this screen after HomeActivity has been started.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Both the system back path and the on-screen back icon end in onBackClick.
		super.onBackPressed();
		onBackClick();
	}

	public void setGoogleLogin() {
        // Same length-greater-than-one rule as the Dropbox label, applied to the stored account
        // name.
        if(preferences.getString("googleLogin", "").trim().length()>1){
            tvGoogle.setText("  Unlink Google Drive");
        }else{
            tvGoogle.setText("  Link Google Drive");
        }
	}

	public void onSignInClicked() {
		// Opens the picker only when Play services is ready; otherwise the toast asks the user to
		// relaunch after installing.
		if (isGooglePlayServicesAvailable()) {
			chooseAccount();
			isGooglePlayServicesAvailable();
		} else {
			// request Google Play services to be installed; activity will
			// resume when ready
			Toast.makeText(
					this,
					"Google Play Services required: after installing, close and relaunch this app.",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void signOutClicked() {
		// Clears the credential's account and the stored name, then refreshes the label.
		credential.setSelectedAccountName(null);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("googleLogin", "");
		edit.commit();
		setGoogleLogin();
	}
}
