// Stand-in for Play Services' Result (the SDK is not served here): the outcome type of an API call.
package com.google.android.gms.common.api;

public interface Result {
}
