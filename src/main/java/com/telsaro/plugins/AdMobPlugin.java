/*
 * Exposes AdMob interstitial and rewarded ads to page JavaScript. init reads the AdMob section of
 * the app config into adInfoMap, keyed by ad name, then starts MobileAds and posts onInit once the
 * SDK is ready; names that init did not record make cache and show do nothing. cache loads an ad
 * into one of two slots, interstitialAd or rewardedAd, and show plays whatever the matching slot
 * holds. Load, display and paid callbacks from the SDK become JavaScript calls, and paid events
 * also go to an optional listener set by the host.
 */
package com.telsaro.plugins;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.facebook.ads.AdSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges JavaScript calls to AdMob and reports every outcome back through postJavascript calls on
 * telsaro.rewardedAdsManager.plugin. Ads are addressed by the names used as keys of the
 * config's "ads" object.
 */
public class AdMobPlugin extends AndroidWebViewPlugin {
	private static final String TAG = AdMobPlugin.class.getSimpleName();

	/**
	 * Holds one configured ad. type is lower case, either "interstitial" or "rewarded_video".
	 * adapter starts as "admob", becomes the mediation adapter class name after a load, and goes
	 * back to "admob" after a failed load.
	 */
	private class AdInfo{
		String name = "";
		String type = "";
		String id = "";
		String adapter = "admob";
	}

	/**
	 * Fixed ids that the init completion callback adds to testDevices, whether or not test mode is
	 * on.
	 */
	private static final List<String> TEST_DEVICES = Arrays.asList("e8179631-e64c-410c-bc99-fb08733cf1fc", "45f0caa5-d1ab-4b03-8e09-a0b63b17c181");

	private boolean testEnabled = false;
	/**
	 * Test device ids for the request configuration. setTestDevices replaces the whole list, and
	 * the fixed ids are added only after MobileAds finishes initializing.
	 */
	private ArrayList<String> testDevices = new ArrayList<>();
	/**
	 * When true, each load request carries "npa" = "1" in the AdMobAdapter extras.
	 */
	private boolean gdpr = false;


	/**
	 * Filled only by init, so lookups made before init return null.
	 */
	private HashMap<String, AdInfo> adInfoMap = new HashMap<>();

	/**
	 * One slot serves every interstitial name, so a later load replaces the ad held here. It is
	 * cleared on a failed load, on display and on dismissal, so show never replays an ad.
	 */
	private InterstitialAd interstitialAd = null;
	private RewardedAd rewardedAd = null;
	/**
	 * Gets each paid event before the JavaScript is told; it may be null.
	 */
	private OnPaidEventListener onPaidEventListener = null;

	public AdMobPlugin(WebView webView, BaseAppActivity activity) {
		super(webView, activity);
	}

	@JavascriptInterface
	public void cache(final String name) {
		Log.d(TAG, "cache " + name);

		// Bridge calls arrive on a background thread, so the SDK load calls run inside a runnable
		// on the main thread. A name's type matches at most one branch.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (isValidInterstitialAd(name)){
					loadInterstitialAd(name);
				} else if (isValidRewardedVideo(name)){
					loadRewardedAd(name);
				}
			}
		});
	}

	@JavascriptInterface
	public void show(final String name) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Both checks run in turn, but a name has only one type, so at most one ad is
				// shown. An empty slot means nothing happens and no event is posted.
				if (interstitialAd != null && isValidInterstitialAd(name)) {
					interstitialAd.show(activity);
				}

				if (rewardedAd != null && isValidRewardedVideo(name)) {
					rewardedAd.show(activity, new OnUserEarnedRewardListener() {
						@Override
						public void onUserEarnedReward(RewardItem rewardItem) {
							AdMobPlugin.this.onUserEarnedReward(name, rewardItem);
						}
					});
				}
			}
		});
	}

	/**
	 * Reads the adapter only for the log. The JavaScript call carries no ad name.
	 */
	private void onUserEarnedReward(String name, RewardItem rewardItem) {
		String adapter = getAdInfo(name).adapter;

		Log.d(TAG, "Rewarded onRewarded " + adapter + " - " + rewardItem.toString());

		postJavascript("telsaro.rewardedAdsManager.plugin.onReward()");
	}

	/**
	 * The error text is built from the getErrorMsg label, " - ", and the SDK message, then passed
	 * through encode before it is placed inside quotes.
	 */
	private void onAdFailedToLoad(String name, AdInfo adInfo, LoadAdError loadAdError) {
		adInfo.adapter = "admob";
		postJavascript("telsaro.rewardedAdsManager.plugin.onAdFailedToLoad('" + name + "', '" + encode(getErrorMsg(loadAdError.getCode()) + " - " + loadAdError.getMessage()) + "')");
	}

	private void onAdLoaded(String name, AdInfo adInfo, String adapter) {
		adInfo.adapter = adapter;
		postJavascript("telsaro.rewardedAdsManager.plugin.onAdLoaded('" + name + "')");
	}

	private void onAdDismissedFullScreenContent(String name, AdInfo adInfo) {
		postJavascript("telsaro.rewardedAdsManager.plugin.onAdClosed('" + name + "')");
	}

	/**
	 * Reports the same onAdClosed as a dismissal, so JavaScript handles a failed display like a
	 * close.
	 */
	private void onAdFailedToShowFullScreenContent(String name, AdInfo adInfo) {
		postJavascript("telsaro.rewardedAdsManager.plugin.onAdClosed('" + name + "')");
	}

	private void onAdShowedFullScreenContent(String name, AdInfo adInfo) {
		postJavascript("telsaro.rewardedAdsManager.plugin.onAdOpened('" + name + "')");
	}

	private void onPaidEvent(AdValue adValue, String adapter) {
		if (onPaidEventListener != null) {
			onPaidEventListener.onPaidEvent(adValue);
		}

		// The value stays in micros. For example, 1500000 with "USD" posts onPaidEvent(1500000,
		// 'USD').
		postJavascript("telsaro.rewardedAdsManager.plugin.onPaidEvent(" +
				adValue.getValueMicros() + ", '" +
				adValue.getCurrencyCode() + "')");
	}

	private void loadRewardedAd(final String name){
		final AdInfo adInfo = getAdInfo(name);

		AdRequest.Builder builder = new AdRequest.Builder();
		// Same non-personalized-ads flag as loadInterstitialAd. It is added only when the config's
		// gdpr is true.
		if (gdpr) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}

		RewardedAd.load(activity, adInfo.id, builder.build(), new RewardedAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				Log.d(TAG, "Rewarded onAdFailedToLoad - " + loadAdError.toString());
				// Clearing the slot on failure stops show from playing an ad from an earlier load.
				rewardedAd = null;
				AdMobPlugin.this.onAdFailedToLoad(name, adInfo, loadAdError);
			}

			@Override
			public void onAdLoaded(RewardedAd ad) {
				String adapter = getMediationAdapter(ad.getResponseInfo());

				Log.d(TAG, "Rewarded onAdLoaded  - " + adapter);
				// The slot is set before JavaScript hears onAdLoaded, so a show issued in response
				// finds the ad. The callbacks are attached right after.
				rewardedAd = ad;

				AdMobPlugin.this.onAdLoaded(name, adInfo, adapter);
				AdMobPlugin.this.onRewardedAdLoaded(ad, name, adapter);
			}
		});
	}

	private void onRewardedAdLoaded(RewardedAd rewardedAd, final String name, final String adapter) {
		final AdInfo adInfo = getAdInfo(name);

		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				Log.d(TAG, "Rewarded onAdDismissedFullScreenContent");
				AdMobPlugin.this.rewardedAd = null;

				AdMobPlugin.this.onAdDismissedFullScreenContent(name, adInfo);
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				Log.d(TAG, "Rewarded onAdFailedToShowFullScreenContent - " + adError.toString());
				AdMobPlugin.this.onAdFailedToShowFullScreenContent(name, adInfo);
			}

			@Override
			public void onAdShowedFullScreenContent() {
				Log.d(TAG, "Rewarded onAdShowedFullScreenContent");
				// A shown ad cannot be shown again, so the slot is emptied as soon as display
				// starts. The reward still arrives through the listener passed to show.
				AdMobPlugin.this.rewardedAd = null;

				AdMobPlugin.this.onAdShowedFullScreenContent(name, adInfo);
			}
		});

		rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
			@Override
			public void onPaidEvent(AdValue adValue) {
				Log.d(TAG, "Rewarded onPaidEvent - " + adValue.toString());
				AdMobPlugin.this.onPaidEvent(adValue, adapter);
			}
		});
	}

	private void loadInterstitialAd(final String name){
		final AdInfo adInfo = getAdInfo(name);

		AdRequest.Builder builder = new AdRequest.Builder();
		if (gdpr) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}

		InterstitialAd.load(activity, adInfo.id, builder.build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				String adapter = getMediationAdapter(ad.getResponseInfo());

				Log.d(TAG, "Interstitial onAdLoaded - " + adapter);
				interstitialAd = ad;

				AdMobPlugin.this.onAdLoaded(name, adInfo, adapter);
				// Passes the new ad directly. It is the same object just stored in the field.
				AdMobPlugin.this.onInterstitialAdLoaded(interstitialAd, name, adapter);
			}

			@Override
			public void onAdFailedToLoad(LoadAdError e) {
				Log.d(TAG, "Interstitial onAdFailedToLoad " + e.toString());
				interstitialAd = null;

				AdMobPlugin.this.onAdFailedToLoad(name, adInfo, e);
			}
		});
	}

	private void onInterstitialAdLoaded(InterstitialAd interstitialAd, final String name, final String adapter) {
		final AdInfo adInfo = getAdInfo(name);

		interstitialAd.setFullScreenContentCallback(
				new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						Log.d(TAG, "Interstitial onAdDismissedFullScreenContent");
						AdMobPlugin.this.interstitialAd = null;

						AdMobPlugin.this.onAdDismissedFullScreenContent(name, adInfo);
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						Log.d(TAG, "Interstitial onAdFailedToShowFullScreenContent - " + adError.toString());
						AdMobPlugin.this.onAdFailedToShowFullScreenContent(name, adInfo);
					}

					@Override
					public void onAdShowedFullScreenContent() {
						Log.d(TAG, "Interstitial onAdShowedFullScreenContent");
						// Same rule as the rewarded path: the slot is emptied when display starts,
						// and again on dismissal.
						AdMobPlugin.this.interstitialAd = null;

						AdMobPlugin.this.onAdShowedFullScreenContent(name, adInfo);
					}
				});

		interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
			@Override
			public void onPaidEvent(AdValue adValue) {
				Log.d(TAG, "Interstitial onPaidEvent - " + adValue.toString());
				AdMobPlugin.this.onPaidEvent(adValue, adapter);
			}
		});
	}

	public void setOnPaidEventListener(OnPaidEventListener listener) {
		this.onPaidEventListener = listener;
	}

	/**
	 * Falls back to the AdMob adapter class name when the response has no info or the lookup
	 * throws. The result is stored as AdInfo.adapter.
	 */
	private String getMediationAdapter(ResponseInfo responseInfo) {
		String mediationAdapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";
		try {
			if (responseInfo != null) {
				mediationAdapterClassName = responseInfo.getMediationAdapterClassName();
			}
		} catch (Throwable throwable) {
			Log.e(TAG, "getMediationAdapterClassName error", throwable);
		}
		Log.d(TAG, "getMediationAdapter className - " + mediationAdapterClassName);

		return mediationAdapterClassName;
	}

	@JavascriptInterface
	public void init()
			throws JSONException {
		// The "test" key is required, since getBoolean throws when it is missing, while
		// "testdevice" and "gdpr" are optional. Any JSON error reaches the caller before MobileAds
		// is initialized.
		String json = Utils.loadSDKBoxConfig();
		JSONObject config = new JSONObject(json).getJSONObject("android").getJSONObject("AdMob");

		testEnabled = config.getBoolean("test");
		if (testEnabled) {
			// If "testdevice" is also present, setTestDevices replaces the list, so this generated
			// id is dropped.
			testDevices.add(generateTestDeviceId());
		}

		if (config.has("testdevice")) {
			setTestDevices(config.getString("testdevice"));
		}

		if (config.has("gdpr")) {
			gdpr = config.getBoolean("gdpr");
		}

		JSONObject ads = config.getJSONObject("ads");
		for(Iterator<String> iter = ads.keys(); iter.hasNext(); )
		{
			String name = iter.next();
			JSONObject adInfo = ads.getJSONObject(name);
			String type = adInfo.getString("type");
			// The type check ignores case here, and the type is kept in lower case for cache and
			// show. Entries of any other type are logged and skipped.
			if (!"interstitial".equalsIgnoreCase(type) && !"rewarded_video".equalsIgnoreCase(type)) {
				Log.d(TAG, "invalid ad type: " + type);
				continue;
			}

			AdInfo info = new AdInfo();
			info.name = name;
			info.type = type.toLowerCase(Locale.ROOT);
			info.id = adInfo.getString("id");

			Log.d(TAG, "loaded " + info.type + " - " + info.id);
			adInfoMap.put(name, info);
		}

		 MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			 @Override
			 public void onInitializationComplete(InitializationStatus initializationStatus) {
				 Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
				 for (String adapterClass : statusMap.keySet()) {
					 AdapterStatus status = statusMap.get(adapterClass);
					 Log.d(TAG, String.format(
							 "Adapter name: %s, Description: %s, Latency: %d",
							 adapterClass, status.getDescription(), status.getLatency()));
				 }
				 // The fixed ids are added only here, after config parsing. The same list then
				 // goes to the AdMob request configuration, with content capped at rating G, and
				 // to the Facebook audience network AdSettings.
				 testDevices.addAll(TEST_DEVICES);

				 RequestConfiguration configuration =
						 new RequestConfiguration.Builder().setTestDeviceIds(testDevices).setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).build();
				 MobileAds.setRequestConfiguration(configuration);
				 AdSettings.addTestDevices(testDevices);

				 // Posted only after the SDK reports that it is initialized, so JavaScript should
				 // wait for this before calling cache.
				 postJavascript("telsaro.rewardedAdsManager.plugin.onInit()");
			 }
		 });
	}

	private AdInfo getAdInfo(String name){
		return adInfoMap.get(name);
	}

	private boolean isAndroidSimulator() {
		String deviceProduct = Build.PRODUCT;

		// The underscores are optional, so any product name containing "sdk" matches, for example
		// "sdk_gphone_x86" or plain "sdk".
		return deviceProduct.matches(".*_?sdk_?.*");
	}

	private String generateTestDeviceId() {
		// On a real device the id is the upper-case MD5 hex of the secure ANDROID_ID setting.
		return isAndroidSimulator() ? "B3EEABB8EE11C2BE770B684D95219ECB" : MD5(Settings.Secure.getString(activity.getContentResolver(), "android_id")).toUpperCase();
	}

	private String MD5(String s) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(s.getBytes());
			byte messageDigestMD5[] = messageDigest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigestMD5.length; ++i) {
				// Adding 0x100 always gives three hex digits, and substring(1, 3) keeps the last
				// two, so leading zeros survive. Byte 0x0A gives "10a", which becomes "0a"; byte
				// -1 is masked to 255, giving "1ff", which becomes "ff". The result is 32
				// lower-case characters.
				hexString.append(Integer.toHexString(0x0100 + (messageDigestMD5[i] & 0x00FF)).substring(1, 3));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		// Reached only when no MD5 provider exists.
		return null;
	}

	private void setTestDevices(String devices) {
		// A null or blank value leaves the current list unchanged.
		if (devices == null || devices.trim().length() == 0) {
			return;
		}

		if (devices.equals("kGADSimulatorID")) {
			testDevices = new ArrayList<String>();
			testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
		} else {
			// Splits on bare commas without trimming, so "a, b" yields "a" and " b".
			testDevices = new ArrayList<String>(Arrays.asList(devices.split(",")));
		}

		int length = testDevices.size();
		for (int i = 0; i < length; ++i) {
			Log.d(TAG, "device " + i + ": " + testDevices.get(i));
		}
	}

	private boolean isValidRewardedVideo(String name) {
		AdInfo adInfo = getAdInfo(name);
		// The stored type was lower-cased in init, so an exact comparison is enough.
		return adInfo != null && "rewarded_video".equals(adInfo.type);
	}

	private boolean isValidInterstitialAd(String name) {
		AdInfo adInfo = getAdInfo(name);
		return adInfo != null && "interstitial".equals(adInfo.type);
	}

	private String getErrorMsg(int errorCode) {
		// Codes outside the four listed keep this default label.
		String errorMsg = "UNKNOW ERROR";
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorMsg = "ERROR_CODE_INTERNAL_ERROR";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorMsg = "ERROR_CODE_INVALID_REQUEST";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorMsg = "ERROR_CODE_NETWORK_ERROR";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorMsg = "ERROR_CODE_NO_FILL";
				break;
		}

		return errorMsg;
	}
}
