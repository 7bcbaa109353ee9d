/*
 * Callbacks a game service uses to report sign-in and sign-out success or failure.
 */
package com.talvalin.extensions.gameservices.gamestate;

public abstract class ASignInListener {

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();

    public abstract void onSignOutSucceeded();

    public abstract void onSignOutFailed();
}
