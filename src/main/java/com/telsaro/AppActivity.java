/*
 * Adds the app's own JavaScript bridge objects on top of the base WebView activity. When the base
 * onCreate calls initPlugins, this class reads the source from project.json and picks one of two
 * purchase implementations. It then builds the other plugins around the shared webView and
 * registers each under the name the page uses. Activity results and lifecycle calls are forwarded
 * to the plugins that need them, and recorded exceptions also go to Firebase Crashlytics.
 */
package com.telsaro;

import android.content.Intent;
import android.util.Log;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;
import com.telsaro.plugins.AdMobPlugin;
import com.telsaro.plugins.AdjustPlugin;
import com.telsaro.plugins.AdverstingPlugin;
import com.telsaro.plugins.AmazonPlugin;
import com.telsaro.plugins.AndroidSocialPlugin;
import com.telsaro.plugins.FacebookPlugin;
import com.telsaro.plugins.FirebasePlugin;
import com.telsaro.plugins.MessagesPlugin;
import com.telsaro.plugins.ReviewPlugin;
import com.telsaro.purchases.PurchasesPlugin;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AppActivity extends BaseAppActivity {
    private static final String TAG = "AppActivity";

    private FacebookPlugin facebook;
    private PurchasesPlugin purchases;
    private AmazonPlugin amazon;

    private AdverstingPlugin advertising;
    private AdMobPlugin adMob;
    private MessagesPlugin messages;
    private AndroidSocialPlugin androidSocial;
    private FirebasePlugin firebase;
    private ReviewPlugin review;
    private AdjustPlugin adjust;

    @Override
    protected void initPlugins() {
        // The base interfaces are registered first. webView is already set here because the base
        // onCreate assigns it before calling initPlugins.
        super.initPlugins();

        String source = Utils.getSource();
        Log.d(TAG, "source " + source);

        // Utils.getSource throws a RuntimeException when project.json has no source key, which
        // aborts onCreate. Both branches register under the same name, PurchasesPlugin, so the
        // page sees one interface whatever the source is, and only one of amazon and purchases is
        // ever non-null.
        if (Utils.SOURCE_AMAZON.equals(source)) {
            amazon = new AmazonPlugin(webView, this);
            webView.addJavascriptInterface(amazon, "PurchasesPlugin");
        } else {
            purchases = new PurchasesPlugin(webView, this);
            webView.addJavascriptInterface(purchases, "PurchasesPlugin");
        }
        facebook = new FacebookPlugin(webView, this);
        adjust = new AdjustPlugin(webView, this);
        firebase = new FirebasePlugin(webView, this);
        adMob = new AdMobPlugin(webView, this);
        messages = new MessagesPlugin(webView, this);
        androidSocial = new AndroidSocialPlugin(webView, this);
        review = new ReviewPlugin(webView, this);
        advertising = new AdverstingPlugin(webView, this);

        webView.addJavascriptInterface(facebook, "FacebookPlugin");
        webView.addJavascriptInterface(adjust, "AdjustPlugin");
        webView.addJavascriptInterface(firebase, "FirebasePlugin");
        webView.addJavascriptInterface(adMob, "AdMobPlugin");
        webView.addJavascriptInterface(messages, "MessagesPlugin");
        webView.addJavascriptInterface(androidSocial, "AndroidSocialPlugin");
        webView.addJavascriptInterface(review, "ReviewPlugin");
        webView.addJavascriptInterface(advertising, "AdverstingPlugin");
        // Passes adjust to adMob as its paid-event listener, so both must already be constructed
        // at this point.
        adMob.setOnPaidEventListener(adjust);
    }

    @Override
    public void recordException(Throwable e) {
        super.recordException(e);
        // Logs through the base class first, then reports the same throwable to Crashlytics. The
        // base class also sends uncaught exceptions and failed link launches through this method.
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only these three plugins receive results. The null checks cover a result arriving before
        // initPlugins has built them, or after onDestroy has cleared facebook.
        if (facebook != null) {
            facebook.onActivityResult(requestCode, resultCode, data);
        }
        if (messages != null) {
            messages.onActivityResult(requestCode, resultCode, data);
        }
        if (androidSocial != null) {
            androidSocial.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // facebook is released before super.onDestroy, while the base class still holds the
        // webView it was built with.
        if (facebook != null) {
            facebook.onDestroy();
            facebook = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // adjust is used without a null check, so initPlugins must have run. It is paused before
        // the base pause and resumed after the base resume, which mirrors the order of the two
        // calls.
        adjust.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        adjust.onResume();
    }

    public int getAuthWebClientId() {
        // -1 is the default here, and subclasses can override it.
        return -1;
    }
}
