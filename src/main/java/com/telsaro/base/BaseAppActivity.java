/*
 * Hosts a full-screen WebView that runs the game page, either from app assets or from an external
 * URL named in project.json, and bridges it to native code. onCreate installs a crash handler and
 * configures the WebView. It then lets subclasses register JavaScript interfaces through
 * initPlugins, loads the page and hides the system bars. Lifecycle callbacks pause and resume the
 * WebView, audio and game. They share the paused flag, which delayed runnables and
 * postJavascriptActive read to decide whether to run a script or queue it. A static instance lets
 * helpers such as Utils reach the current activity.
 */
package com.telsaro.base;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.telsaro.base.localpushes.LocalPushesPlugin;
import com.telsaro.base.localpushes.LocalPushesReceiver;
import com.telsaro.base.plugins.AppActivityPlugin;
import com.telsaro.base.plugins.AudioPlugin;
import com.telsaro.base.plugins.DeviceInfoPlugin;
import com.telsaro.base.plugins.LocalStoragePlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public abstract class BaseAppActivity extends AppCompatActivity {
    private static final String TAG = "BaseAppActivity";

    /**
     * Not final: onCreate replaces it with the external URL when one is configured. As a static,
     * the new value stays for later activity instances in the same process.
     */
    private static String INDEX_HTML = "file:///android_asset/index.html";

    protected WebView webView;

    /**
     * volatile so that callers on any thread see the latest value set by onPause and onResume.
     */
    private volatile boolean paused = false;

    private Handler mainLoopHandler;

    /**
     * Set at the start of onCreate and never cleared, so it refers to the most recently created
     * activity.
     */
    private static BaseAppActivity instance;
    private LocalStoragePlugin localStorage;
    private AudioPlugin audio;
    private DeviceInfoPlugin deviceInfo;
    private LocalPushesPlugin localPushes;
    private AppActivityPlugin appActivity;
    private SoftInputAssist softInputAssist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Assigned first so that plugins and Utils.loadConfigFile, which run later in onCreate,
        // can reach this activity.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        // Installed before the WebView and plugins are built, so a crash during the rest of setup
        // is still recorded.
        initExceptionHandler();
        mainLoopHandler = new Handler(Looper.getMainLooper());

        webView = findViewById(getWebViewId());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Only a request for the exact current INDEX_HTML loads inside the WebView. Every other
        // navigation is handed to the system as an ACTION_VIEW intent.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                // The match is exact. With an external page, INDEX_HTML includes its ?_t=
                // timestamp, so a URL without that same suffix goes to an external app instead of
                // reloading.
                if (INDEX_HTML.equals(url.toString())) {
                    Log.d(TAG, "location.reload " + INDEX_HTML);
                    webView.loadUrl(INDEX_HTML);
                    return true;
                }

                // Kept in a field so that the crash message can include the URL and time, both if
                // the launch fails here and if an uncaught exception follows.
                lastShouldOverrideUrlLoading = "shouldOverrideUrlLoading " + request.getUrl().toString() + " " + new Date();
                Log.d(TAG, lastShouldOverrideUrlLoading);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Log.d(TAG, lastShouldOverrideUrlLoading, e);

                    RuntimeException runtimeException = new RuntimeException(lastShouldOverrideUrlLoading, e);
                    // Cleared so the uncaught-exception handler does not append the same message a
                    // second time.
                    lastShouldOverrideUrlLoading = null;
                    recordException(runtimeException);
                    // Returns true even on failure, so the WebView never navigates away from the
                    // game page.
                    return true;
                }
            }
        });

        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        // Subclasses override initPlugins and call super. No page is loaded yet, so interfaces
        // added here are already in place for the first load.
        initPlugins();

        String externalIndexHtml = Utils.getExternalIndexHtml();
        if (externalIndexHtml != null) {
            // From here on, reload requests are matched against this external URL, which carries
            // the ?_t= suffix added by Utils. LOAD_CACHE_ELSE_NETWORK makes the WebView prefer
            // cached resources over the network.
            INDEX_HTML = externalIndexHtml;

            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(getBaseContext().getCacheDir().getPath());
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            Log.d(TAG, "indexHtml " + INDEX_HTML);
        }
        webView.loadUrl(INDEX_HTML);
        hideSystemUI();

        softInputAssist = new SoftInputAssist(this);
    }

    /**
     * On API 30 and later the insets controller hides the bars, and swiping shows them only
     * transiently. Older versions use the immersive sticky flags. Each call registers the listener
     * again, replacing the previous one.
     */
    private void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);

            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            View decorView = getWindow().getDecorView();

            int uiOptions =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // Hide the system bars again whenever they become visible
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideSystemUI();
            }
        });
    }

    /**
     * Registers the base interfaces under the names the page expects. AudioPlugin is built only on
     * API 24 and later, so audio stays null on older devices, and the later audio calls check for
     * that.
     */
    protected void initPlugins() {
        localStorage = new LocalStoragePlugin(webView, this);
        deviceInfo = new DeviceInfoPlugin(webView, this);
        localPushes = new LocalPushesPlugin(webView, this);
        appActivity = new AppActivityPlugin(webView, this);

        webView.addJavascriptInterface(localStorage, "LocalStoragePlugin");
        webView.addJavascriptInterface(deviceInfo, "DeviceInfoPlugin");
        webView.addJavascriptInterface(localPushes, "LocalPushesPlugin");
        webView.addJavascriptInterface(appActivity, "AppActivityPlugin");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audio = new AudioPlugin(webView, this);
            webView.addJavascriptInterface(audio, "AudioPlugin");
        }
    }

    /**
     * Only logs here. AppActivity overrides this to also report to Crashlytics.
     */
    public void recordException(Throwable e) {
        Log.e(TAG, "recordException", e);
    }

    private String lastShouldOverrideUrlLoading = null;
    /**
     * defaultHandler is whatever was installed before onCreate. exceptionHandler is kept so
     * onDestroy can tell whether its own handler is still the default.
     */
    private Thread.UncaughtExceptionHandler defaultHandler, exceptionHandler;

    private void initExceptionHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Adds the pending navigation message to the crash message if there is one, then records
        // the wrapped exception. It then passes the original throwable to the previous handler so
        // normal crash handling still runs. With no previous handler, the process exits with
        // status 1.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                String msg = "uncaughtException";
                if (lastShouldOverrideUrlLoading != null) {
                    msg += lastShouldOverrideUrlLoading;
                    lastShouldOverrideUrlLoading = null;
                }
                RuntimeException runtimeException = new RuntimeException(msg, e);
                recordException(runtimeException);

                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                } else {
                    System.exit(1);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Releases plugins and the WebView before super.onDestroy. Setting webView to null makes
        // postJavascript, and with it every delayed game script, do nothing afterwards.
        if (localStorage != null) {
            localStorage.destroy();
            localStorage = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audio.onDestroy();
            audio = null;
        }
        if (softInputAssist != null) {
            softInputAssist.onDestroy();
        }
        // Hands the handler back, so that a recreated activity does not chain onto this one
        if (Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // Pauses only this WebView. JavaScript timers are paused separately in onStop.
        webView.onPause();

        if (audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audio.onPause();
        }
        super.onPause();
        // Set before gamePause so its delayed runnables see it. If onResume runs before a delay
        // elapses, it sets paused back to false and those runnables do nothing.
        paused = true;
        gamePause();
        if (softInputAssist != null) {
            softInputAssist.onPause();
        }
    }

    // Repeats the pause script at several delays while the activity stays paused
    private void gamePause() {
        if (webView == null) {
            return;
        }
        // The delays are 1, 2, 3, 5 and 10 seconds. The script checks cc.game.isPaused itself, so
        // a repeat after the game is already paused does nothing.
        for (int i : Arrays.asList(1, 2, 3, 5, 10)) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (paused) {
                        postJavascript("if (!cc.game.isPaused()) { console.log('AppActivity pause game'); cc.game.pause();}");
                    }
                }
            }, i * 1000);
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Resumes the WebView JavaScript timers that onStop paused. These timers are shared by all
        // WebViews in the process.
        webView.resumeTimers();
        if (audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audio.onStart();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        webView.pauseTimers();
        if (audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audio.onStop();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        webView.onResume();
        // Cleared before gameResume and before the queue is flushed, so that both the delayed
        // runnables and the replayed scripts run.
        paused = false;
        if (audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audio.onResume();
        }
        gameResume();
        if (softInputAssist != null) {
            softInputAssist.onResume();
        }

        // Replays the scripts queued while paused, in their original order. For example, if A and
        // then B were queued, A is posted before B. The queue is then replaced with an empty list.
        for (String script : postJSActiveQueue) {
            postJavascript(script);
        }
        postJSActiveQueue = new ArrayList<>();
    }

    // Repeats the resume and resize scripts at several delays while the activity stays active
    private void gameResume() {
        if (webView == null) {
            return;
        }
        for (int i : Arrays.asList(1, 2, 3, 5, 10)) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!paused) {
                        postJavascript("if (cc.game.isPaused() &&  cc.game.resumeNative) { console.log('AppActivity resume game'); cc.game.resumeNative();}");
                    }
                }
            }, i * 1000);
        }
        // A second series at 1, 2, 3, 4 and 5 seconds calls cc.view._resizeEvent, each time only
        // if the activity is still active.
        for (int i : Arrays.asList(1, 2, 3, 4, 5)) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!paused) {
                        postJavascript("cc.view._resizeEvent();");
                    }
                }
            }, i * 1000);
        }
    }

    /**
     * Holds the scripts deferred by postJavascriptActive while paused. onResume drains it.
     */
    private ArrayList<String> postJSActiveQueue = new ArrayList<>();

    /**
     * Runs the script now when the activity is active, and otherwise holds it until the next
     * onResume. Scripts are delayed, never dropped.
     */
    public void postJavascriptActive(String script) {
        if (!paused) {
            postJavascript(script);
        } else {
            postJSActiveQueue.add(script);
        }
    }

    /**
     * Posts the script to the WebView and checks webView again when it runs, because onDestroy may
     * set it to null in between. The result callback is null, so any return value is ignored.
     */
    public void postJavascript(final String script) {
        if (webView == null) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Back is not handled natively and super is not called, so the activity does not finish.
        // Instead the page receives a back-key keyboard event.
        postJavascript("cc.eventManager.dispatchEvent(new cc.EventKeyboard(cc.KEY.back, false))");
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Posts to a handler on the main looper, which exists only once onCreate has run.
     */
    public void runOnMainThread(Runnable runnable) {
        mainLoopHandler.post(runnable);
    }

    protected abstract int getContentView();

    protected abstract int getWebViewId();

    public abstract boolean isDebug();

    public static BaseAppActivity getInstance() {
        return instance;
    }

    public abstract Class<? extends LocalPushesReceiver> getLocalPushesReceiverClass();

    /**
     * Logs and returns null when the asset cannot be opened, so callers must check the result.
     */
    public AssetFileDescriptor openAssetFile(String filename) {
        try {
            return getAssets().openFd(filename);
        } catch (IOException e) {
            Log.e(TAG, "open asset file error - " + filename, e);
            return null;
        }
    }
}
