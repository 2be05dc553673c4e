/*
 * Runs the Google Play in-app review flow when the page asks for it. It first requests a
 * ReviewInfo, and only if that succeeds launches the review flow with it. The result goes back to
 * JavaScript through NativeReview.onRequestReview: 'ok' once the launched flow completes, and
 * 'failure' when the ReviewInfo request fails.
 */
package com.telsaro.plugins;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class ReviewPlugin extends AndroidWebViewPlugin {
    private static final String TAG = ReviewPlugin.class.getSimpleName();

    public ReviewPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    @JavascriptInterface
    public void requestReview() {
        Log.d(TAG, "requestReview - start");

        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            Log.d(TAG, "requestReview - finish");

            // Launching the flow needs the ReviewInfo from this request, so a failed request ends
            // with 'failure' and no flow.
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();

                Log.d(TAG, "launchReviewFlow - start");
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                // Any completion posts 'ok', because task2's success is not inspected.
                flow.addOnCompleteListener(task2 -> {
                    Log.d(TAG, "launchReviewFlow - finish");
                    postJavascript("NativeReview.onRequestReview('ok')");
                });
            } else {
                postJavascript("NativeReview.onRequestReview('failure')");
            }
        });
    }
}
