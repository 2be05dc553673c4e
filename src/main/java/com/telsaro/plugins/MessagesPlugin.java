/*
 * Lets the page hand text to other apps through two JavaScript-callable methods. sendSMS opens an
 * SMS composer prefilled with the given message. sendMessageAllVariants builds the text from
 * optional JSON fields and sends it through a plain-text send intent started for a result under
 * REQUEST_CODE. When that code comes back, onActivityResult calls
 * telsaro.social.onInviteFriends(0) in the page.
 */
package com.telsaro.plugins;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;
import com.telsaro.base.plugins.AndroidWebViewPlugin;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class MessagesPlugin extends AndroidWebViewPlugin {
    private static final String TAG = MessagesPlugin.class.getSimpleName();

    /**
     * Links the send intent started in sendMessageAllVariants to the check in onActivityResult.
     */
    private static final int REQUEST_CODE = 1000;

    public MessagesPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    @JavascriptInterface
    public void sendSMS(String message) {
        Log.d(TAG, "sendSMS - " + message);

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("sms_body", message);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(sendIntent);
    }

    @JavascriptInterface
    public void sendMessageAllVariants(String data) throws JSONException {
        Log.d(TAG, "sendMessageAllVariants data " + data);
        HashMap<String, String> jsonData = Utils.convertJsonToMap(data);
        // Fields are appended in the fixed order title, message, link, and missing keys are
        // skipped, so {"title":"Hi","link":"x"} gives "Hi\nx" and an empty object gives an empty
        // string.
        ArrayList<String> mergedData = new ArrayList<>();
        if (jsonData.containsKey("title")) {
            mergedData.add(jsonData.get("title"));
        }
        if (jsonData.containsKey("message")) {
            mergedData.add(jsonData.get("message"));
        }
        if (jsonData.containsKey("link")) {
            mergedData.add(jsonData.get("link"));
        }

        String message = TextUtils.join("\n", mergedData);
        Log.d(TAG, "sendMessageAllVariants - " + message);

        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the page gets the same callback whether the user shared or
        // cancelled.
        if (requestCode == REQUEST_CODE) {
            postJavascript("telsaro.social.onInviteFriends(0)");
        }
    }
}
