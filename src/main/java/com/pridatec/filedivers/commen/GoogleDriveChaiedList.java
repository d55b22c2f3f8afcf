/*
 * Lists the non-trashed children of one Google Drive folder off the UI thread and opens a new
 * FileListActivity showing them. AsyncTask sets the order: onPreExecute shows a progress dialog,
 * doInBackground runs the Drive query and turns each File into a ListDataModel with a local-time
 * date, and onPostExecute hides the dialog and then shows either a failure toast or the list
 * screen. The failed flag is the only signal from the worker step to the UI step. Authorization
 * and Play Services problems go to the calling activity instead of being marked as failures.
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
 *
 */
public class GoogleDriveChaiedList extends AsyncTask<Void, Void, ArrayList<ListDataModel>> {

    private Drive mService;
    private FileListActivity mActivity;
    private ProgressDialog mDialog = null;
    private ArrayList<ListDataModel> listData;
    /**
     * Holds the folder ID passed in as idFolder; the query uses it as the parent to list.
     */
    private String folderName;
    /**
     * Set only by the generic catch in doInBackground and read in onPostExecute; AsyncTask makes
     * the worker's write visible there.
     */
    private boolean failed = false;

    public GoogleDriveChaiedList(FileListActivity activity, Drive service, String idFolder) {
        mActivity = activity;
        listData = new ArrayList<ListDataModel>();
        mService = service;
        folderName = idFolder;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and cancelable, so the back key can close it, but closing it
        // does not stop the task, which still opens the list when it ends.
        mDialog = ProgressDialog.show(mActivity, null, "Please Wait..", true, true);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touches outside the dialog are ignored, so back is the only way to close it.
        mDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    protected ArrayList<ListDataModel> doInBackground(Void... params) {
        try {
            // Only this first response is read and no page token is followed, so at most 1000
            // children appear.
            FileList result = mService.files().list().setQ("'" + folderName + "' in parents and trashed = false").setMaxResults(1000)
                    .execute();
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
                    // The parse pattern expects milliseconds and a literal Z; a date without them
                    // makes parse throw, and the generic catch fails the listing.
                    String originalString = file.getModifiedDate() + "";
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // The output is in the device's zone.
                    DateFormat outputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Example: a value ending in T10:20:30.123Z is read as UTC and prints as
                    // 10:20:30 plus two hours, 12:20:30, on a device two hours ahead.
                    Date originalDate = sdf.parse(originalString);

                    model.setFileModifedDate(outputDate.format(originalDate));
                    listData.add(model);
                }
            }
        } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
            // Neither this branch nor the authorization branch sets failed, so onPostExecute still
            // opens the list screen, with no files because the request itself threw.
            mActivity.showGooglePlayServicesAvailabilityErrorDialog(
                    availabilityException.getConnectionStatusCode());
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            // REQUEST_AUTHORIZATION is what the activity checks in its result handler.
            mActivity.startActivityForResult(
                    userRecoverableException.getIntent(), BaseActivity.REQUEST_AUTHORIZATION);
        } catch (Exception e) {
            // This catch must stay below the two specific ones, because it would otherwise take
            // their exceptions.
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
        // On failure no screen opens, so the user stays in the current folder.
        if (failed) {
            Toast.makeText(mActivity, "Loading failed please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The new screen is another FileListActivity started from the current one, so each opened
        // folder adds a screen on top.
        Intent intent = new Intent(mActivity, FileListActivity.class);
        // The ArrayList goes through the Serializable putExtra overload, so its elements must be
        // serializable when the activity starts.
        intent.putExtra("listData", result);
        intent.putExtra("message",  "Google Drive current folder do not contain any data.");
        intent.putExtra("drive", "google");
        mActivity.startActivity(intent);
    }
}
