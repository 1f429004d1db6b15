package com.google.android.gms.ads;

import android.content.Context;

/**
 * Plain stand-in for the ad service's SDK, which is not rebuilt here: there is no ad network to
 * set up, so initializing does nothing.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
