// Stand-in for AdMob's MobileAds: no ad service here, so there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
