package com.pridatec.filedivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void theFirstScreenSetsTheRepeatingAlarmOncePerInstall() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE);
        Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(BaseActivity.ALARM_INTERVAL_IN_MILLISEC, alarm.getIntervalMs());

        alarmManager.cancel(alarm.operation);
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void theAlarmPostsTheNotificationThatOpensHomeAndOtherActionsPostNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        new ReceiverClass().onReceive(context, new Intent("com.example.OTHER"));
        assertEquals(0, shadowOf(notificationManager).size());

        Robolectric.buildActivity(HomeActivity.class).setup();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
    }
}
