// Stand-in for Firebase's InstanceIdResult (not served here): a() is the token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String a();
}
