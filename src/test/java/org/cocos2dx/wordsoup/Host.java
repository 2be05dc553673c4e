/*
 * Builds the app's activity under Robolectric and lets tests and Start see what the app hands to
 * Android: scripts run in the WebView, started activities, posted notifications, media players and
 * log lines. A test makes a Host, fetches plugins by their page names and calls them. scripts()
 * and waitSeconds() then run the main looper and move the clock so that queued work and alarms
 * happen. scripts(), started() and notifications() return only what is new since their last call.
 */
package org.cocos2dx.wordsoup;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

/** The host's part, as Android does it, for the start and the tests: Robolectric runs the app. */
public class Host {
    /**
     * Drives the activity's lifecycle; tests call pause, resume and destroy through it.
     */
    public final ActivityController<WordsoupAppActivity> controller;
    public final WordsoupAppActivity activity;
    public final ShadowWebView webView;
    /** Every media player that the app made, in order. */
    public final List<MediaPlayer> players = new ArrayList<>();
    private final List<String> scripts = new ArrayList<>();
    private final Set<Notification> shownNotifications = new HashSet<>();
    private final ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());

    public Host() {
        // The device's media: every asset is a playable track of 10 s, prepared in 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        // Both hooks are set before the activity is built, so players made during start-up land in
        // players and get the same media info.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // setup() takes the activity through create, start, resume and visible before the
        // constructor returns.
        controller = Robolectric.buildActivity(WordsoupAppActivity.class).setup();
        activity = controller.get();
        webView = shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /** Puts a file among the app's assets, before those that it ships, as a scratch package holding it. */
    public static void asset(String name, String text) throws Exception {
        // The scratch file is a zip whose entry sits under assets/, where AssetManager looks
        // inside a package. The file is deleted when the JVM exits.
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // The path is added to the application's AssetManager, so a Host built afterwards in the
        // same test reads the file.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(RuntimeEnvironment.getApplication().getAssets(), apk.getPath());
    }

    /** The page's navigation to url, as the WebView hands it to its client. */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            // No headers are given; a client that reads them gets null.
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** What the app and the stand-ins logged under tag. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Messages keep their logged order and gather over the whole test, so an index counts
            // lines from every Host made in it.
            messages.add(item.msg);
        }
        return messages;
    }

    @SuppressWarnings("unchecked")
    public <T> T plugin(String jsName) {
        // Returns the object the app registered under jsName, or null if there is none. A wrong T
        // fails with ClassCastException where the result is assigned.
        return (T) webView.getJavascriptInterface(jsName);
    }

    /** Runs the main looper's due tasks one at a time, and returns the scripts posted since the last call. */
    public List<String> scripts() {
        drain();
        List<String> posted = new ArrayList<>(scripts);
        scripts.clear();
        return posted;
    }

    // ShadowWebView keeps only the last script: each one is taken as soon as the task that posted it has run.
    private void drain() {
        // The body runs once even on an idle looper, so a script that the caller evaluated
        // directly is picked up too.
        do {
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
            // Each script is taken at once, then the shadow's last script is cleared with a null
            // evaluation, so the same script is not taken twice when the next task posts none.
            if (webView.getLastEvaluatedJavascript() != null) {
                scripts.add(webView.getLastEvaluatedJavascript());
                ((WebView) activity.findViewById(R.id.webview)).evaluateJavascript(null, null);
            }
        } while (!looper.isIdle());
    }

    /** The device's clock runs on: each delayed task runs, and each alarm fires, when its time comes. */
    public void waitSeconds(long seconds) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long end = SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
        while (true) {
            drain();
            // The code treats 0 as no task queued.
            long next = looper.getNextScheduledTaskTime().toMillis();
            // The alarm's wall-clock trigger is moved onto the uptime clock by the gap between the
            // two clocks. Example: uptime 5000, wall time 1000000 and trigger 1060000 give 65000.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // The app sets RTC alarms: their time is on the device's wall clock.
            long alarmTime = alarm == null ? 0 : SystemClock.uptimeMillis() + alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis();
            // The earlier of the task and the alarm wins; an alarm also wins when no task is
            // queued.
            if (next == 0 || (alarm != null && alarmTime < next)) {
                next = alarmTime;
            }
            // Nothing due, or the next item lies after the end: the loop stops, and that item
            // stays for a later wait.
            if (next == 0 || next > end) {
                break;
            }
            // The clock never moves back: a time already passed advances it by 0.
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, next - SystemClock.uptimeMillis())));
            if (alarm != null && next == alarmTime) {
                alarms.fireAlarm(alarm);
            }
        }
        // Ends exactly the given number of seconds after the start, even when nothing was due, and
        // runs whatever that last step made due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        drain();
    }

    /** The activities that the app started since the last call, in order (Robolectric hands out the last first). */
    public List<Intent> started() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            started.add(0, intent);
        }
        return started;
    }

    /** The notifications posted since the last call. */
    public List<StatusBarNotification> notifications() {
        List<StatusBarNotification> posted = new ArrayList<>();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification notification : shadowOf(manager).getActiveNotifications()) {
            // add is false for a notification already returned, so each one is reported once.
            if (shownNotifications.add(notification.getNotification())) {
                posted.add(notification);
            }
        }
        return posted;
    }
}
