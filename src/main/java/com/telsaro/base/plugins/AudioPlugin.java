/*
 * Plays background music and short sound effects from app assets, driven by JavaScript through
 * single calls or JSON batches. Music runs on one MusicMediaPlayer whose URL and loop flag are
 * remembered for restarts. Each effect URL gets its own MediaPlayer, cached in two maps, by URL
 * and by player, that share one SoundInfo, so listener callbacks can find their entry. Stop and
 * pause release every player, while start and resume replay the remembered music. All entry points
 * are synchronized on the plugin.
 */
package com.telsaro.base.plugins;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlugin extends AndroidWebViewPlugin implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Per-effect state. While loading is true, playEffect ignores the entry. stopped is set on
     * completion or by stopEffect so a later stop skips pause.
     */
    private class SoundInfo {
        MediaPlayer player;
        boolean loading;
        String url;
        boolean loop;
        boolean stopped;
    }

    private static final String TAG = AudioPlugin.class.getSimpleName();

    private float musicVolume = 1;

    private String musicUrl;
    private boolean musicLoop;
    private MusicMediaPlayer musicPlayer;
    /**
     * Set by onPause and cleared by onResume; while set, playEffect returns at once.
     */
    private volatile boolean paused = false;

    /**
     * Both maps always hold the same SoundInfo objects; release replaces the two maps together.
     */
    private ConcurrentHashMap<String, SoundInfo> urlSounds = new ConcurrentHashMap<>();
    private ConcurrentHashMap<MediaPlayer, SoundInfo> playerSounds = new ConcurrentHashMap<>();

    public AudioPlugin(WebView webView, BaseAppActivity baseAppActivity) {
        super(webView, baseAppActivity);
    }

    @JavascriptInterface
    public synchronized void sendBatch(String data) throws JSONException {

        // Each element needs "action"; url, loop and volume default to "", false and 1.0. Unknown
        // actions are skipped. A malformed element throws JSONException and ends the batch,
        // leaving earlier actions applied.
        JSONArray array = new JSONArray(data);
        for (int i=0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String method = obj.getString("action");
            String url = (obj.has("url")) ? obj.getString("url") : "";
            boolean loop = (obj.has("loop")) ? obj.getBoolean("loop") : false;
            float volume = (obj.has("volume")) ? (float) obj.getDouble("volume") : 1.0f;

            switch (method) {
                case "setMusicVolume":
                    setMusicVolume(volume);
                    break;
                case "playMusic":
                    playMusic(url, loop);
                    break;
                case "stopMusic":
                    stopMusic();
                    break;
                case "playEffect":
                    playEffect(url, loop);
                    break;
                case "stopEffect":
                    stopEffect(url);
                    break;
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Players dropped by release are no longer in the map, so their callbacks do nothing.
        SoundInfo sound = playerSounds.get(mediaPlayer);
        if (sound != null) {
            Log.d(TAG, "onPrepared sound - " + sound.url);
            sound.loading = false;
            // Clearing loading first lets this second playEffect start playback. It uses the loop
            // value stored when the entry was created.
            playEffect(sound.url, sound.loop);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        SoundInfo sound = playerSounds.get(mediaPlayer);
        if (sound != null) {
            sound.stopped = true;
        }
    }

    @JavascriptInterface
    public synchronized void setMusicVolume(float volume) {
        Log.d(TAG, "setMusicVolume - " + volume);
        // Stored so that the next music player created by playMusic starts at this volume.
        musicVolume = volume;
        if (musicPlayer != null) {
            musicPlayer.setVolume(volume);
        }
    }

    @JavascriptInterface
    public synchronized void playMusic(String url, boolean loop) {
        // This also clears musicUrl, so if the asset below fails to open, nothing is remembered
        // and resume will not retry.
        stopMusic();

        Log.d(TAG, "playMusic - " + url + " loop - " + loop);

        AssetFileDescriptor afd = activity.openAssetFile(url);
        if (afd == null) {
            return;
        }

        musicUrl = url;
        musicLoop = loop;
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        musicPlayer = new MusicMediaPlayer(musicUrl, afd, loop);
        musicPlayer.setVolume(musicVolume);
        musicPlayer.start();
    }

    @JavascriptInterface
    public synchronized void stopMusic() {
        Log.d(TAG, "stopMusic");
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        musicUrl = null;
    }

    private synchronized SoundInfo loadSound(String url, boolean loop) {

        SoundInfo sound = urlSounds.get(url);
        // Entries are cached by URL. loop is recorded only on creation, and a call that finds the
        // entry still loading gets it back unchanged.
        if (sound == null) {

            AssetFileDescriptor afd = activity.openAssetFile(url);
            if (afd == null) {
                // Nothing is cached on failure, so a later call tries to open the asset again.
                return null;
            }

            MediaPlayer player = createMediaPlayer();
            Utils.preparePlayer(player, afd);
            player.setVolume(1, 1);

            Log.d(TAG, "load url - " + url);

            sound = new SoundInfo();
            sound.url = url;
            sound.loading = true;
            sound.loop = loop;
            sound.player = player;
            urlSounds.put(url, sound);
            playerSounds.put(player, sound);
        }
        return sound;
    }

    @JavascriptInterface
    public synchronized void playEffect(String url, boolean loop) {

        if (paused)
            return;

        SoundInfo sound = loadSound(url, loop);
        if (sound != null && !sound.loading) {
            // Rewinding first means playing a sound that is already playing restarts it from the
            // beginning.
            sound.player.seekTo(0);
            sound.player.setVolume(1, 1);
            sound.player.setLooping(loop);
            sound.player.start();
            sound.stopped = false;
        }
    }

    @JavascriptInterface
    synchronized public void stopEffect(String url) {
        SoundInfo sound = urlSounds.get(url);
        if (sound != null) {
            if (!sound.stopped) {
                sound.player.pause();
                sound.stopped = true;
            }
        }
    }

    private synchronized void release() {
        for (SoundInfo sound : playerSounds.values()) {
            // Effect players are reset and released, then the maps are replaced. The next
            // playEffect reloads each asset, while musicUrl is kept for resume.
            sound.player.reset();
            sound.player.release();
        }

        playerSounds = new ConcurrentHashMap<>();
        urlSounds = new ConcurrentHashMap<>();

        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    private synchronized void resume() {
        // musicUrl is non-null only when music was started and not stopped through stopMusic.
        if (musicUrl != null) {
            // Music comes back with the loop value it was started with.
            playMusic(musicUrl, musicLoop);
        }
    }

    synchronized public void onStop() {
        release();
        Log.d(TAG, "onStop");
    }

    synchronized public void onStart() {
        // playMusic stops current music first, so if both onStart and onResume run, the track
        // restarts rather than playing twice.
        resume();
        Log.d(TAG, "onStart");
    }

    synchronized public void onPause() {
        paused = true;
        release();
        Log.d(TAG, "onPause");
    }

    synchronized public void onResume() {
        paused = false;
        resume();
        Log.d(TAG, "onResume");
    }

    synchronized public void onDestroy() {
        release();
        Log.d(TAG, "onDestroy");
    }

    private MediaPlayer createMediaPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build());
        // Routes preparation and completion events of every effect player to this plugin's
        // onPrepared and onCompletion.
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        return player;
    }
}
