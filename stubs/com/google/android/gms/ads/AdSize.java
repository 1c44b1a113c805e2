// Stand-in for AdMob's AdSize: the banner size a banner is asked for.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
