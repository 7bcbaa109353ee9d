/*
 * Shows interstitial and banner ads for one activity, whose instance and ad unit IDs the
 * constructor stores in static fields before loading both ads. The static show and hide methods
 * post message codes to two Handlers built with the no-argument constructor, so they bind to the
 * constructing thread's looper, and that thread touches the ads and views. Before the constructor
 * has run, both Handlers are null and these calls do nothing. A new interstitial is requested
 * after each one closes, and hiding the banner requests a fresh banner.
 */
package com.talvalin.extensions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("HandlerLeak")
public class ExtAdmob
{
	static InterstitialAd interstitial;
	static Activity activity;
	static String interstitialAdID;
	static String bannerAdID;
	static AdView adview;
	static Handler handlerInterstitial;
	static Handler handlerBanner;
	static AdRequest adviewRequest;
	
	/**
	 * Message codes matched in the two handlers' switch statements; an unmatched code is ignored.
	 */
	static final int msgShowInterstitialBanner = 1;
	static final int msgShowBanner = 2;
	static final int msgHideBanner = 3;

    public ExtAdmob(Activity activity, String interstitialAdID, String bannerAdID)
    {
    	ExtAdmob.activity = activity;
    	ExtAdmob.interstitialAdID = interstitialAdID;
    	ExtAdmob.bannerAdID = bannerAdID;
    	initInterstitial();
    	initBanner();
    }

	private void initInterstitial() 
	{
		interstitial = new InterstitialAd(activity);
    	interstitial.setAdUnitId(interstitialAdID);

    	AdRequest interstitialRequest = new AdRequest.Builder().build();

    	interstitial.loadAd(interstitialRequest);     
    	
    	// Runs on the constructor thread's looper whatever thread showInterstitialBanner is called
    	// from.
    	handlerInterstitial = new Handler()
    	{
    		public void handleMessage(Message msg)
    		{
    			switch(msg.what)
    			{
    			case msgShowInterstitialBanner:
    				// If no interstitial has finished loading, the request is dropped and nothing
    				// retries it.
    				if (interstitial.isLoaded()) 
    				{
    	    			interstitial.show();
    				}
    				break;
    			}
    		}
    	};
    	
    	// Reloading on close keeps one interstitial pending, so the next show request can display
    	// without waiting for a fresh load.
    	interstitial.setAdListener(new AdListener() 
		{
			@Override
			public void onAdClosed() 
			{
				// Load the next interstitial.
				AdRequest retryAdRequest = new AdRequest.Builder().build();
				interstitial.loadAd(retryAdRequest);
			}
		});
	}
	
	private void initBanner()
	{
    	//****************init banner*********************
    	adview = new AdView(activity);
    	adview.setAdUnitId(bannerAdID);
    	adview.setAdSize(AdSize.SMART_BANNER);

    	RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
    	adParams.topMargin = 0;
    	// Pins the banner to the bottom edge of the content view it is added to.
    	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


    	// Kept in a field because hiding the banner reuses this same request to reload.
    	adviewRequest = new AdRequest.Builder().build();

    	adview.loadAd(adviewRequest);
    	activity.addContentView(adview, adParams);
    	// The banner is attached and loading but stays hidden until showBanner posts its message.
    	adview.setVisibility(View.GONE);
    	
    	handlerBanner = new Handler()
    	{
    		public void handleMessage(Message msg)
    		{
    			switch(msg.what)
                {
                    case msgShowBanner:
                        Log.d("ExtAdmob", "adview.setVisibility(View.VISIBLE);");
                        adview.setVisibility(View.VISIBLE);
                        break;
                    case msgHideBanner:
                        Log.d("ExtAdmob", "adview.setVisibility(View.GONE);");
                        adview.setVisibility(View.GONE);
                        // Hiding also requests a new banner, so the next showBanner can show
                        // different content.
                        adview.loadAd(adviewRequest);
                        break;
                }
    		}
    	};
	}

	public static void showInterstitialBanner()
	{
		// The null check covers calls made before any ExtAdmob instance exists.
		if (handlerInterstitial != null) handlerInterstitial.sendEmptyMessage(msgShowInterstitialBanner);
	}
	
	public static void showBanner()
	{
		if (handlerBanner != null) handlerBanner.sendEmptyMessage(msgShowBanner);
	}
	
	public static void hideBanner()
	{
		if (handlerBanner != null) handlerBanner.sendEmptyMessage(msgHideBanner);
	}

}
