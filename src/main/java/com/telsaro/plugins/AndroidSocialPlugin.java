/*
 * A plugin that adds only an activity-result hook to AndroidWebViewPlugin.
 */
package com.telsaro.plugins;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;

public class AndroidSocialPlugin extends AndroidWebViewPlugin {
    private static final String TAG = AndroidSocialPlugin.class.getSimpleName();

    public AndroidSocialPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    /**
     * Logs the request and result codes as "onActivityResult <request> <result>" under the
     * class-name tag and does nothing else with the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
