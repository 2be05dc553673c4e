/*
 * Configures the shared AppActivity for this app by supplying its layout, its WebView id, a debug
 * flag taken from BuildConfig, its local-push receiver class and its auth client id resource.
 */
package org.cocos2dx.wordsoup;

import com.telsaro.AppActivity;
import com.telsaro.base.localpushes.LocalPushesReceiver;

public class WordsoupAppActivity extends AppActivity {
    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    protected int getWebViewId() {
        return R.id.webview;
    }

    @Override
    public Class<? extends LocalPushesReceiver> getLocalPushesReceiverClass() {
        return WordsoupLocalPushesReceiver.class;
    }

    @Override
    public int getAuthWebClientId() {
        // Returns a string resource id, not the client id text itself.
        return R.string.auth_web_client_id;
    }
}
