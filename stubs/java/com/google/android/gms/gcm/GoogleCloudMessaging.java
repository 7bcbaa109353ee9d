// Stand-in for Google Play Services' GoogleCloudMessaging (not served here): the token scope name.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
