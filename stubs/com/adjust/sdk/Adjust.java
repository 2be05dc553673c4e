/* Stand-in for the Adjust SDK (an attribution service, not rebuilt here): logs what it was given. */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    /**
     * Only logs under tag Adjust; the real SDK starts its tracking here.
     */
    public static void onCreate(AdjustConfig config) {
        Log.d(TAG, "onCreate " + config);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.d(TAG, "trackAdRevenue " + adRevenue);
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }
}
