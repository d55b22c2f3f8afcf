/*
 * Home screen that lets the user browse or search files in a linked Dropbox and/or Google Drive
 * account. Which accounts are linked is read from shared preferences: a Dropbox token under
 * "accessTokenDropBox" and a Google account name under "googleLogin", each counted only when
 * longer than one character after trimming, so a missing key counts as not linked. Searches run in
 * the two inner AsyncTasks, which send their results to FileListActivity. When both accounts are
 * linked, the Dropbox task runs first, adds its hits to searchListBoth and then starts the Google
 * task, which appends its own hits and sends the combined list. The inner tasks share this
 * activity's progress dialog field and its inherited Drive service.
 */
package com.pridatec.filedivers;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.pridatec.filedivers.commen.GoogleDriveFileList;
import com.pridatec.filedivers.commen.ListDropboxFiles;
import com.pridatec.filedivers.commen.Util;
import com.pridatec.filedivers.model.ListDataModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * File Search Function. Currently it support Google Drive and DropBox file search.
 **/
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Dropbox client, rebuilt around sessionDropBox each time a stored token is applied before a
	 * listing or search.
	 */
	protected DropboxAPI<AndroidAuthSession> mDBApi;
	protected AppKeyPair appKeys;
	protected AndroidAuthSession sessionDropBox;

	private KetanApplication application;
	private SharedPreferences preferences;
	private TextView tvDropbox, tvGoogleDrive;
	private EditText edtSearch;
	private Button btnSearch;
	private ImageView ivSetting;
	/**
	 * Result buffer for a two-account search: searchFuntion clears it, the Dropbox task fills it
	 * first and the Google task appends its hits before sending it on.
	 */
	private ArrayList<ListDataModel> searchListBoth;

	boolean isSearch = false;

	/**
	 * Progress dialog shared by both search tasks. The Dropbox task or a Google-only task shows
	 * it, and in a two-account search the Google task dismisses the one the Dropbox task opened.
	 */
	private ProgressDialog mDialog = null;
	/**
	 * Set by the first Back press and reset 3 seconds later; see onBackPressed.
	 */
	private boolean exit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
		// The session starts without a token; the stored token is applied later, just before each
		// listing or search.
		sessionDropBox = new AndroidAuthSession(appKeys);
		mDBApi = new DropboxAPI<AndroidAuthSession>(sessionDropBox);
		application = (KetanApplication) getApplicationContext();
		preferences = application.getSharedPreferences();
		tvDropbox = (TextView) findViewById(R.id.home_activity_tv_dropBox);
		tvGoogleDrive = (TextView) findViewById(R.id.home_activity_tv_googleDrive);
		edtSearch = (EditText) findViewById(R.id.home_activity_edt_searchBox);
		btnSearch = (Button) findViewById(R.id.home_activity_btn_search);
		ivSetting = (ImageView) findViewById(R.id.home_activity_iv_setting);

		tvDropbox.setOnClickListener(this);
		tvGoogleDrive.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		ivSetting.setOnClickListener(this);

		searchListBoth = new ArrayList<ListDataModel>();
		// Called for its side effect: on a recoverable error it shows the Play Services dialog.
		isGooglePlayServicesAvailable();
		
		// The prompt is skipped when either account is stored or the launching intent sets
		// "messageShow"; otherwise OK on the prompt opens SettingActivity and finishes this
		// activity.
		if(preferences.getString("googleLogin","").trim().length() > 1 || 
				preferences.getString("accessTokenDropBox","").trim().length() > 1 || getIntent().getBooleanExtra("messageShow", false))
		{
			
		}else{
			alertDialogSet("Please add one cloud account to explore the app", true);
		}
		

		// The keyboard's search action runs the same search as the button; any other action
		// returns false so the default handling still applies.
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchFuntion();
					handled = true;
				}
				return handled;
			}
		});
		
		// Returning false lets the EditText still handle the touch itself; the cursor, hidden in
		// onResume, reappears once the user touches the box.
		edtSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtSearch.setCursorVisible(true);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dropbox lists the root folder "/". The stored token is set on the shared session and a
		// new DropboxAPI is built around it before ListDropboxFiles runs.
		if (tvDropbox == v) {
			if(preferences.getString("accessTokenDropBox","").trim().length() > 1){
				sessionDropBox.setOAuth2AccessToken(preferences.getString("accessTokenDropBox", null));
				mDBApi = new DropboxAPI<AndroidAuthSession>(sessionDropBox);
				if (Util.isNetworkAvailable(this)) {
					new ListDropboxFiles(this, mDBApi, "/").execute();
				} else {
					alertDialogSet(getResources().getString(R.string.no_internet),
							false);
				}
			}else{
				alertDialogSet("Please add your Drop Box account to start exploring it.", true);
			}
		} else if (tvGoogleDrive == v) {
			if(preferences.getString("googleLogin","").trim().length() > 1)
			{
				// The Drive service is built from the inherited transport, JSON factory and
				// credential. The listing needs both a network and a selected account, and if
				// either is missing the no-internet message is shown.
				mService = new Drive.Builder(transport, jsonFactory, credential).setApplicationName(getResources().getString(R.string.app_name)).build();
				if (Util.isNetworkAvailable(this) && credential.getSelectedAccountName() != null) {
					new GoogleDriveFileList(this,mService).execute();
				} else {
					alertDialogSet(getResources().getString(R.string.no_internet),
							false);
				}
			}else{
				alertDialogSet("Please add your Google drive account to start exploring it.",true);
			}
		} else if (btnSearch == v) {
			searchFuntion();
		} else if (ivSetting == v) {
			// finish() removes this screen from the back stack, so leaving settings does not
			// return here.
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Shows a one-button dialog titled with the app name. When openSettingsOnOk is true, OK also
	 * opens SettingActivity and closes this activity.
	 */
	private void alertDialogSet(String mess,final boolean openSettingsOnOk)
	{
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(R.string.app_name));
		alertDialog.setMessage(mess);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(openSettingsOnOk)
				{
					Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Searches every linked account for the keyword. With one account it starts only that
	 * provider's task with searchBoth false. With both, it clears searchListBoth and starts the
	 * Dropbox task with searchBoth true, which then chains the Google search.
	 */
	private void searchFuntion() {
		Util.hideSoftKeyboard(this);
		if (Util.isNetworkAvailable(this)
				&& Util.isNotEmpaty(edtSearch.getText().toString())) {
			// Exactly one of the four branches matches, since each one pairs the two
			// linked/unlinked checks in a different combination.
			if(preferences.getString("accessTokenDropBox","").trim().length() > 1
					&& preferences.getString("googleLogin","").trim().length() <= 1){
				sessionDropBox.setOAuth2AccessToken(preferences.getString(
						"accessTokenDropBox", null));
				mDBApi = new DropboxAPI<AndroidAuthSession>(sessionDropBox);
				new SearchListDropboxFiles(this, mDBApi, edtSearch.getText()
						.toString(), false).execute();
			}else if(preferences.getString("googleLogin","").trim().length() > 1
					&& preferences.getString("accessTokenDropBox","").trim().length() <= 1){
				// mService must be built before the task starts, because SearchListGoogleFiles
				// reads this field rather than taking a service argument.
				mService = new Drive.Builder(transport, jsonFactory, credential)
						.setApplicationName(
								getResources().getString(R.string.app_name))
						.build();
				Log.v("Login", "gooogle Drive");
				new SearchListGoogleFiles(this, edtSearch.getText().toString(),
						false).execute();
			}else if(preferences.getString("googleLogin","").trim().length() > 1
					&& preferences.getString("accessTokenDropBox","").trim().length() > 1){
				sessionDropBox.setOAuth2AccessToken(preferences.getString("accessTokenDropBox",
						null));
				mDBApi = new DropboxAPI<AndroidAuthSession>(sessionDropBox);
				
				mService = new Drive.Builder(transport, jsonFactory, credential)
						.setApplicationName(getResources().getString(R.string.app_name))
						.build();
				// Clearing here keeps hits from an earlier two-account search out of the new
				// combined list.
				if (searchListBoth.size() > 0) {
					searchListBoth.clear();
				}
				// Only the Dropbox task is started here. Its onPostExecute starts the Google
				// search once the Dropbox results are in, so the two never run at the same time.
				new SearchListDropboxFiles(this,mDBApi,edtSearch.getText().toString(),true).execute();
			}else if(preferences.getString("googleLogin","").trim().length() <= 1
					&& preferences.getString("accessTokenDropBox","").trim().length() <= 1){
				alertDialogSet("Please add atleast one cloud account to start searching",true);
			}
		} else {
			// A missing network is reported before an empty keyword, so only one message shows.
			if (!Util.isNetworkAvailable(this)) {
				alertDialogSet(
						this.getResources().getString(R.string.no_internet),
						false);
			} else if (!Util.isNotEmpaty(edtSearch.getText().toString())) {
				alertDialogSet("Please enter keyword for search.", false);
			}
		}
	}
	
	/**
	 * Google Play service check
	 * @return boolean value for google play service check
	 */
	private boolean isGooglePlayServicesAvailable() {
	    // Returns true only for ConnectionResult.SUCCESS; a non-recoverable error returns false
	    // without showing anything.
	    int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    
	    boolean isReturn = false;
	    // A recoverable error shows the Play Services dialog; its result returns through onActivityResult.
	    if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
	      showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
	    } else if (connectionStatusCode == ConnectionResult.SUCCESS ) {
	        isReturn = true;
	    }
	    return isReturn;
	}
	
	public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
		// Posted to the UI thread because SearchListGoogleFiles calls this from doInBackground.
		// The dialog's result comes back to onActivityResult with REQUEST_GOOGLE_PLAY_SERVICES.
		runOnUiThread(new Runnable() {
			public void run() {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						connectionStatusCode, HomeActivity.this,
						REQUEST_GOOGLE_PLAY_SERVICES);
				dialog.show();
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
	      case REQUEST_GOOGLE_PLAY_SERVICES:
	        // If the user did not resolve the problem, the check runs again, which can show the
	        // dialog once more.
	        if (resultCode == Activity.RESULT_OK) {
	        } else {
	          isGooglePlayServicesAvailable();
	        }
	        break;
	      case REQUEST_ACCOUNT_PICKER:
	        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
	          // The chosen account is set on the credential and saved under "googleLogin", which
	          // is what marks Google Drive as linked everywhere else in this class; commit()
	          // writes synchronously.
	          String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
	          if (accountName != null) {
	            credential.setSelectedAccountName(accountName);
	            SharedPreferences.Editor edit = preferences.edit();
	            edit.putString("googleLogin", accountName);
				edit.commit();
	            // User is authorized.
	          }
	        } else if (resultCode == RESULT_CANCELED) {
	          Toast.makeText(this, "Account unspecified.", Toast.LENGTH_SHORT).show();
	        }
	        break;
	      case REQUEST_AUTHORIZATION:
	        // A refused or cancelled authorization sends the user back to the account picker.
	        if (resultCode != Activity.RESULT_OK) {
	          chooseAccount();
	        }
	        break;
	    } 
	    
		super.onActivityResult(requestCode, resultCode, data);
	  }
	
	private void chooseAccount() {
	    startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
	}
	
	@Override
	  public void onBackPressed() {
		// Double press to exit: the first press arms exit and posts a reset after 3 * 1000 ms. A
		// second press within those 3 seconds finishes the activity; a later press just shows the
		// toast again.
		if(exit){
			finish();	
		}else {
			Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
			exit = true;
			new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						exit=false;
					}
				}, 3 * 1000);
	    
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the results screen clears the box and hides the cursor until the next
		// touch.
		edtSearch.setCursorVisible(false);
		edtSearch.setText("");
	}

	/**
	 * Get search list from Drop Box
	 */
	public class SearchListDropboxFiles extends
			AsyncTask<Void, Void, ArrayList<ListDataModel>> {

		private DropboxAPI<?> dropbox;
		private String searchKey;
		private Activity mActivity;
		private ArrayList<ListDataModel> listData;
		/**
		 * When true, results go into searchListBoth and the Google search is started instead of
		 * opening the result screen.
		 */
		private boolean isSearchBoth;
		/**
		 * Set only by a DropboxException in doInBackground, and read on the UI thread in
		 * onPostExecute.
		 */
		private boolean failed = false;

		public SearchListDropboxFiles(Activity activity,
				DropboxAPI<?> dropbox, String searchKey, boolean searchBoth) {
			this.dropbox = dropbox;
			this.searchKey = searchKey;
			this.mActivity = activity;
			listData = new ArrayList<ListDataModel>();
			isSearchBoth = searchBoth;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can be cancelled with Back (the last argument is true) but not by
			// touching outside it. Dimming is cleared so the screen stays visible behind it.
			mDialog = ProgressDialog.show(mActivity, null, "Please Wait..", true,
					true);
			mDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mDialog.setCanceledOnTouchOutside(false);

		}

		@Override
		protected ArrayList<ListDataModel> doInBackground(Void... params) {

			try {
				// Searches from the root, returns at most 1000 entries and leaves out deleted
				// files. Each entry becomes a ListDataModel tagged "Dropbox".
				List<DropboxAPI.Entry> entries = dropbox.search("/", searchKey, 1000,
						false);
				if (listData.size() > 0)
					listData.clear();
				for (DropboxAPI.Entry entry : entries) {
					ListDataModel obj = new ListDataModel();
					obj.setFileName(entry.fileName());
					obj.setFileModifedDate(entry.modified);
					obj.setFilePath(entry.path);
					obj.setFileSize(entry.size);
					obj.setSetDrive("Dropbox");
					obj.setFileType(entry.mimeType);
					listData.add(obj);
				}
			} catch (DropboxException e) {
				e.printStackTrace();
				failed = true;
			}

			return listData;
		}

		@Override
		protected void onPostExecute(ArrayList<ListDataModel> result) {
			Log.v("data ", result.toString());
			// On failure the chain stops here: the dialog is closed and, in a two-account search,
			// the Google search never starts.
			if (failed) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Toast.makeText(mActivity, "Searching failed please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			if(isSearchBoth){
				searchListBoth.addAll(result);
				// The dialog is left open so that the Google task, which shows no dialog of its
				// own in this mode, can dismiss it.
				new SearchListGoogleFiles(mActivity, searchKey, isSearchBoth).execute();
			}else{
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Util.hideSoftKeyboard(mActivity);
				Intent intent = new Intent(mActivity, FileListActivity.class);
				intent.putExtra("listData", result);
				intent.putExtra("message", "File not found,try other keyword");
				intent.putExtra("drive", "dropbox");
				mActivity.startActivity(intent);
			}
		}
	}

	/**
	 * Search List from Google Drive
	 */
	public class SearchListGoogleFiles extends
			AsyncTask<Void, Void, ArrayList<ListDataModel>> {

		private String searchKey;
		private Activity mActivity;
		private ArrayList<ListDataModel> listData;
		private boolean isSearchBoth;
		private boolean failed = false;

		public SearchListGoogleFiles(Activity activity, String searchKey, boolean searchBoth) {
			this.searchKey = searchKey;
			this.mActivity = activity;
			listData = new ArrayList<ListDataModel>();
			isSearchBoth = searchBoth;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// In a two-account search the dialog opened by the Dropbox task is still showing, so
			// none is opened here.
			if(!isSearchBoth){
				mDialog = ProgressDialog.show(mActivity, null, "Please Wait..", true,
						true);
				mDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mDialog.setCanceledOnTouchOutside(false);
			}
			

		}

		@Override
		protected ArrayList<ListDataModel> doInBackground(Void... params) {

			try {
				// Escape backslashes and quotes so the keyword stays inside the query literal
				String escapedKey = searchKey.replace("\\", "\\\\").replace("'", "\\'");
				// Example: the keyword Bob's becomes the query title contains 'Bob\'s' and trashed
				// = false. Up to 1000 items are requested in a single page.
				FileList result = mService.files().list()
						.setQ("title contains \'" + escapedKey + "\' and trashed = false")
						.setMaxResults(1000).execute();
				
				if (listData.size() > 0)
					listData.clear();
				
				// A null item list leaves listData empty, so the result screen receives an empty
				// list.
				List<File> files = result.getItems();
				if (files != null) {
					for (File file : files) {
						ListDataModel obj = new ListDataModel();
						// The Drive file id, not a path, is stored in the path field.
						obj.setFilePath(file.getId());
						// A null size becomes the text "null" through string concatenation.
						obj.setFileSize(file.getFileSize() + "");
						obj.setSetDrive("Google Drive");
						obj.setFileAuthor(file.getLastModifyingUserName());
						obj.setFileName(file.getTitle());
						obj.setFileType(file.getMimeType());
						
						// The modified date's text is parsed as UTC and reformatted in the
						// device's default zone; for example, 18:30:00 UTC shows as 20:30:00 in a
						// zone two hours ahead. Text that does not match the pattern throws a
						// ParseException, and the general catch below then fails the whole search.
						String inputText = file.getModifiedDate() + "";
						
						DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
						inputFormat.setTimeZone(TimeZone.getTimeZone("UTC")); 
						DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date parsed = inputFormat.parse(inputText);
						obj.setFileModifedDate(outputFormat.format(parsed));
						listData.add(obj);
					}
				}
			}catch (GooglePlayServicesAvailabilityIOException availabilityException) {
				// Both recoverable cases hand off to the UI: the Play Services dialog, or the
				// authorization screen. Any other exception fails the search.
				showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());
			} catch (UserRecoverableAuthIOException userRecoverableException) {
				// Opens the consent screen, whose result reaches onActivityResult with
				// REQUEST_AUTHORIZATION. In both recoverable cases failed stays false, so
				// onPostExecute still opens the result screen with whatever was collected.
				startActivityForResult(userRecoverableException.getIntent(), REQUEST_AUTHORIZATION);
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			return listData;
		}

		@Override
		protected void onPostExecute(ArrayList<ListDataModel> result) {
			Log.v("data ", result.toString());
			// The dialog is dismissed first in every case, including the one the Dropbox task
			// opened in a two-account search.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (failed) {
				Toast.makeText(mActivity, "Searching failed please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			if(isSearchBoth){
				Util.hideSoftKeyboard(mActivity);
				Log.v("list cout drop", searchListBoth.size() + "");
				// Google hits are appended after the Dropbox hits already in the buffer, and the
				// combined list is sent with drive set to "bothdrive".
				searchListBoth.addAll(result);
				Log.v("list cout drop And google", searchListBoth.size() + "");
				Intent intent = new Intent(mActivity, FileListActivity.class);
				intent.putExtra("listData", searchListBoth);
				intent.putExtra("message", "File not found,try other keyword");
				intent.putExtra("drive", "bothdrive");
				mActivity.startActivity(intent);
			}else{
				Util.hideSoftKeyboard(mActivity);
				Intent intent = new Intent(mActivity, FileListActivity.class);
				intent.putExtra("message", "File not found,try other keyword");
				intent.putExtra("drive", "google");
				intent.putExtra("listData", result);
				mActivity.startActivity(intent);
			}
			
		}
	}
	
	
}
