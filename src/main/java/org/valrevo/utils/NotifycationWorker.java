/*
 * Schedules a 3-hour periodic WorkManager job that shows up to three timed local notifications,
 * counted from the moment start was last called. All state lives in one SharedPreferences file:
 * start records the time and arms three flags, each run disarms every flag whose delay (3 hours, 1
 * day, 7 days) has passed, and a notification is posted with the stored title and text of the
 * latest one due. setDefaultParam and setNotifyParam must store the channel and texts first,
 * because nothing is shown while any of them is empty or the permission is missing.
 * askNotificationPermission creates the channel and, on API 33 and up, requests
 * POST_NOTIFICATIONS.
 */
package org.valrevo.utils;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.selrotix.valrevo.R;

import java.util.concurrent.TimeUnit;

import com.selrotix.valrevo.AndroidLauncher;
import org.valrevo.app.Customization;

public class NotifycationWorker extends Worker {

    /**
     * The same file holds the start time, the three armed flags, the channel id and name, and the
     * per-index titles and texts.
     */
    private static final String PreferenceName = "stone_age_notify_preferences";

    public NotifycationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        generateNotify(getApplicationContext());
        return Result.success();
    }

    public static void enqueueWork(Context context){
        // Repeats every 180 minutes under one unique name; UPDATE keeps the scheduled work and
        // replaces its definition, so repeated calls do not stack jobs.
        PeriodicWorkRequest pwr = new PeriodicWorkRequest.Builder(NotifycationWorker.class, 3 * 60, TimeUnit.MINUTES).build();
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("stone-age-work", ExistingPeriodicWorkPolicy.UPDATE, pwr);
        // Also checks right away, without waiting for the first periodic run.
        generateNotify(context);
    }


    /**
     * Resets the timer to now and re-arms all three notifications before scheduling.
     */
    public static void start(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        preferences.edit()
                .putLong("notify_time", currentTimeMillis)
                .putBoolean("notify_1", true)
                .putBoolean("notify_2", true)
                .putBoolean("notify_3", true)
                .apply();
        enqueueWork(context);
    }

    /**
     * Only disarms the flags; the periodic work stays scheduled and keeps running with nothing to
     * show.
     */
    public static void stop(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
        preferences.edit()
                .putBoolean("notify_1", false)
                .putBoolean("notify_2", false)
                .putBoolean("notify_3", false)
                .apply();
    }


    /**
     * At most one notification per call, even when several delays have passed at once.
     */
    private static void generateNotify(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        // Without a stored start time the elapsed time is 0, so nothing fires.
        long time_s = preferences.getLong("notify_time", currentTimeMillis);
        boolean n1 = preferences.getBoolean("notify_1", false);
        boolean n2 = preferences.getBoolean("notify_2", false);
        boolean n3 = preferences.getBoolean("notify_3", false);
        boolean show = false;
        int indexShow = 1;

        // A later due index overwrites indexShow, so the highest wins: 30 hours after start, flags
        // 1 and 2 are both cleared and text 2 is shown, while text 1 never is.
        if (n1 && currentTimeMillis - time_s > 3*60*60*1000){
            preferences.edit().putBoolean("notify_1", false).apply(); show = true;
        }
        if (n2 && currentTimeMillis - time_s > 24*60*60*1000){
            preferences.edit().putBoolean("notify_2", false).apply(); indexShow = 2; show = true;
        }
        // 7 days is 604800000 ms, which still fits in an int, so the product does not overflow.
        if (n3 && currentTimeMillis - time_s > 7*24*60*60*1000){
            preferences.edit().putBoolean("notify_3", false).apply(); indexShow = 3; show = true;
        }

        // Flags are already cleared here, so a missing title or text means that notification is
        // lost rather than retried.
        if(show){
            String title = preferences.getString("notify_title" + indexShow, "");
            String text = preferences.getString("notify_text" + indexShow, "");
            if(!title.isEmpty() &&
               !text.isEmpty())
                showNotify(context, title, text);
        }
    }

    /**
     * Below API 33 no runtime permission exists, so the check always passes there.
     */
    private static boolean checkNotifyPermission(Context context){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PERMISSION_GRANTED;
    }


    // Параметры
    //
    // 0 - notify_channel_id
    // 1 - notify_channel_name
    // 2 - notify_1_title
    // 3 - notify_1_text
    // 4 - notify_2_title
    // 5 - notify_2_text
    // 6 - notify_3_title
    // 7 - notify_3_text
    public static void setDefaultParam(Context context, String[] args){
        // Fewer than two elements leave the channel settings as they are; a trailing element
        // without its pair is ignored.
        SharedPreferences preferences = context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
        if(args.length >= 2){
            String notify_channel_id = args[0];
            String notify_channel_name = args [1];
            // Writes only when a value changed, so calling this on every launch does not rewrite
            // the file.
            if(!preferences.getString("notify_channel_id", "").equals(notify_channel_id) ||
               !preferences.getString("notify_channel_name", "").equals(notify_channel_name)){
                preferences.edit()
                        .putString("notify_channel_id", notify_channel_id)
                        .putString("notify_channel_name", notify_channel_name)
                        .apply();
            }
        }
        if(args.length >= 4){
            setNotifyParam(context, 1, args[2], args[3]);
        }
        if(args.length >= 6){
            setNotifyParam(context, 2, args[4], args[5]);
        }
        if(args.length >= 8){
            setNotifyParam(context, 3, args[6], args[7]);
        }
    }

    /**
     * index forms the keys notify_titleN and notify_textN that generateNotify reads; only 1, 2 and
     * 3 are ever read.
     */
    public static void setNotifyParam(Context context, int index, String title, String text){
        SharedPreferences preferences = context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
        if(!preferences.getString("notify_title" + index, "").equals(title) ||
           !preferences.getString("notify_text" + index, "").equals(text)){
            preferences.edit()
                    .putString("notify_title" + index, title)
                    .putString("notify_text" + index, text)
                    .apply();
        }
    }

    /**
     * Silently does nothing until the channel id and name are stored and the permission check
     * passes.
     */
    public static void showNotify(Context context, String title, String text){

        SharedPreferences preferences = context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
        String notify_channel_id = preferences.getString("notify_channel_id", "");
        String notify_channel_name = preferences.getString("notify_channel_name", "");
        if(!notify_channel_id.isEmpty() &&
           !notify_channel_name.isEmpty() &&
           checkNotifyPermission(context)){
            showNotify(context, title, text, notify_channel_id, notify_channel_name);
        }


    }
    private static void showNotify(Context context, String title, String text, String notify_channel_id, String notify_channel_name){
        Intent notificationIntent = new Intent(context, AndroidLauncher.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing launcher activity instead of stacking
        // a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and UPDATE_CURRENT make every notification reuse the same PendingIntent;
        // FLAG_IMMUTABLE is required from API 31.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);



        String NOTIFICATION_CHANNEL_ID = notify_channel_id;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_icon_push_notify)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .setSound(alarmSound)
                .setAutoCancel(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; creating one that already exists is allowed, so
            // this runs before every post.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, notify_channel_name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1 makes each new notification replace the one before it.
        notificationManager.notify(1, notificationBuilder.build());
    }


    /**
     * Creates the channel first when the id and name are stored, then handles the runtime
     * permission.
     */
    public static void askNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences preferences = activity.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
            String notify_channel_id = preferences.getString("notify_channel_id", "");
            String notify_channel_name = preferences.getString("notify_channel_name", "");
            if(!notify_channel_id.isEmpty() &&
               !notify_channel_name.isEmpty()){

                NotificationManager notificationManager =
                        (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel =
                        new NotificationChannel(notify_channel_id, notify_channel_name, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

        }

        // The runtime notification permission exists only on API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 101 is the request code the permission result will carry.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PERMISSION_GRANTED) {
                // The app can post notifications.
                Customization.getA().fbEventOneShot("ev_notify_req_granted");
            } else {
                // Directly ask for the permission
                ActivityCompat.requestPermissions(activity,
                        new String[] { Manifest.permission.POST_NOTIFICATIONS },101);
                Customization.getA().fbEvent("ev_notify_req");
            }
        }


    }
}
