/*
 * Gives page JavaScript the Android release string and a readable device name.
 */
package com.telsaro.base.plugins;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;

public class DeviceInfoPlugin extends AndroidWebViewPlugin {
    private final static String TAG = "DeviceInfoPlugin";

    public DeviceInfoPlugin(WebView webView, BaseAppActivity baseAppActivity) {
        super(webView, baseAppActivity);
    }

    @JavascriptInterface
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    @JavascriptInterface
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check ignores case. Model "Acme X1" with manufacturer "Acme" stays "Acme X1",
        // and model "X1" becomes "Acme X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }
}
