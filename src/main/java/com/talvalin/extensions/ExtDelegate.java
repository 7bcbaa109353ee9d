/*
 * Schedules local reminder notifications for when energy and the roulette become ready, using
 * seconds supplied by native code. onStop books one alarm per reminder through AlarmManager. Each
 * alarm later delivers a broadcast carrying a prebuilt Notification to NotificationPublisher,
 * which posts it. onResume and PackageReplaceReceiver cancel both alarms by rebuilding matching
 * PendingIntents. A single ExtDelegate instance, set by its constructor or setInstance, supplies
 * the resources and scheduling to the static entry points.
 */
package com.talvalin.extensions;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import sg.CoreActivity;
import sg.CoreHelper;

public class ExtDelegate
{
    /**
     * Replaced by each constructor call and by setInstance; onStop schedules through whichever was
     * set last.
     */
    private static ExtDelegate instance;

    protected Activity _activity;

    /**
     * Seconds until each resource is ready; zero or less schedules nothing.
     */
    public static native long getSecondsTillEnergyReady();
    public static native long getSecondsTillRouletteReady();
    public static native String getNativeUserID();
    
    private void init() {
    }

    public static void setInstance(ExtDelegate delegate) {
        instance = delegate;
    }

    public int getSmallNotificationIcon() {
        return R.drawable.ic_stat_ic_notification;
    }

    public int getBigNotificationIcon() {
        return R.drawable.icon;
    }

    public String getGCMDefaultSenderID() {
        return _activity.getString(R.string.gcm_defaultSenderId);
    }

    public String getApplicationName() {
        return _activity.getString(R.string.app_name);
    }
    
    public ExtDelegate()
    {
        instance = this;
        init();
    }
    
    public void createLocalNotification(long seconds, int notificationId) {
    	// Zero or negative delays return early, so a resource that is already ready gets no
    	// reminder.
    	if(seconds <= 0) {
    		return;
    	}

        Context context = CoreActivity.getContext();

        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Using notificationId as the request code gives each reminder its own tap intent that
        // opens the app's launch activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_stat_ic_notification)
            .setColor(0xFFFFA000) //amber
            .setLights(0xFFFF0000, 450, 450) //red
            .setContentTitle(CoreActivity.getContext().getString(R.string.app_name))
            .setContentText(context.getString(getNotificationTextRes(notificationId)))
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(contentIntent);

        // Overrides the small icon set above: API 21 and later keep the status icon, older
        // releases use the app icon.
        if(android.os.Build.VERSION.SDK_INT >= 21) {
            mBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
        } else {
            mBuilder.setSmallIcon(R.drawable.icon);
        }

        Intent publisherIntent = new Intent(context, NotificationPublisher.class);
        publisherIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
        // The built Notification travels as a Parcelable extra and is posted only when the alarm
        // broadcast arrives.
        publisherIntent.putExtra(NotificationPublisher.NOTIFICATION, mBuilder.build());

        // With notificationId as request code and FLAG_UPDATE_CURRENT, scheduling the same id
        // again reuses the PendingIntent with new extras, and AlarmManager.set replaces the
        // earlier alarm for it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, publisherIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Example: 90 seconds fires 90000 ms from now on the elapsed-realtime clock, so wall-clock
        // changes do not move it, and the WAKEUP type wakes the device.
        long futureInMillis = SystemClock.elapsedRealtime() + seconds * 1000;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    public static class NotificationPublisher extends BroadcastReceiver {

        public static final String NOTIFICATION_ID = "notification-id";
        public static final String NOTIFICATION = "notification";

        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = intent.getParcelableExtra(NOTIFICATION);

            int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);

            // Only the energy and roulette ids are posted; any other id falls into the empty
            // default and is dropped.
            switch (notificationId) {
                case -65535:
                case -65534:
                    notificationManager.notify(notificationId, notification);
                default:
            }
        }
    }

    /**
     * PendingIntent matching ignores extras, so an intent with the same component and request code
     * finds the scheduled one; both the PendingIntent and its alarm are cancelled.
     */
    private static void cancelNotification(Context context, int notificationId) {
        Intent publisherIntent = new Intent(context, NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, publisherIntent , PendingIntent.FLAG_UPDATE_CURRENT);

        pendingIntent.cancel();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    
    /**
     * Returning to the app clears both pending reminders.
     */
    public static void onResume() { 
        Context context = CoreActivity.getContext();
        cancelNotification(context, -65535);
        cancelNotification(context, -65534);
    }

    public static void onStop() {
        // Nothing is scheduled unless CoreHelper.isOk passes.
        if(!CoreHelper.isOk()) { return;  }

        ExtDelegate.getInstance().createLocalNotification(ExtDelegate.getSecondsTillEnergyReady(), -65535);
        ExtDelegate.getInstance().createLocalNotification(ExtDelegate.getSecondsTillRouletteReady(), -65534);
    }


    final public static ExtDelegate getInstance()
    {
        return instance;
    }

    /**
     * Any id other than the roulette id falls back to the energy text.
     */
    private static int getNotificationTextRes(int notificationId) {
        switch (notificationId) {
            case -65535:
                return R.string.ENERGY_REPLENISHED;
            case -65534:
                return R.string.ROULETTE_READY;
            default:
                return R.string.ENERGY_REPLENISHED;
        }
    }

    public static class PackageReplaceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears both reminder alarms whenever this receiver gets a broadcast.
            cancelNotification(context, -65535);
            cancelNotification(context, -65534);
        }
    }
}
