/*
 * Searches the whole Dropbox for entries whose names match a key and opens FileListActivity with
 * the matches. The work is split across AsyncTask phases: a progress dialog first, then the search
 * and the mapping to ListDataModel on a worker thread, then dismissal and either a failure toast
 * or the results screen. Only the failed flag passes state from the worker step to the UI step.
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
import java.util.List;

/**
 * Task for searching files by a key across the dropbox.
 *

 */
public class SearchListDropboxFiles extends AsyncTask<Void, Void, ArrayList<ListDataModel>> {

    private DropboxAPI<?> dropbox;
    /**
     * Text that Dropbox matches against entry names; it is sent as given.
     */
    private String searchKey;
    private Activity mActivity;
    private ProgressDialog mDialog = null;
    private ArrayList<ListDataModel> listData;
    /**
     * Set only when the search throws a DropboxException; onPostExecute reads it to decide whether
     * to open the results screen.
     */
    private boolean failed = false;

    public SearchListDropboxFiles(Activity activity, DropboxAPI<?> dropbox, String searchKey) {

        this.dropbox = dropbox;
        this.searchKey = searchKey;
        mActivity = activity;
        listData = new ArrayList<ListDataModel>();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialog = ProgressDialog.show(this.mActivity, null, "Please Wait..", true, true);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    protected ArrayList<ListDataModel> doInBackground(Void... params) {

        try {
            // The search starts from the root "/", returns at most 1000 matches and leaves out
            // deleted entries.
            List<DropboxAPI.Entry> existingEntries = dropbox.search("/", searchKey, 1000, false);
            if (listData.size() > 0) {
                listData.clear();
            }
            for (DropboxAPI.Entry entry : existingEntries) {
                ListDataModel model = new ListDataModel();
                model.setFileName(entry.fileName());
                // The modified date and size are taken as Dropbox's own strings without
                // reformatting.
                model.setFileModifedDate(entry.modified);
                // Each match keeps its full path, so results from different folders stay distinct.
                model.setFilePath(entry.path);
                model.setFileSize(entry.size);
                model.setSetDrive("Dropbox");
                model.setFileType(entry.mimeType);
                listData.add(model);
            }
        } catch (DropboxException e) {
            // On failure, a message is shown and no results screen opens.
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
            Toast.makeText(mActivity, "Searching failed please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike the listing tasks, no "message" or "drive" extras are added, so the results
        // screen receives only the list.
        Intent intent = new Intent(mActivity, FileListActivity.class);
        intent.putExtra("listData", result);
        mActivity.startActivity(intent);
    }
}
