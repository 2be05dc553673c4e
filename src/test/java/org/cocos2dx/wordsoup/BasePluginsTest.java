/*
 * Robolectric tests for the base plugins. Each test drives the app through a fresh Host and calls
 * a plugin object fetched by the name the page uses. They check key-value storage and its encoded
 * dump, device and app info, exit handling, scheduled local notifications, and the music and
 * effect players. Host.waitSeconds moves the clock so that delayed tasks, media preparation and
 * alarms happen in order.
 */
package org.cocos2dx.wordsoup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.telsaro.base.localpushes.LocalPushesPlugin;
import com.telsaro.base.plugins.AppActivityPlugin;
import com.telsaro.base.plugins.AudioPlugin;
import com.telsaro.base.plugins.DeviceInfoPlugin;
import com.telsaro.base.plugins.LocalStoragePlugin;

import java.net.URLDecoder;
import java.security.Permission;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class BasePluginsTest {
    @Test
    public void localStorageKeepsTheLastValueOfEachKey() throws Exception {
        LocalStoragePlugin storage = new Host().plugin("LocalStoragePlugin");
        assertTrue(storage.isInitialized());
        assertNull(storage.getItem("a"));
        storage.setItem("a", "1");
        storage.setItem("a", "2");
        storage.setItem("b c", "x+y z");
        assertEquals("2", storage.getItem("a"));

        String data = storage.getData();
        // The dump is percent-encoded JSON. The space in the key becomes %20, and the plus in the
        // value must be encoded as well, because URLDecoder turns a bare plus into a space and the
        // value would then decode as "x y z".
        assertTrue(data.contains("b%20c") && !data.contains("+"));
        JSONObject all = new JSONObject(URLDecoder.decode(data, "UTF-8"));
        assertEquals(2, all.length());
        assertEquals("x+y z", all.getString("b c"));

        storage.removeItem("a");
        assertNull(storage.getItem("a"));
        assertEquals("x+y z", storage.getItem("b c"));
        storage.clear();
        // %7B%7D decodes to {}, an empty object.
        assertEquals("%7B%7D", storage.getData());
    }

    @Test
    public void deviceInfoNamesTheMakerOnce() {
        DeviceInfoPlugin device = new Host().plugin("DeviceInfoPlugin");
        assertEquals(Build.VERSION.RELEASE, device.getAndroidVersion());
        ShadowBuild.setManufacturer("Foo");
        ShadowBuild.setModel("foo X1");
        // Here the model already begins with the maker's name, differing only in case, so it is
        // returned unchanged. Next, "X1" lacks the name and gets "Foo " in front.
        assertEquals("foo X1", device.getDeviceName());
        ShadowBuild.setModel("X1");
        assertEquals("Foo X1", device.getDeviceName());
    }

    @Test
    public void appActivityPluginAnswersAndClosesTheApp() {
        Host host = new Host();
        AppActivityPlugin app = host.plugin("AppActivityPlugin");
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.CANADA_FRENCH);
        // Only the language part is returned: fr, not fr_CA. The default locale is restored before
        // any later check.
        assertEquals("fr", app.getDefaultLanguage());
        Locale.setDefault(before);
        assertTrue(app.isAndroid());
        assertNull(app.getInstaller());
        host.activity.getPackageManager().setInstallerPackageName(host.activity.getPackageName(), "com.android.vending");
        assertEquals("com.android.vending", app.getInstaller());

        // This manager turns System.exit into a SecurityException that carries the status, so the
        // test JVM keeps running. checkPermission is left empty so every other check passes,
        // including removing the manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            app.closeApplication();
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void aScheduledPushIsShownWhenItsTimeComes() {
        Host host = new Host();
        LocalPushesPlugin pushes = host.plugin("LocalPushesPlugin");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals("", pushes.scheduleNotification("Old", "old", 30, 7));
        // A second schedule under id 7 replaces the 30 s one, which is why only one alarm remains
        // once id 8 is cancelled. An empty string is the success answer.
        assertEquals("", pushes.scheduleNotification("Hi", "Come back", 60, 7));
        assertEquals("", pushes.scheduleNotification("Other", "other", 10, 8));
        pushes.cancelNotification(8);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The delay is given in seconds: 60 becomes an alarm 60000 ms after the current wall time.
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // After 59 s the alarm is still 1000 ms past the wait's end. The next one-second wait ends
        // exactly on it and fires it.
        host.waitSeconds(59);
        assertTrue(host.notifications().isEmpty());
        host.waitSeconds(1);
        StatusBarNotification posted = host.notifications().get(0);
        Notification notification = posted.getNotification();
        assertEquals(7, posted.getId());
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.white_icon, notification.getSmallIcon().getResId());
        assertEquals(host.activity.getResources().getColor(R.color.push_color), notification.color);
        assertEquals(WordsoupAppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void musicLoopsAtItsVolumeAndComesBackOnResume() {
        Host host = new Host();
        AudioPlugin audio = host.plugin("AudioPlugin");
        audio.setMusicVolume(0.5f);
        // In this host every asset plays as a 10 s track, so index.html serves as music. The
        // volume set before playing carries over to the new player.
        audio.playMusic("index.html", true);
        host.waitSeconds(1);
        MediaPlayer music = host.players.get(0);
        assertEquals(State.STARTED, shadowOf(music).getState());
        assertTrue(music.isLooping());
        assertEquals(0.5f, shadowOf(music).getLeftVolume(), 0);
        audio.setMusicVolume(0.25f);
        assertEquals(0.25f, shadowOf(music).getRightVolume(), 0);

        // A new track releases the old player, which goes to END. The missing asset makes no
        // player at all, so the count stays at 2.
        audio.playMusic("project.json", false);
        assertEquals(State.END, shadowOf(music).getState());
        audio.playMusic("missing.ogg", true);
        assertEquals(2, host.players.size());
        audio.playMusic("index.html", false);

        // Pausing the activity releases the current player. Resuming makes a fresh one, number 3,
        // for the same track, keeping the false loop flag of the last call.
        host.controller.pause();
        assertEquals(State.END, shadowOf(host.players.get(2)).getState());
        host.controller.resume();
        host.waitSeconds(1);
        assertEquals(State.STARTED, shadowOf(host.players.get(3)).getState());
        assertFalse(host.players.get(3).isLooping());
        audio.stopMusic();
        assertEquals(State.END, shadowOf(host.players.get(3)).getState());
        // After stopMusic, a pause and resume start nothing, so no fifth player appears.
        host.controller.pause();
        host.controller.resume();
        assertEquals(4, host.players.size());
    }

    @Test
    public void effectsPlayOnceRestartAndStop() throws Exception {
        Host host = new Host();
        AudioPlugin audio = host.plugin("AudioPlugin");
        // The batch runs both actions, and the missing file again makes no player. After 2 s the
        // effect has played 1900 ms, because the first 100 ms went on preparation.
        audio.sendBatch("[{\"action\": \"playEffect\", \"url\": \"index.html\"}, {\"action\": \"playEffect\", \"url\": \"missing.ogg\"}]");
        host.waitSeconds(2);
        MediaPlayer effect = host.players.get(0);
        assertEquals(1, host.players.size());
        assertEquals(State.STARTED, shadowOf(effect).getState());
        assertFalse(effect.isLooping());
        assertEquals(1900, effect.getCurrentPosition());

        audio.playEffect("index.html", false);
        // Replaying the same url reuses its player and rewinds it to 0 once the looper has run.
        // stopEffect then pauses the player rather than releasing it.
        host.scripts();
        assertEquals(0, effect.getCurrentPosition());
        audio.stopEffect("index.html");
        assertEquals(State.PAUSED, shadowOf(effect).getState());

        host.controller.pause();
        assertEquals(State.END, shadowOf(effect).getState());
        // While the activity is paused its effects are released, and a play request makes no new
        // player.
        audio.playEffect("index.html", false);
        assertEquals(1, host.players.size());
    }
}
