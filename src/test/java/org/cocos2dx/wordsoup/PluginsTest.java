/*
 * Robolectric tests for the app's own plugins: the ad plugin's load and show callbacks and its
 * config file, event and revenue tracking, the advertising id, SMS and share intents with their
 * results, requestReview, and the choice of purchases plugin. Each test builds a Host and calls
 * plugin methods as the page would. It then reads the scripts the app ran in the WebView, the
 * activities it started or the lines it logged.
 */
package org.cocos2dx.wordsoup;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.provider.Settings;

import com.telsaro.plugins.AdMobPlugin;
import com.telsaro.plugins.AdjustPlugin;
import com.telsaro.plugins.AdverstingPlugin;
import com.telsaro.plugins.AmazonPlugin;
import com.telsaro.plugins.MessagesPlugin;
import com.telsaro.plugins.ReviewPlugin;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * Every ad callback script is this prefix plus a call.
     */
    private static final String ADS = "telsaro.rewardedAdsManager.plugin.";
    /**
     * Ends with the closing bracket, so a contains check pins these two as the last entries of the
     * logged list.
     */
    private static final String FIXED_TEST_DEVICES = "e8179631-e64c-410c-bc99-fb08733cf1fc, 45f0caa5-d1ab-4b03-8e09-a0b63b17c181]";

    @Test
    public void adMobLoadsAndShowsAdsByName() throws Exception {
        Host host = new Host();
        AdMobPlugin ads = host.plugin("AdMobPlugin");
        ads.init();
        assertEquals(asList(ADS + "onInit()"), host.scripts());
        // Caching an unknown name, and showing an ad that was never loaded, post no script.
        ads.cache("nothing");
        ads.show("rewarded_video");
        assertEquals(Collections.emptyList(), host.scripts());

        ads.cache("rewarded_video");
        assertEquals(asList(ADS + "onAdLoaded('rewarded_video')"), host.scripts());
        ads.show("interstitial");
        // The interstitial is not loaded yet, so showing it does nothing. The second rewarded show
        // finds the ad used up and also posts nothing, leaving one set of callbacks with onReward
        // only for the rewarded ad.
        ads.show("rewarded_video");
        ads.show("rewarded_video");
        assertEquals(asList(ADS + "onAdOpened('rewarded_video')", ADS + "onPaidEvent(1000, 'USD')", ADS + "onReward()",
                ADS + "onAdClosed('rewarded_video')"), host.scripts());

        ads.cache("interstitial");
        assertEquals(asList(ADS + "onAdLoaded('interstitial')"), host.scripts());
        ads.show("interstitial");
        assertEquals(asList(ADS + "onAdOpened('interstitial')", ADS + "onPaidEvent(1000, 'USD')",
                ADS + "onAdClosed('interstitial')"), host.scripts());

        // With no active network the load fails with the error name and message, percent-encoded
        // so spaces read %20. The failed ad then cannot be shown.
        shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ads.cache("interstitial");
        assertEquals(asList(ADS + "onAdFailedToLoad('interstitial', 'ERROR_CODE_NETWORK_ERROR%20-%20No%20network%20connection')"),
                host.scripts());
        ads.show("interstitial");
        assertEquals(Collections.emptyList(), host.scripts());
    }

    @Test
    public void adMobConfigSetsTestDevicesAndNonPersonalisedAds() throws Exception {
        Host host = new Host();
        AdMobPlugin ads = host.plugin("AdMobPlugin");
        Settings.Secure.putString(host.activity.getContentResolver(), "android_id", "device");
        // The config names a banner and a rewarded ad. Only the rewarded one posts onAdLoaded, and
        // with gdpr set the ad request's log carries npa=1.
        Host.asset("res/sdkbox_config.json", "{\"android\": {\"AdMob\": {\"test\": true, \"gdpr\": true, \"ads\": {"
                + "\"b\": {\"type\": \"banner\", \"id\": \"1\"}, \"r\": {\"type\": \"Rewarded_Video\", \"id\": \"2\"}}}}}");
        ads.init();
        ads.cache("b");
        ads.cache("r");
        assertEquals(asList(ADS + "onInit()", ADS + "onAdLoaded('r')"), host.scripts());
        assertTrue(Host.logs("MobileAds").get(1).contains("[913F9C49DCB544E2087CEE284F4A00B7, " + FIXED_TEST_DEVICES));
        assertTrue(Host.logs("FullScreenAd").get(0).contains("npa=1"));

        // The config is read at init, so replacing it before a new Host's init takes effect.
        // testdevice "a,b" becomes two entries ahead of the fixed pair, and index 3 counts the
        // MobileAds lines of both hosts.
        Host.asset("res/sdkbox_config.json", "{\"android\": {\"AdMob\": {\"test\": true, \"testdevice\": \"a,b\", \"ads\": {}}}}");
        ((AdMobPlugin) new Host().plugin("AdMobPlugin")).init();
        assertTrue(Host.logs("MobileAds").get(3).contains("[a, b, " + FIXED_TEST_DEVICES));

        // A config without ads makes init throw JSONException, on the first host as well.
        Host.asset("res/sdkbox_config.json", "{\"android\": {\"AdMob\": {\"test\": false}}}");
        try {
            ads.init();
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void adjustTracksEventsPurchasesAndAdRevenue() throws Exception {
        Host host = new Host();
        AdjustPlugin adjust = host.plugin("AdjustPlugin");
        adjust.init("token", "sandbox", "VERBOSE");
        try {
            // The log-level name must match exactly; the lower-case form is rejected with
            // IllegalArgumentException.
            adjust.init("token", "sandbox", "verbose");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        adjust.logEvent("level");
        adjust.logPurchase("buy", "order-1", 1.5f, "EUR");
        AdMobPlugin ads = host.plugin("AdMobPlugin");
        ads.init();
        ads.cache("interstitial");
        // scripts() runs the looper, so the load and show callbacks, and the revenue report, have
        // happened before the next step.
        host.scripts();
        ads.show("interstitial");
        host.scripts();
        // logEvent without revenue logs 0.0 and a null currency. The ad's paid value of 1000
        // reaches tracking as 0.001 USD, divided by one million.
        assertTrue(Host.logs("Adjust").containsAll(asList("onCreate token sandbox VERBOSE delayStart 5.5",
                "trackEvent level revenue 0.0 null orderId null", "trackEvent buy revenue 1.5 EUR orderId order-1",
                "trackAdRevenue admob_sdk revenue 0.001 USD")));
    }

    @Test
    public void advertisingIdComesFromTheBackgroundLookup() throws Exception {
        AdverstingPlugin advertising = new Host().plugin("AdverstingPlugin");
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one after another. When this task counts down, every task
        // queued before it during the Host's start has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(advertising.getIdfa().matches("[0-9a-f]{8}-([0-9a-f]{4}-){3}[0-9a-f]{12}"));
    }

    @Test
    public void messagesOpenTheSmsAppAndShareThenTellThePage() throws Exception {
        Host host = new Host();
        MessagesPlugin messages = host.plugin("MessagesPlugin");
        messages.sendSMS("hello");
        Intent sms = host.started().get(0);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        // The flags must be exactly NEW_TASK, with no other bit set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, sms.getFlags());

        messages.sendMessageAllVariants("{\"link\": \"u\", \"message\": \"m\", \"title\": \"Hi\"}");
        // Without a message the text drops that line, leaving the title and then the link.
        messages.sendMessageAllVariants("{\"link\": \"u\", \"title\": \"Hi\"}");
        List<Intent> shares = host.started();
        assertEquals("Hi\nm\nu", shares.get(0).getStringExtra(Intent.EXTRA_TEXT));
        Intent share = shares.get(1);
        assertEquals("Hi\nu", share.getStringExtra(Intent.EXTRA_TEXT));
        // A canceled result posts onInviteFriends(0), since RESULT_CANCELED is 0, and reaches both
        // social plugins with request code 1000.
        shadowOf(host.activity).receiveResult(share, Activity.RESULT_CANCELED, null);
        assertEquals(asList("telsaro.social.onInviteFriends(0)"), host.scripts());
        assertEquals(asList("onActivityResult 1000 0"), Host.logs("FacebookPlugin"));
        assertEquals(asList("onActivityResult 1000 0"), Host.logs("AndroidSocialPlugin"));
        host.controller.pause().stop().destroy();
        // The first FacebookPlugin line is the result log; destroying the activity adds onDestroy
        // as the second.
        assertEquals("onDestroy", Host.logs("FacebookPlugin").get(1));
    }

    @Test
    public void reviewIsRequestedOnlyWithThePlayStore() {
        Host host = new Host();
        ReviewPlugin review = host.plugin("ReviewPlugin");
        review.requestReview();
        // Without the com.android.vending package installed the request reports failure; once the
        // package is installed it reports ok.
        assertEquals(asList("NativeReview.onRequestReview('failure')"), host.scripts());
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(host.activity.getPackageManager()).installPackage(playStore);
        review.requestReview();
        assertEquals(asList("NativeReview.onRequestReview('ok')"), host.scripts());
    }

    @Test
    public void theAmazonSourceRegistersAmazonPurchases() throws Exception {
        // The asset is added before the Host is built, because the purchases plugin is chosen
        // while the activity starts. With source amazon, the name PurchasesPlugin holds an
        // AmazonPlugin.
        Host.asset("project.json", "{\"source\": \"amazon\"}");
        assertEquals(AmazonPlugin.class, new Host().plugin("PurchasesPlugin").getClass());
    }
}
