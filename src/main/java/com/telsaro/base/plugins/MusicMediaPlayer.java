/*
 * Wraps one MediaPlayer for a music track. The constructor sets looping and the prepared callback,
 * then hands the asset to Utils.preparePlayer. Playback begins in whichever of start and
 * onPrepared runs second: each records its flag and plays only if the other has already happened.
 * After release the player is null, and setVolume and start then do nothing.
 */
package com.telsaro.base.plugins;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.telsaro.base.Utils;

/**
 * The music track's player. It loops as asked, prepares asynchronously from the asset and plays
 * once prepared if start() was called.
 */
public class MusicMediaPlayer implements MediaPlayer.OnPreparedListener {
    private static final String TAG = MusicMediaPlayer.class.getSimpleName();

    private final String url;
    private MediaPlayer player = new MediaPlayer();
    private boolean prepared = false;
    private boolean started = false;

    public MusicMediaPlayer(String url, AssetFileDescriptor afd, boolean loop) {
        this.url = url;
        player.setLooping(loop);
        player.setOnPreparedListener(this);
        Utils.preparePlayer(player, afd);
    }

    /**
     * Every method locks this object, so the two flags and the player field change together.
     */
    public synchronized void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public synchronized void start() {
        started = true;
        if (prepared && player != null) {
            player.start();
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPrepared music - " + url);
        prepared = true;
        if (started) {
            mediaPlayer.start();
        }
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
