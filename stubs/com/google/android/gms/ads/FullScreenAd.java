/* Stand-in for the Google Mobile Ads SDK (not served as a package): plain code that lets the app run. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;

/** What an interstitial and a rewarded ad share: loading, the callbacks and showing. */
public abstract class FullScreenAd {
    private static final String TAG = "FullScreenAd";
    /**
     * Every show reports a paid event of 1000 micros in USD, a fixed value, where the SDK reports
     * what the impression earned.
     */
    private static final long VALUE_MICROS = 1000;
    private static final String CURRENCY_CODE = "USD";

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Answers on the main thread: an ad, or ERROR_CODE_NETWORK_ERROR where no network is active. */
    protected static <T extends FullScreenAd> void load(final Context context, final AdRequest request,
            final AdLoadCallback<T> callback, final T ad) {
        Log.d(TAG, "load " + ((FullScreenAd) ad).adUnitId + " " + request);
        // No request goes out: a connected network always yields the ad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = manager.getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "No network connection"));
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(AdMobAdapter.class.getName());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /** Runs the callbacks in the order a person sees them; reward is null for an interstitial. */
    protected void show(Activity activity, Runnable reward) {
        // Nothing is displayed, and all callbacks run before show returns; in the SDK, dismissal
        // waits for the person to close the ad.
        Log.d(TAG, "show " + adUnitId + " on " + activity);
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
        }
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(VALUE_MICROS, CURRENCY_CODE));
        }
        if (reward != null) {
            reward.run();
        }
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
