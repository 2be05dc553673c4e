/*
 * Has no members of its own: it passes the WebView and activity to AndroidWebViewPlugin and adds
 * nothing.
 */
package com.telsaro.purchases;

import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;

public class PurchasesPlugin extends AndroidWebViewPlugin {
    public PurchasesPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }
}
