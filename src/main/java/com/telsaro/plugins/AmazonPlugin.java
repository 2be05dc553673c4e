/*
 * Has no members of its own: it passes the WebView and activity to AndroidWebViewPlugin and adds
 * nothing.
 */
package com.telsaro.plugins;

import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;

public class AmazonPlugin extends AndroidWebViewPlugin {
    public AmazonPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }
}
