/*
 * Subclasses the extension's GCM listener to supply this app's small notification icon and display
 * name.
 */
package com.talvalin;

import com.talvalin.extensions.ExtGcmListenerService;
import com.talvalin.weddingsalon2.R;

public class LocalGcmListenerService extends ExtGcmListenerService
{
    public int getSmallNotificationIcon() {
		return R.drawable.ic_stat_ic_notification;
	}

    public String getAppName() {
        return "Wedding Salon";
    }
}
