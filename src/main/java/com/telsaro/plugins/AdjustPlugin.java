/*
 * Sends attribution data to the Adjust SDK. JavaScript starts the SDK and logs plain and purchase
 * events, the host forwards pause and resume, and as an OnPaidEventListener it records ad paid
 * events as ad revenue.
 */
package com.telsaro.plugins;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public class AdjustPlugin extends AndroidWebViewPlugin implements OnPaidEventListener {
	private static final String TAG = AdjustPlugin.class.getSimpleName();

	public AdjustPlugin(WebView webView, BaseAppActivity activity) {
		super(webView, activity);
	}

	@JavascriptInterface
	public void init(String token, String environment, String logLevel) {
		AdjustConfig adjustConfig = new AdjustConfig(activity, token, environment);
		// The logLevel string must exactly match a LogLevel constant name, such as "VERBOSE", or
		// valueOf throws IllegalArgumentException. The SDK start is delayed by 5.5 seconds.
		adjustConfig.setLogLevel(LogLevel.valueOf(logLevel));
		adjustConfig.setDelayStart(5.5);
		Adjust.onCreate(adjustConfig);
		Log.d(TAG, "init appToken " + token + " environment " + environment);
	}

	@JavascriptInterface
	public void logPurchase(String eventToken, String orderId, float revenue, String currency) {
		AdjustEvent adjustEvent = new AdjustEvent(eventToken);
		adjustEvent.setRevenue(revenue, currency);
		adjustEvent.setOrderId(orderId);
		Adjust.trackEvent(adjustEvent);
		Log.d(TAG, "logPurchase "  + eventToken + " " + revenue + " " + currency + " " + orderId);
	}

	@JavascriptInterface
	public void logEvent(String eventToken) {
		AdjustEvent adjustEvent = new AdjustEvent(eventToken);
		Adjust.trackEvent(adjustEvent);
		Log.d(TAG, "logEvent " + eventToken);
	}

	/**
	 * Not exposed to JavaScript, so the host must call it from its own lifecycle callbacks, along
	 * with onResume.
	 */
	public void onPause() {
		Adjust.onPause();
	}

	public void onResume() {
		Adjust.onResume();
	}

	@Override
	public void onPaidEvent(AdValue adValue) {
		AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
		// Micros are converted to whole currency units, so 1500000 micros becomes 1.5.
		adjustAdRevenue.setRevenue(adValue.getValueMicros() / 1000000D, adValue.getCurrencyCode());
		Adjust.trackAdRevenue(adjustAdRevenue);
	}
}
