/*
 * Adds two logging hooks to AndroidWebViewPlugin, one for activity results and one for
 * destruction, each writing under the class-name tag.
 */
package com.telsaro.plugins;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;

public class FacebookPlugin extends AndroidWebViewPlugin {
    private static final String TAG = FacebookPlugin.class.getSimpleName();

    public FacebookPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    /**
     * Logs the request and result codes only; the data intent is not read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /**
     * Writes one log line and frees nothing.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
