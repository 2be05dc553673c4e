/*
 * Base class for objects exposed to page JavaScript. It holds the WebView and host activity and
 * forwards script posting, main-thread execution and the debug flag to that activity.
 */
package com.telsaro.base.plugins;

import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

abstract public class AndroidWebViewPlugin {
    private static final String TAG = AndroidWebViewPlugin.class.getSimpleName();

    protected final WebView webView;
    protected final BaseAppActivity activity;

    protected AndroidWebViewPlugin(WebView webView, BaseAppActivity baseAppActivity) {
        this.webView = webView;
        this.activity = baseAppActivity;
    }

    protected void postJavascriptActive(String jsCode) {
        activity.postJavascriptActive(jsCode);
    }

    public void postJavascript(String jsCode) {
        activity.postJavascript(jsCode);
    }

    protected void runOnMainThread(Runnable runnable) {
        activity.runOnMainThread(runnable);
    }

    /**
     * Yields %20 for spaces rather than URLEncoder's '+'. For example, "a b+c" becomes "a%20b+c",
     * then URLEncoder turns it into "a%2520b%2Bc", and the final replace gives "a%20b%2Bc".
     */
    protected String encode(String str) {
        try {
            str = str.replaceAll(" ", "%20");
            str = URLEncoder.encode(str, "UTF-8");
            str = str.replaceAll("%2520", "%20");
            return str;
        } catch (UnsupportedEncodingException ex) {
            Log.d(TAG, "encode error", ex);
            return str;
        }
    }

    protected boolean isDebug() {
        return activity.isDebug();
    }
}
