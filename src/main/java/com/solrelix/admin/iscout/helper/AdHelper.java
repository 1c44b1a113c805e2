/*
 * Adds a standard-size AdMob banner to a given container and requests an ad for it; the
 * interstitial method has an empty body and does nothing.
 */
package com.solrelix.admin.iscout.helper;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.solrelix.admin.iscout.config.Constants;

public class AdHelper {
    public static void loadBanner(FrameLayout placeholder, Context context){
        // The SDK is initialized with the app id from Constants on every call, before the banner
        // view is built.
        MobileAds.initialize(context, Constants.adMobAppId);
        AdView mAdView = new AdView(context);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(Constants.adMobBannerId);
        placeholder.addView(mAdView);
        // The view is attached to the placeholder before the load is requested, so it shows as
        // soon as an ad arrives.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public static void loadIntersticial(){

    }
}
