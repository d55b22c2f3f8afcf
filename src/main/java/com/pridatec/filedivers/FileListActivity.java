/*
 * Shows a list of file entries handed in through the launching intent under "listData", "message"
 * and "drive", and lets the user run a new search. The search goes to Dropbox, Google Drive or
 * both, depending on the "drive" extra and the stored login values. It runs AsyncTasks that query
 * the service off the UI thread and then open a fresh instance of this screen with the results.
 * For a search of both, the Dropbox task runs first and adds its entries to searchListBoth, then
 * starts the Google task, which appends its own and opens the results. The shared progress dialog
 * mDialog is shown by the first task and dismissed by the last. Google authorisation and Play
 * services problems come back through onActivityResult, which stores a picked account under
 * "googleLogin".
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.pridatec.filedivers.adapter.DataListAdapter;
import com.pridatec.filedivers.commen.GoogleDriveChaiedList;
import com.pridatec.filedivers.commen.Util;
import com.pridatec.filedivers.model.ListDataModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FileListActivity extends BaseActivity {
    /**
     * The "drive" extra, compared case-insensitively with "dropbox", "google" and "bothdrive" to
     * choose which service a new search queries.
     */
    private String setDrive;
    private String setMessageEMpty;
    private ArrayList<ListDataModel> dataList;
    /**
     * Gathers the entries of a combined search: Dropbox entries first, then Google Drive ones.
     */
    private ArrayList<ListDataModel> searchListBoth;
    private DataListAdapter adapter;
    private ListView listViwe;
    private TextView tvEmpaty;
    private EditText edtSearch;
    private ImageView ivBack;
    private ImageView ivSetting;
    private ImageView ivHome;
    private SharedPreferences preferences;
    private KetanApplication application;
    /**
     * Shared by both search tasks, so a combined search keeps one dialog open across the two
     * requests.
     */
    private ProgressDialog mDialog = null;

    /**
     * code for dropbox
     */
    protected DropboxAPI<AndroidAuthSession> mDBApi;
    protected AndroidAuthSession sessionDropBox;
    protected AppKeyPair appKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        // We create a new AuthSession so that we can use the Dropbox API.
        appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        sessionDropBox = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<AndroidAuthSession>(sessionDropBox);

        application = (KetanApplication) getApplicationContext();
        preferences = application.getSharedPreferences();
        listViwe = (ListView) findViewById(R.id.list_activity_listView);
        tvEmpaty = (TextView) findViewById(R.id.list_activity_empty);
        edtSearch = (EditText) findViewById(R.id.list_activity_edt_searchBox);
        ivSetting = (ImageView) findViewById(R.id.list_activity_iv_setting);
        ivHome = (ImageView) findViewById(R.id.list_activity_iv_home);
        // The launching intent must carry this list. The code calls size() on it with no null
        // check.
        dataList = (ArrayList<ListDataModel>) getIntent()
                .getSerializableExtra("listData");
        Log.v("list Size", dataList.size() + "");
        setMessageEMpty = getIntent().getStringExtra("message");
        setDrive = getIntent().getStringExtra("drive");
        Log.v("setDrive", setDrive);
        Log.v("setMessageEMpty", setMessageEMpty);

        // The cursor stays hidden until the box is touched (see the touch listener and onResume).
        edtSearch.setCursorVisible(false);
        Util.hideSoftKeyboard(this);
        ivBack = (ImageView) findViewById(R.id.list_activity_iv_back);
        searchListBoth = new ArrayList<ListDataModel>();

        /*
         * check phone having google play servies or not.
         *
         * */
        isGooglePlayServicesAvailable();

        // With no entries, the list is hidden and the "message" extra is shown instead, for
        // example "File not found,try other keyword" from a search task.
        if (dataList.size() > 0) {
            adapter = new DataListAdapter(this);
            adapter.setValu(dataList);
            listViwe.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listViwe.setVisibility(ListView.VISIBLE);
            tvEmpaty.setVisibility(TextView.GONE);
        } else {
            listViwe.setVisibility(ListView.GONE);
            tvEmpaty.setVisibility(TextView.VISIBLE);
            tvEmpaty.setText(setMessageEMpty);
        }

        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the keyboard's search action starts a search. Other editor actions return false and
        // keep their default handling.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                boolean handled = false;
                if (id == EditorInfo.IME_ACTION_SEARCH) {

                    searchFuntion();
                    handled = true;

                }
                return handled;
            }
        });
        // Returning false lets the EditText still handle the touch normally, for focus and the
        // keyboard.
        edtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edtSearch.setCursorVisible(true);
                return false;
            }
        });
        ivSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This screen is finished before settings open, so Back from settings does not
                // return here.
                finish();
                Intent intent = new Intent(FileListActivity.this,
                        SettingActivity.class);
                startActivity(intent);
            }
        });
        ivHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The broadcast finishes every registered BaseActivity, this one included. The
                // home screen then starts on a cleared top with "messageShow" false.
                closeAllActivities();
                Intent intent = new Intent(getApplicationContext(),
                        HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("messageShow", false);
                startActivity(intent);
                finish();
            }
        });
    }

    /*
     * alert dialog
     */
    public void alertDialogSet(String mess, final boolean finishOnDismiss) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(mess);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finishOnDismiss) {
                    finish();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Check that Google Play services is available
     */
    private boolean isGooglePlayServicesAvailable() {
        int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        } else if (connectionStatusCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * Display an error dialog showing that Google Play services is missing or out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of) Google Play services on
     *                             this device.
     */
    public void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        // Posted to the UI thread because this is also called from a search task's background
        // thread. The dialog's result arrives as REQUEST_GOOGLE_PLAY_SERVICES.
        runOnUiThread(new Runnable() {
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        connectionStatusCode, FileListActivity.this,
                        REQUEST_GOOGLE_PLAY_SERVICES);
                dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != Activity.RESULT_OK) {
                    // Checking again re-shows the dialog while the problem is still recoverable.
                    isGooglePlayServicesAvailable();
                }
                break;
            case REQUEST_AUTHORIZATION:
                if (resultCode != Activity.RESULT_OK) {
                    // A denied authorisation leads to the account picker, whose result arrives
                    // under REQUEST_ACCOUNT_PICKER.
                    chooseAccount();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // The picked account is applied to the live credential and saved under
                        // "googleLogin", so later screens build their credential from it in
                        // BaseActivity.onCreate.
                        credential.setSelectedAccountName(accountName);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("googleLogin", accountName);
                        editor.commit();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Account unspecified.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void chooseAccount() {
        startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }

    public void callChaiedList(String idFolder){
        // A stored value that is blank or a single character counts as not logged in and only
        // shows a toast.
        if(preferences.getString("googleLogin", "").trim().length() > 1){
            /*
             * Create a new authorized Drive client.
             */
            mService = new Drive.Builder(transport,
                    jsonFactory, credential).setApplicationName(getResources().getString(R.string.app_name)).build();
            // Without a network connection, nothing is started and no message is shown.
            if (Util.isNetworkAvailable(this) && credential.getSelectedAccountName() != null) {
                GoogleDriveChaiedList drive = new GoogleDriveChaiedList(this, mService,idFolder);
                drive.execute();
            }
        }else{
            Toast.makeText(this, "Login Google account", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The branch is chosen by the "drive" extra and by stored logins that are longer than one
     * character after trimming. For example, with "drive" set to "dropbox" and a stored Dropbox
     * token, only Dropbox is searched. If the chosen service has no login but another service
     * does, no branch matches and nothing happens.
     */
    private void searchFuntion() {
        Util.hideSoftKeyboard(this);
        if (Util.isNetworkAvailable(this)
                && Util.isNotEmpaty(edtSearch.getText().toString())) {

            if (preferences.getString("accessTokenDropBox", "").trim().length() > 1 && setDrive.equalsIgnoreCase("dropbox")) {
                // The stored token is applied to the session before a new API object wraps it, so
                // the search request is authorised.
                sessionDropBox.setOAuth2AccessToken(preferences.getString("accessTokenDropBox", null));
                mDBApi = new DropboxAPI<AndroidAuthSession>(sessionDropBox);
                Log.v("Login", "Dropbox");
                SearchListDropboxFiles drive = new SearchListDropboxFiles(this, mDBApi, edtSearch.getText().toString(), false);
                drive.execute();
            } else if (preferences.getString("googleLogin", "").trim().length() > 1 && setDrive.equalsIgnoreCase("google")) {
                /*
                 * Create a new authorized Drive client.
                 */
                mService = new Drive.Builder(transport, jsonFactory, credential).setApplicationName(getResources().getString(R.string.app_name)).build();
                Log.v("Login", "gooogle Drive");
                SearchListGoogleFiles drive = new SearchListGoogleFiles(this, edtSearch.getText().toString(), false);
                drive.execute();

            } else if (preferences.getString("googleLogin", "").trim().length() > 1 && preferences.getString("accessTokenDropBox", "").trim().length() > 1 && setDrive.equalsIgnoreCase("bothdrive")) {
                sessionDropBox.setOAuth2AccessToken(preferences.getString("accessTokenDropBox", null));
                mDBApi = new DropboxAPI<AndroidAuthSession>(sessionDropBox);

                mService = new Drive.Builder(transport, jsonFactory, credential).setApplicationName(getResources().getString(R.string.app_name)).build();
                // Clears entries from an earlier combined search so the new results are not
                // appended to old ones.
                if (searchListBoth.size() > 0) {
                    searchListBoth.clear();
                }

                // Only the Dropbox task starts here. With the both flag set, it starts the Google
                // task itself once it finishes.
                SearchListDropboxFiles drive = new SearchListDropboxFiles(this, mDBApi, edtSearch.getText().toString(), true);
                drive.execute();
            } else if (preferences.getString("googleLogin", "").trim().length() <= 1 && preferences.getString("accessTokenDropBox", "").trim().length() <= 1) {
                Toast.makeText(this, "Please add you cloud account to start searching. You need to set up at least one cloud account.", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Reached when there is no network or the keyword is empty. Network is checked first,
            // so with both problems only the no-internet alert appears.
            if (!Util.isNetworkAvailable(this)) {
                alertDialogSet(getResources().getString(R.string.no_internet), false);
            } else if (!Util.isNotEmpaty(edtSearch.getText().toString())) {
                alertDialogSet("Please enter keyword for search.", false);
            }


        }
    }

    /* search class for drop box*/
    public class SearchListDropboxFiles extends AsyncTask<Void, Void, ArrayList<ListDataModel>> {
        /**
         * Queries Dropbox from the root for the keyword. It either opens a results screen or, in
         * combined mode, hands off to the Google search.
         */
        private Activity mActivity;
        private DropboxAPI<?> dropbox;
        private String searchKey;
        private boolean isSearchBoth;
        private ArrayList<ListDataModel> listData;
        private boolean failed = false;

        public SearchListDropboxFiles(Activity activity, DropboxAPI<?> dropbox, String text, boolean isBothDrive) {
            this.dropbox = dropbox;
            this.searchKey = text;
            mActivity = activity;
            listData = new ArrayList<ListDataModel>();
            this.isSearchBoth = isBothDrive;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled with Back but not by touching outside it. Cancelling
            // only closes the dialog and does not stop the task.
            mDialog = ProgressDialog.show(mActivity, null, "Please Wait..", true, true);
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected ArrayList<ListDataModel> doInBackground(Void... params) {
            // Search files and folders from the Dropbox root directory
            try {
                // Up to 1000 matches, excluding deleted entries. On DropboxException a message is
                // shown and no results page opens.
                List<DropboxAPI.Entry> dropboxDataList = dropbox.search("/", searchKey, 1000, false);
                if (listData.size() > 0) {
                    listData.clear();
                }
                for (DropboxAPI.Entry dropboxData : dropboxDataList) {
                    ListDataModel listDataModel = new ListDataModel();
                    listDataModel.setFileName(dropboxData.fileName());
                    listDataModel.setFileModifedDate(dropboxData.modified);
                    listDataModel.setFilePath(dropboxData.path);
                    listDataModel.setFileSize(dropboxData.size);
                    // Each entry is labelled "Dropbox", the source tag shown with it in a combined
                    // list.
                    listDataModel.setSetDrive("Dropbox");
                    listDataModel.setFileType(dropboxData.mimeType);
                    listData.add(listDataModel);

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
            if (failed) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                Toast.makeText(mActivity, "Searching failed please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            // In combined mode the dialog stays up and the Google task starts with the box's text,
            // which is cleared only after the Google search ends. A failed Dropbox request returns
            // above, so in that case Google is not searched.
            if (isSearchBoth) {

                searchListBoth.addAll(result);

                SearchListGoogleFiles listGoogleFiles = new SearchListGoogleFiles(mActivity, edtSearch.getText().toString(), true);
                listGoogleFiles.execute();

            } else {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                edtSearch.setText("");
                Util.hideSoftKeyboard(mActivity);
                Intent intent = new Intent(mActivity, FileListActivity.class);
                // Serialisable extra. Even an empty list opens a results screen, which then shows
                // the "message" text.
                intent.putExtra("listData", result);
                intent.putExtra("message", "File not found,try other keyword");
                intent.putExtra("drive", "dropbox");
                mActivity.startActivity(intent);
            }

        }
    }

    /**
     * Searches Google Drive by title for the keyword, skipping trashed files. It opens a results
     * screen either with its own entries or, in combined mode, with searchListBoth after appending
     * them.
     */
    public class SearchListGoogleFiles extends AsyncTask<Void, Void, ArrayList<ListDataModel>> {
        private Activity mActivity;
        private String searchKey;
        private boolean isSearchBoth;
        private ArrayList<ListDataModel> listData;
        private boolean failed = false;

        public SearchListGoogleFiles(Activity activity, String text, boolean isBothDrive) {
            this.searchKey = text;
            mActivity = activity;
            listData = new ArrayList<ListDataModel>();
            this.isSearchBoth = isBothDrive;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // In combined mode the Dropbox task's dialog is still showing, so no second one is
            // created.
            if(!isSearchBoth) {
                mDialog = ProgressDialog.show(mActivity, null, "Please Wait..", true, true);
                mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mDialog.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected ArrayList<ListDataModel> doInBackground(Void... params) {
            FileList results = null;
            try {
                // Escape the keyword so quotes cannot break out of the query string
                String escapedKey = searchKey.replace("\\", "\\\\").replace("'", "\\'");
                results = mService.files().list().setQ("title contains '" + escapedKey + "' and trashed = false").setMaxResults(1000).execute();
                if (listData.size() > 0) {
                    listData.clear();
                }
                List<File> googleDataList = results.getItems();
                if (googleDataList != null) {
                    for (File file : googleDataList) {
                        ListDataModel listDataModel = new ListDataModel();
                        listDataModel.setFileName(file.getTitle());
                        listDataModel.setFilePath(file.getId());
                        // Concatenation turns a null size into the text "null" instead of
                        // throwing.
                        listDataModel.setFileSize(file.getFileSize() + "");
                        listDataModel.setSetDrive("Google Drive");
                        listDataModel.setFileType(file.getMimeType());
                        listDataModel.setFileAuthor(file.getLastModifyingUserName());
                        // Parses the RFC 3339 text with a UTC zone and reformats it in the device
                        // zone.
                        String input = file.getModifiedDate() + "";
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // A date without the ".SSS" part throws ParseException. The generic catch
                        // below then fails the search.
                        Date date = inputFormat.parse(input);
                        listDataModel.setFileModifedDate(outputFormat.format(date));
                        listData.add(listDataModel);
                    }
                }
            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                showGooglePlayServicesAvailabilityErrorDialog(availabilityException
                        .getConnectionStatusCode());
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // The request's result comes back to onActivityResult as REQUEST_AUTHORIZATION.
                startActivityForResult(
                        userRecoverableException.getIntent(),
                        REQUEST_AUTHORIZATION);
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return listData;
        }

        @Override
        protected void onPostExecute(ArrayList<ListDataModel> result) {
            Log.v("data ", result.toString());
            // Dismissed before the failure check, so the dialog closes in every outcome, including
            // the one opened by the Dropbox task in combined mode.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (failed) {
                Toast.makeText(mActivity, "Searching failed please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isSearchBoth) {
                edtSearch.setText("");
                Util.hideSoftKeyboard(mActivity);
                // Google entries follow the Dropbox ones. For example, 3 Dropbox matches and 2
                // Drive matches give a 5-entry list tagged "bothdrive".
                searchListBoth.addAll(result);
                Intent intent = new Intent(mActivity, FileListActivity.class);
                intent.putExtra("listData", searchListBoth);
                intent.putExtra("message", "File not found,try other keyword");
                intent.putExtra("drive", "bothdrive");

                mActivity.startActivity(intent);
            } else {
                edtSearch.setText("");
                Util.hideSoftKeyboard(mActivity);
                Intent intent = new Intent(mActivity, FileListActivity.class);
                intent.putExtra("listData", result);
                intent.putExtra("message", "File not found,try other keyword");
                intent.putExtra("drive", "google");
                mActivity.startActivity(intent);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen hides the search cursor again until the box is touched.
        edtSearch.setCursorVisible(false);
    }
}
