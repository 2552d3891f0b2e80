// Stand-in for the Appodeal ad SDK: it loads no ad, reports none loaded, shows nothing and calls back nothing.
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int MREC = 256;

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static boolean isLoaded(int adType) {
        return false;
    }

    public static boolean show(Activity activity, int adType) {
        return false;
    }

    public static void setMrecViewId(int viewId) {
    }
}
