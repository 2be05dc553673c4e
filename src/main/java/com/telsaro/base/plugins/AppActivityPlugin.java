/*
 * Exposes small app-level services to page JavaScript: the device language, a platform flag, the
 * installer package name, and shutting the app down.
 */
package com.telsaro.base.plugins;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;

import java.util.Locale;

public class AppActivityPlugin extends AndroidWebViewPlugin {
    private static final String TAG = AppActivityPlugin.class.getSimpleName();

    public AppActivityPlugin(WebView webView, BaseAppActivity baseAppActivity) {
        super(webView, baseAppActivity);
    }

    @JavascriptInterface
    public void closeApplication()
    {
        // finishAffinity closes this activity and those beneath it in the task, and System.exit
        // then ends the process.
        activity.finishAffinity();
        System.exit(0);
    }

    @JavascriptInterface
    public String getDefaultLanguage() {
        String language = Locale.getDefault().getLanguage();
        Log.d(TAG, "getDefaultLanguage - " + language);
        return language;
    }

    @JavascriptInterface
    public boolean isAndroid() {
        return true;
    }

    @JavascriptInterface
    public String getInstaller() {
        String packName = "";
        try {
            // Returns null when no installer is recorded. If this call throws, the empty string
            // set above is returned.
            packName = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
        } catch (Throwable th) {
            Log.e(TAG, "getInstaller error", th);
        }
        Log.d(TAG, "getInstaller - " + packName);
        return packName;
    }
}
