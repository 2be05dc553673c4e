/* Stand-in for Facebook Audience Network's AdSettings (not served as a package): logs what it was given. */
package com.facebook.ads;

import android.util.Log;

import java.util.Collection;

public class AdSettings {
    private static final String TAG = "AdSettings";

    /**
     * Only logs, registering no test device.
     */
    public static void addTestDevices(Collection<String> deviceIdHashes) {
        Log.d(TAG, "addTestDevices " + deviceIdHashes);
    }
}
