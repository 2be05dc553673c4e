/* Stand-in for Play in-app review (the Play Store service, not rebuilt here): plain code that lets the app run. */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private static final String TAG = "ReviewManager";
    private static final String PLAY_STORE = "com.android.vending";

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    /** Fails where the Play Store app is not installed. */
    public Task<ReviewInfo> requestReviewFlow() {
        try {
            // Only a missing Play Store package fails here; the Play service can fail for other
            // reasons too.
            context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            Log.d(TAG, "requestReviewFlow ok");
            return new Task<>(true, new ReviewInfo());
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "requestReviewFlow failed: " + PLAY_STORE + " is not installed");
            return new Task<>(false, null);
        }
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d(TAG, "launchReviewFlow " + activity);
        return new Task<>(true, null);
    }
}
