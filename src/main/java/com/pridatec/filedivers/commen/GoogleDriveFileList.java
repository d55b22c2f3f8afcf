/*
 * Loads the non-trashed items at the root of the user's Google Drive in the background and opens
 * FileListActivity from the home screen to show them. onPreExecute puts up a progress dialog.
 * doInBackground runs a single Drive query, logs each file's fields and links and maps the file to
 * a ListDataModel. onPostExecute removes the dialog, then either toasts a failure or starts the
 * list screen. The failed flag carries the outcome from the worker step to the UI step, while Play
 * Services and authorization problems are passed to HomeActivity rather than marked as failures.
 */
package com.pridatec.filedivers.commen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.pridatec.filedivers.BaseActivity;
import com.pridatec.filedivers.FileListActivity;
import com.pridatec.filedivers.HomeActivity;
import com.pridatec.filedivers.model.ListDataModel;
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
 * Task to get list of files from Google Drive
 */
public class GoogleDriveFileList extends AsyncTask<Void, Void, ArrayList<ListDataModel>> {

    private Drive mService;
    /**
     * Typed as HomeActivity because the catches call its Play Services dialog method and
     * startActivityForResult.
     */
    private HomeActivity mActivity;
    private ProgressDialog mDialog = null;
    private ArrayList<ListDataModel> listData;
    /**
     * Written only by the generic catch; onPostExecute reads it after doInBackground returns.
     */
    private boolean failed = false;

    public GoogleDriveFileList(HomeActivity activity, Drive service) {
        mActivity = activity;
        listData = new ArrayList<ListDataModel>();
        mService = service;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is cancelable, but closing it leaves the task running, and the list screen
        // still opens when the task ends.
        mDialog = ProgressDialog.show(mActivity, null, "Please Wait..", true, true);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    protected ArrayList<ListDataModel> doInBackground(Void... params) {
        try {
            // "root" is the Drive alias for the top-level folder; only one page is read, so at
            // most 1000 items are listed.
            FileList result = mService.files().list().setQ("'root' in parents and trashed = false").setMaxResults(1000).execute();
            // Keeps the list limited to this call's results.
            if (listData.size() > 0) {
                listData.clear();
            }
            List<File> files = result.getItems();
            if (files != null) {
                for (File file : files) {
                    ListDataModel model = new ListDataModel();
                    // The Drive file ID, not a path, is stored as the file path.
                    model.setFilePath(file.getId());
                    // A missing size, as for folders, becomes the text "null".
                    model.setFileSize(file.getFileSize() + "");
                    model.setSetDrive("Google Drive");
                    model.setFileName(file.getTitle());
                    model.setFileType(file.getMimeType());
                    model.setFileAuthor(file.getLastModifyingUserName());
                    // Each file writes ten verbose log lines: name, type, size, five links, the
                    // export-link map and a separator.
                    Log.v("File name", file.getTitle());
                    // Log.v throws if the message is null, so a file without a MIME type would fail
                    // the listing through the generic catch.
                    Log.v("File type", file.getMimeType());
                    Log.v("File size", file.getFileSize() + "");
                    // String concatenation makes a missing link print as "null" instead of
                    // throwing.
                    Log.v("File download", file.getDownloadUrl() + "");
                    Log.v("File alternate", file.getAlternateLink() + "");
                    Log.v("File self", file.getSelfLink() + "");
                    Log.v("File webview", file.getWebViewLink() + "");
                    Log.v("File webcontent", file.getWebContentLink() + "");
                    Log.v("File webcontent", file.getExportLinks() + "");
                    Log.v("-------------", "-----------");
                    // A null modified date turns into "null" and makes parse fail, which fails
                    // the listing.
                    String originalString = file.getModifiedDate() + "";
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Formatting uses the device's zone rather than UTC.
                    DateFormat outputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Example: a modified date ending in T23:30:00.000Z becomes 01:30:00 of the
                    // next day on a device two hours ahead of UTC.
                    Date originalDate = sdf.parse(originalString);
                    model.setFileModifedDate(outputDate.format(originalDate));
                    listData.add(model);
                }
            }
        } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
            // Neither this branch nor the authorization branch sets failed, so onPostExecute still
            // opens the list screen, empty because the request threw.
            mActivity.showGooglePlayServicesAvailabilityErrorDialog(
                    availabilityException.getConnectionStatusCode());
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            // REQUEST_AUTHORIZATION identifies the auth recovery in the activity's result.
            mActivity.startActivityForResult(
                    userRecoverableException.getIntent(), BaseActivity.REQUEST_AUTHORIZATION);
        } catch (Exception e) {
            // This catch is kept last because the two catches above take narrower exceptions that
            // it would otherwise swallow.
            e.printStackTrace();
            failed = true;
        }
        return listData;
    }

    @Override
    protected void onPostExecute(ArrayList<ListDataModel> result) {
        Log.v("data ", result.toString());
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // On failure nothing opens, and the user stays on the home screen.
        if (failed) {
            Toast.makeText(mActivity, "Loading failed please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(mActivity, FileListActivity.class);
        // The list is sent through the Serializable putExtra overload, so each ListDataModel must
        // serialize when the activity starts.
        intent.putExtra("listData", result);
        intent.putExtra("message", "google File list");
        intent.putExtra("drive", "google");
        mActivity.startActivity(intent);
    }
}
