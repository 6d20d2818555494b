/*
 * Streams one URL through a single MediaPlayer that play() creates and prepares asynchronously,
 * and that onPrepared starts along with a main-thread loop moving the SeekBar every 500 ms. The
 * prepared flag, read by every method, says whether the current player may be started, paused or
 * stopped. stop() clears it together with the player, so the next play() builds a new one.
 * Completion and a failed setup both end in stop(). callIsComing() and callIsDown() pair up
 * through pausedByCall, so only playback that the call paused is resumed.
 */
package com.example.sendcar.view;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * Plays one audio URL and keeps a SeekBar at the playing position. stop() releases the player and
 * sets mediaPlayer to null.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private static final int UPDATE_MS = 500;

    public MediaPlayer mediaPlayer;
    private final String url;
    private final SeekBar seekBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean prepared;
    private boolean pausedByCall;

    private final Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared) {
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    // Scales the position to the bar's range in long arithmetic: max 10000 at
                    // 300000 ms would overflow an int. With max 100 and position 30000 of 120000
                    // ms, progress is 25.
                    seekBar.setProgress((int) ((long) seekBar.getMax() * mediaPlayer.getCurrentPosition() / duration));
                }
                // Reposts itself only while a prepared player exists; stop() also removes any
                // pending post.
                handler.postDelayed(this, UPDATE_MS);
            }
        }
    };

    public Player(String url, SeekBar seekBar) {
        this.url = url;
        this.seekBar = seekBar;
    }

    public void play() {
        if (mediaPlayer != null) {
            // A player that is still preparing is left alone; onPrepared will start it.
            if (prepared && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // prepared is still false here, so stop() only releases the player and nulls the
            // field.
            stop();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        handler.post(updateSeekBar);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    /** Pauses if playing; returns whether it was playing. */
    public boolean pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            return true;
        }
        return false;
    }

    public void stop() {
        handler.removeCallbacks(updateSeekBar);
        if (mediaPlayer != null) {
            MediaPlayer old = mediaPlayer;
            if (prepared) {
                // while mediaPlayer is still set: the screen's seek listener reads its duration
                seekBar.setProgress(0);
            }
            mediaPlayer = null;
            if (prepared) {
                old.stop();
            }
            old.release();
        }
        prepared = false;
        pausedByCall = false;
    }

    /** A call rings: pause the music. */
    public void callIsComing() {
        pausedByCall = pause();
    }

    /** The call ended: resume if the call paused it. */
    public void callIsDown() {
        if (pausedByCall) {
            pausedByCall = false;
            // pausedByCall becomes true only after pause() found a player. stop() is the only
            // place that nulls the player, and it clears this flag too, so the player is set here.
            mediaPlayer.start();
        }
    }
}
