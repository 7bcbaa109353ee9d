/*
 * Builds the engine activity, then attaches billing, social, ads and analytics extensions to it
 * and starts the push registration service. Only billing, social and Flurry are kept in fields,
 * because their instance methods are called from later callbacks; the others are reached through
 * static methods or not at all. In each lifecycle callback the engine's handling through super
 * runs before the extensions.
 */
package com.talvalin;

import android.content.Intent;
import android.os.Bundle;

import com.talvalin.extensions.ExtAdmob;
import com.talvalin.extensions.ExtBilling;
import com.talvalin.extensions.ExtDelegate;
import com.talvalin.extensions.ExtFlurry;
import com.talvalin.extensions.ExtGCMRegistrationIntentService;
import com.talvalin.extensions.ExtSocial;
import com.talvalin.extensions.InstallReferrerHelper;

import sg.CoreActivity;

/**
 * The launcher activity: creates the app's extensions and forwards lifecycle and results to them.
 */
public class AppActivity extends CoreActivity {
    // The store's public key is not shipped with this source; ExtBilling only keeps it.
    private static final String LICENSE_KEY = "";
    // AdMob's published sample unit ids.
    private static final String INTERSTITIAL_AD_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String BANNER_AD_ID = "ca-app-pub-3940256099942544/6300978111";

    private ExtBilling billing;
    private ExtSocial social;
    private ExtFlurry flurry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first, so CoreHelper and the GL view exist before any extension is built.
        super.onCreate(savedInstanceState);
        new LocalExtDelegate(this);
        billing = new ExtBilling(this, LICENSE_KEY);
        social = new ExtSocial(this);
        new ExtAdmob(this, INTERSTITIAL_AD_ID, BANNER_AD_ID);
        flurry = new ExtFlurry(this);
        InstallReferrerHelper.create(this);
        startService(new Intent(this, ExtGCMRegistrationIntentService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        flurry.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExtDelegate.onResume();
        ExtSocial.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ExtDelegate.onStop();
        ExtSocial.onStop();
        flurry.onStop();
    }

    @Override
    protected void onDestroy() {
        // Billing is torn down before super.onDestroy, while the activity is still alive.
        billing.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Super hands the result to CoreHelper's listeners; billing and social then see every
        // result, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        billing.onActivityResult(requestCode, resultCode, data);
        social.onActivityResult(requestCode, resultCode, data);
    }
}
