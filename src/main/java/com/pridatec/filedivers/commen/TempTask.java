package com.pridatec.filedivers.commen;

import android.os.AsyncTask;

import com.pridatec.filedivers.SettingActivity;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import java.io.IOException;

/**
 * First Drive request after a Google account is linked in Settings, so that Drive asks for the
 * user's authorization right away rather than on the first search.
 */
public class TempTask extends AsyncTask<Void, Void, Void> {

    private SettingActivity mActivity;

    public TempTask(SettingActivity activity) {
        mActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // One result is enough. The request exists only to raise the authorization exceptions
            // below, and its result is thrown away.
            mActivity.mService.files().list().setQ("'root' in parents and trashed = false").setMaxResults(1).execute();
        } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
            mActivity.showGooglePlayServicesAvailabilityErrorDialog(
                    availabilityException.getConnectionStatusCode());
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            // The activity asks for authorization and handles its result under 1001.
            mActivity.startActivityForResult(
                    userRecoverableException.getIntent(), SettingActivity.REQUEST_AUTHORIZATION);
        } catch (IOException e) {
            // Any other I/O failure is only logged. No retry is made and no message is shown.
            e.printStackTrace();
        }
        return null;
    }
}
