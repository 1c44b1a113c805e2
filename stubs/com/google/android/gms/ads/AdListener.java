// Stand-in for AdMob's AdListener: told of an ad's events; no ad loads here, so it is never told.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
