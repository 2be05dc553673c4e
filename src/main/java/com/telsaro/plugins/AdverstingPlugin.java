/*
 * Fetches the device advertising id once, in the background, when the plugin is built, and lets
 * JavaScript read it synchronously.
 */
package com.telsaro.plugins;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdverstingPlugin extends AndroidWebViewPlugin {
	private static final String TAG = AdverstingPlugin.class.getSimpleName();

	/**
	 * Written by the background task and read on the bridge thread, hence volatile. It stays ""
	 * until the fetch finishes or if it throws, and becomes null when no info is returned.
	 */
	private volatile String idfa = "";

	public AdverstingPlugin(WebView webView, BaseAppActivity activity) {
		super(webView, activity);

		init();
	}

	private void init() {
		AsyncTask.execute(() -> {
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
				idfa = adInfo != null ? adInfo.getId() : null;
				Log.d(TAG, "receive idfa " + idfa);
			} catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
				Log.e(TAG, "error get idfa", e);
			}
		});
	}

	@JavascriptInterface
	public String getIdfa() { return idfa;}
}
