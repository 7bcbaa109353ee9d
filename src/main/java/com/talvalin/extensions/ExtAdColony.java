/*
 * Declares native callbacks through which Java reports ad availability, video rewards and video
 * display.
 */
package com.talvalin.extensions;

public class ExtAdColony
{
	public static native void onAdColonyAdAvailability(boolean available, String zone_id);
	public static native void onAdColonyAdV4VCReward(String zone_id, int amount);
	public static native void onRewardedVideoShown();
}
