/*
 * Fetches the listing of one Dropbox folder in the background and opens FileListActivity with it.
 * onPreExecute shows a progress dialog. doInBackground asks Dropbox for the folder's metadata with
 * its children and copies each child into a ListDataModel. onPostExecute dismisses the dialog and
 * either toasts a failure or starts the list screen. The failed flag is the only link from the
 * worker step to the UI step.
 */
package com.pridatec.filedivers.commen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.pridatec.filedivers.FileListActivity;
import com.pridatec.filedivers.model.ListDataModel;

import java.util.ArrayList;

/**
 * Task to get list of files from DropBox
 *
 */

public class ListDropboxFiles extends AsyncTask<Void, Void, ArrayList<ListDataModel>> {

    private DropboxAPI<?> dropbox;
    /**
     * The Dropbox path of the folder whose children are listed.
     */
    private String path;
    private Activity mActivity;
    private ProgressDialog mDialog = null;
    private ArrayList<ListDataModel> listData;
    /**
     * Set only when the metadata call throws a DropboxException; onPostExecute reads it to choose
     * between the toast and the list screen.
     */
    private boolean failed = false;

    public ListDropboxFiles(Activity activity, DropboxAPI<?> dropbox, String path) {

        this.dropbox = dropbox;
        this.path = path;
        mActivity = activity;
        listData = new ArrayList<ListDataModel>();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialog = ProgressDialog.show(this.mActivity, null, "Please Wait..", true, true);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touches outside are ignored, but back can still close the dialog without stopping the
        // task.
        mDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    protected ArrayList<ListDataModel> doInBackground(Void... params) {

        try {
            // Arguments: up to 1000 entries, no cached hash, list the children, latest revision;
            // the children arrive in contents.
            DropboxAPI.Entry existingEntries = dropbox.metadata(path, 1000, null, true, null);
            if (listData.size() > 0) {
                listData.clear();
            }
            for (DropboxAPI.Entry entry : existingEntries.contents) {
                ListDataModel model = new ListDataModel();
                model.setFileName(entry.fileName());
                // Dropbox dates and sizes are already strings, so unlike the Drive tasks no
                // parsing is done, and the author is left unset.
                model.setFileModifedDate(entry.modified);
                // The full Dropbox path serves as the file path, where the Drive tasks store a
                // file ID.
                model.setFilePath(entry.path);
                model.setFileSize(entry.size);
                model.setSetDrive("Dropbox");
                model.setFileType(entry.mimeType);
                listData.add(model);
            }
        } catch (DropboxException e) {
            // Only a DropboxException is caught; the activity then shows a message and opens
            // no list.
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
        if (failed) {
            Toast.makeText(mActivity, "Loading failed please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(mActivity, FileListActivity.class);
        // The list is sent through the Serializable putExtra overload, so each ListDataModel must
        // serialize when the activity starts.
        intent.putExtra("listData", result);
        intent.putExtra("message",  "Dropbox current folder do not contain any data");
        intent.putExtra("drive", "dropbox");
        mActivity.startActivity(intent);
    }
}
