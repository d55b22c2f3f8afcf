/*
 * Serves as the base for the app's screens. On creation it builds a Google OAuth2 credential for
 * the full Drive scope, using the account name saved under "googleLogin". It also registers a
 * receiver that finishes the activity when the finish-all broadcast arrives. On first run it
 * schedules a repeating alarm and records "alarmSet" so later launches skip it. closeAllActivities
 * sends that broadcast, and onDestroy unregisters the receiver. Subclasses combine credential,
 * transport and jsonFactory to build the Drive client kept in mService.
 */
package com.pridatec.filedivers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.Arrays;
import java.util.Calendar;

public class BaseActivity extends Activity {

    /**
     * Built during static initialisation, before the action constant's declaration line; this
     * works because that constant is a compile-time string that Java inlines.
     */
    public static final IntentFilter INTENT_FILTER = createIntentFilter();

    private static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        return intentFilter;
    }

    /**
     * Each activity instance gets its own receiver, so one finish-all broadcast finishes every
     * BaseActivity still registered.
     */
    private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
    public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.ketan.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
    public static final int REQUEST_CODE_RESOLUTION = 1;
    /**
     * Request codes below this value are taken by this class, so subclasses start their own codes
     * here.
     */
    protected static final int NEXT_AVAILABLE_REQUEST_CODE = 2;
    /* alarm repeat interval (72 hours) */
    public static final long ALARM_INTERVAL_IN_MILLISEC = 60*60*72*1000;
    /**
     * An empty stored account name leaves the credential without a usable account until the picker
     * stores one.
     */
    GoogleAccountCredential credential;
    public Drive mService;
    public boolean mIsResolving = false;
    public boolean mShouldResolve = false;
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    public static final int REQUEST_AUTHORIZATION = 1001;

    private static final String[] SCOPES = {DriveScopes.DRIVE};
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KetanApplication application = (KetanApplication) getApplicationContext();
        SharedPreferences preferences = application.getSharedPreferences();
        // Initialize credentials and service object.
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff()).setSelectedAccountName(preferences.getString("googleLogin", ""));
        // Registered in onCreate and unregistered in onDestroy, so the activity stays reachable by
        // the broadcast for its whole lifetime, even while stopped.
        registerBaseActivityReceiver();
        // The flag is committed synchronously right after scheduling, so later launches find it
        // set and don't schedule the alarm again.
        if(!preferences.getBoolean("alarmSet", false)){
            initAlarm(this);
            SharedPreferences.Editor prefrencesEditor = preferences.edit();
            prefrencesEditor.putBoolean("alarmSet", true);
            prefrencesEditor.commit();
        }
    }

    /**
     * for initialize alarm
     * */
    public void initAlarm(Context ctx){
        // The first trigger is today at 20:40:00 if that is still ahead. For example, at 10:00 it
        // fires at 20:40 and then every 72 hours. At 21:00 today's time has passed, so it first
        // fires 72 hours from now.
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent i=new Intent(ctx,ReceiverClass.class);
        i.setAction(ReceiverClass.ALARM_INVOKE_ACTION);


        Calendar calset = Calendar.getInstance();

        calset.set(Calendar.HOUR_OF_DAY, 20);
        calset.set(Calendar.MINUTE, 40);
        calset.set(Calendar.SECOND, 0);

        long time = calset.getTimeInMillis();

        Calendar calnow = Calendar.getInstance();
        if (time <= calnow.getTimeInMillis()) {
            time = calnow.getTimeInMillis() + BaseActivity.ALARM_INTERVAL_IN_MILLISEC;
        }

        // Uses request code 0 and no flags, so each call yields the same broadcast for
        // ReceiverClass with the alarm action.
        PendingIntent p=PendingIntent.getBroadcast(ctx, 0, i, 0);

        // RTC_WAKEUP wakes the device at wall-clock time. The repeat period is 72 hours.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, BaseActivity.ALARM_INTERVAL_IN_MILLISEC, p);

    }

    protected void registerBaseActivityReceiver() {
        registerReceiver(baseActivityReceiver, INTENT_FILTER);
    }

    protected void unRegisterBaseActivityReceiver() {
        unregisterReceiver(baseActivityReceiver);
    }

    /**
     * Every registered instance, including the sender, finishes on receiving this broadcast.
     */
    protected void closeAllActivities() {
        final Intent intent = new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegisterBaseActivityReceiver();
    }


    public class BaseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits this action, so the check simply confirms it before finishing
            // the enclosing activity.
            if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION))
            finish();
        }
    }

}
