/*
 * Runs NotifycationWorker under Robolectric with a synchronous WorkManager and checks its timing.
 * Nothing shows right after start, the first notification with the default texts shows once the
 * stored start time lies three hours back, and nothing shows after stop even a day later. Time
 * passing is faked by rewriting the notify_time long in the stone_age_notify_preferences store and
 * telling the test driver that the period of the unique work stone-age-work has elapsed.
 */
package org.valrevo.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifycationWorkerTest {
    @Test
    public void firstReminderThreeHoursAfterStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front because Android 13 and later require this permission to post
        // notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // Entries 2 and 3 are the title and text expected below; the other entries are not checked
        // here.
        NotifycationWorker.setDefaultParam(app, new String[]{"sas_notify", "Reminders", "Come back", "Your camp waits", "T2", "X2", "T3", "X3"});
        NotifycationWorker.start(app);
        assertEquals(0, shadowOf(notifications).size());

        // three hours on: the start time the worker counts from lies 3 h back
        SharedPreferences preferences = app.getSharedPreferences("stone_age_notify_preferences", Context.MODE_PRIVATE);
        // The extra minute puts the elapsed time just past three hours rather than exactly on it.
        preferences.edit().putLong("notify_time", System.currentTimeMillis() - 3 * 3600 * 1000L - 60000).commit();
        UUID work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("stone-age-work").get().get(0).getId();
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(work);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your camp waits", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // stopped: a day on, nothing more is shown
        notifications.cancelAll();
        // Stopping comes before the clock is moved a day on, so the period run that follows must
        // post nothing.
        NotifycationWorker.stop(app);
        preferences.edit().putLong("notify_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(work);
        assertEquals(0, shadowOf(notifications).size());
    }
}
