/* Stand-in for Firebase Crashlytics (a crash-report service, not rebuilt here): logs what it was given. */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // Only logs at error level; nothing is reported.
        Log.e(TAG, "recordException", throwable);
    }
}
