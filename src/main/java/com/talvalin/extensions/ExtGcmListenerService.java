/*
 * Turns each received push message into a status-bar notification: the text comes from the message
 * bundle, the title and icon from the subclass, and tapping it launches the app.
 */
package com.talvalin.extensions;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Shows each push message as a notification that opens the game; subclasses give the icon and
 * title.
 */
public abstract class ExtGcmListenerService extends GcmListenerService
{
    public abstract int getSmallNotificationIcon();

    public abstract String getAppName();

    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        String message = data.getString("message");

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // CLEAR_TOP closes any activities above the launch activity when it is already running, so
        // the tap returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT lets this pending intent fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
            .setSmallIcon(getSmallNotificationIcon())
            .setContentTitle(getAppName())
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Every message uses id 0, so a new one replaces a notification that has not yet been
        // cancelled.
        notificationManager.notify(0, builder.build());
    }
}
