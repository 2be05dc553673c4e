/* Stand-in for the Google Mobile Ads SDK (not served as a package): plain code that lets the app run. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private static final String TAG = "MobileAds";

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.d(TAG, "initialize");
        // Answers at once, with only AdMob ready; the SDK answers after its adapters start.
        listener.onInitializationComplete(new InitializationStatus(
                Collections.singletonMap(AdMobAdapter.class.getName(), new AdapterStatus("Ready", 0))));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        Log.d(TAG, "setRequestConfiguration " + configuration);
    }
}
