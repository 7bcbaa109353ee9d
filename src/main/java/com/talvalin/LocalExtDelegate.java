/*
 * Supplies this app's values to the shared extension layer: notification icon resource ids, the
 * GCM sender id read from string resources, and a fixed app name.
 */
package com.talvalin;

import android.app.Activity;

import com.talvalin.extensions.ExtDelegate;
import com.talvalin.weddingsalon2.R;

public class LocalExtDelegate extends ExtDelegate {
    public LocalExtDelegate(Activity activity) {
        // Registers this object as the shared instance; getGCMDefaultSenderID then reads its
        // string through the stored activity.
        ExtDelegate.setInstance(this);
        _activity = activity;
    }

    @Override
    public int getSmallNotificationIcon() {
        return R.drawable.ic_stat_ic_notification;
    }

    @Override
    public int getBigNotificationIcon() {
        return R.drawable.icon;
    }

    @Override
    public String getGCMDefaultSenderID() {
        return _activity.getString(R.string.gcm_defaultSenderId);
    }

    @Override
    public String getApplicationName() {
        return "Wedding Salon";
    }
}
