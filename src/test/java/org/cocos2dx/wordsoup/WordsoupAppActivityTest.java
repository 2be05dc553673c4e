/*
 * Robolectric tests that drive the game's web-view activity through a Host helper built fresh in
 * each test. Startup must load the bundled index page and register one object per plugin class,
 * and link taps must open outside the app while the index page reloads in place. Link failures and
 * uncaught exceptions must reach the FirebaseCrashlytics log tag. Pause, resume and back must post
 * the listed game scripts. A project.json that names an external index must replace the asset, and
 * the page height must follow the window's visible frame.
 */
package org.cocos2dx.wordsoup;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.localpushes.LocalPushesPlugin;
import com.telsaro.base.plugins.AppActivityPlugin;
import com.telsaro.base.plugins.AudioPlugin;
import com.telsaro.base.plugins.DeviceInfoPlugin;
import com.telsaro.base.plugins.LocalStoragePlugin;
import com.telsaro.plugins.AdMobPlugin;
import com.telsaro.plugins.AdjustPlugin;
import com.telsaro.plugins.AdverstingPlugin;
import com.telsaro.plugins.AndroidSocialPlugin;
import com.telsaro.plugins.FacebookPlugin;
import com.telsaro.plugins.FirebasePlugin;
import com.telsaro.plugins.MessagesPlugin;
import com.telsaro.plugins.ReviewPlugin;
import com.telsaro.purchases.PurchasesPlugin;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WordsoupAppActivityTest {
    /**
     * Also written back into BaseAppActivity.INDEX_HTML after the external-index test, so it must
     * equal the URL the activity loads by default.
     */
    private static final String INDEX = "file:///android_asset/index.html";
    /**
     * Compared verbatim with what the activity posts, so spacing counts: RESUME has two spaces
     * after &&, and an edit here must match the activity's string exactly.
     */
    private static final String PAUSE = "if (!cc.game.isPaused()) { console.log('AppActivity pause game'); cc.game.pause();}";
    private static final String RESUME = "if (cc.game.isPaused() &&  cc.game.resumeNative) { console.log('AppActivity resume game'); cc.game.resumeNative();}";
    private static final String RESIZE = "cc.view._resizeEvent();";

    @Test
    public void startLoadsThePageAndRegistersEveryObject() {
        Host host = new Host();
        assertEquals(INDEX, host.webView.getLastLoadedUrl());
        // Each class is looked up by its simple name and must be exactly that class, not a
        // subclass, because getClass() is compared with equals.
        Class<?>[] classes = {LocalStoragePlugin.class, DeviceInfoPlugin.class, LocalPushesPlugin.class,
                AppActivityPlugin.class, AudioPlugin.class, AdMobPlugin.class, AdjustPlugin.class,
                AdverstingPlugin.class, MessagesPlugin.class, ReviewPlugin.class, PurchasesPlugin.class,
                FacebookPlugin.class, FirebasePlugin.class, AndroidSocialPlugin.class};
        for (Class<?> type : classes) {
            assertEquals(type, host.plugin(type.getSimpleName()).getClass());
        }
    }

    @Test
    public void linksOpenOutsideAndTheIndexPageReloadsInPlace() {
        Host host = new Host();
        WebViewClient client = host.webView.getWebViewClient();
        // True means the client handled the URL itself: an outside link becomes an ACTION_VIEW
        // intent with the same data, and the web view keeps INDEX as its last load.
        assertTrue(client.shouldOverrideUrlLoading(null, Host.request("https://example.com/help")));
        Intent opened = host.started().get(0);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/help", opened.getDataString());
        assertEquals(INDEX, host.webView.getLastLoadedUrl());

        ((WebView) host.activity.findViewById(R.id.webview)).loadUrl("about:blank");
        assertTrue(client.shouldOverrideUrlLoading(null, Host.request(INDEX)));
        assertEquals(INDEX, host.webView.getLastLoadedUrl());
        assertTrue(host.started().isEmpty());
    }

    @Test
    public void failedLinksAndUncaughtExceptionsAreRecorded() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        Host host = new Host();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, and the first record must carry that as its cause.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        assertTrue(host.webView.getWebViewClient().shouldOverrideUrlLoading(null, Host.request("nothing:here")));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        List<ShadowLog.LogItem> recorded = ShadowLog.getLogsForTag("FirebaseCrashlytics");
        // Order matters: the failed link is recorded first and the uncaught exception second.
        assertEquals(2, recorded.size());
        assertTrue(recorded.get(0).throwable.getMessage().startsWith("shouldOverrideUrlLoading nothing:here "));
        assertTrue(recorded.get(0).throwable.getCause() instanceof ActivityNotFoundException);
        assertEquals("uncaughtException", recorded.get(1).throwable.getMessage());
    }

    @Test
    public void pauseResumeAndBackPostTheGameScripts() {
        Host host = new Host();
        host.waitSeconds(10);
        // scripts() returns and clears what was posted, so this call empties the startup scripts
        // and the list checked after pause holds pause scripts alone.
        host.scripts();
        host.controller.pause();
        host.waitSeconds(2);
        assertEquals(asList(PAUSE, PAUSE), host.scripts());

        // While paused, the script is held back, not posted; after resume it comes out first, and
        // ten seconds yield five RESUME and five RESIZE scripts but no PAUSE.
        host.activity.postJavascriptActive("queued()");
        assertTrue(host.scripts().isEmpty());
        host.controller.resume();
        host.waitSeconds(10);
        List<String> scripts = host.scripts();
        assertEquals("queued()", scripts.get(0));
        assertFalse(scripts.contains(PAUSE));
        assertEquals(5, Collections.frequency(scripts, RESUME));
        assertEquals(5, Collections.frequency(scripts, RESIZE));

        // Once the game is resumed, scripts post at once, and back becomes a keyboard back event
        // sent to the game.
        host.activity.postJavascriptActive("now()");
        host.activity.onBackPressed();
        assertEquals(asList("now()", "cc.eventManager.dispatchEvent(new cc.EventKeyboard(cc.KEY.back, false))"), host.scripts());
    }

    @Test
    public void anExternalIndexPageReplacesTheAsset() throws Exception {
        Host.asset("project.json", "{\"source\": \"android\", \"externalIndexHtml\": \"https://example.com/game/\"}");
        // INDEX_HTML is a static field, and finally writes INDEX back into it so that later tests
        // in the same JVM start from the asset URL.
        Field indexHtml = BaseAppActivity.class.getDeclaredField("INDEX_HTML");
        indexHtml.setAccessible(true);
        try {
            assertTrue(new Host().webView.getLastLoadedUrl().matches("https://example.com/game/\\?_t=\\d+"));
        } finally {
            indexHtml.set(null, INDEX);
        }
    }

    @Test
    public void thePageTakesTheVisibleHeightOfTheWindow() {
        Host host = new Host();
        View page = host.activity.findViewById(R.id.webview);
        Rect visible = new Rect();
        page.getWindowVisibleDisplayFrame(visible);
        // The layout pass is fired by hand so the page height gets set; visible is read first to
        // know the expected value.
        page.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(visible.height(), page.getLayoutParams().height);
    }
}
