/*
 * Keeps one shared SoundPool that holds the two metronome clips. Callers take the singleton from
 * getInstance, call init once with an activity to build the pool and load both clips, then call
 * playSound on every beat.
 */
package com.example.sendcar.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.example.sendcar.R;

/**
 * The metronome's beat sounds: 0 is the accented first beat (res/raw/metronome_accent), any
 * other number the plain tick (res/raw/metronome_tick).
 */
public class SoundPoolUtil {

    private static SoundPoolUtil instance;

    private SoundPool soundPool;
    private int accentId;
    private int tickId;

    /**
     * The activity argument is not used here; creating the pool and loading the sounds happens in
     * init.
     */
    public static synchronized SoundPoolUtil getInstance(Activity activity) {
        if (instance == null) instance = new SoundPoolUtil();
        return instance;
    }

    /** Loads the two sounds once. */
    public synchronized void init(Activity activity) {
        // A second call returns at once, so the pool is built and the clips are loaded only once
        // for the singleton.
        if (soundPool != null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Two streams let an accent and a tick overlap.
            soundPool = new SoundPool.Builder().setMaxStreams(2)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                    .build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        Context context = activity.getApplicationContext();
        // SoundPool.load is asynchronous, so a beat played before loading finishes may stay
        // silent.
        accentId = soundPool.load(context, R.raw.metronome_accent, 1);
        tickId = soundPool.load(context, R.raw.metronome_tick, 1);
    }

    public void playSound(int sound) {
        if (soundPool == null) return;
        // Full volume on both channels, priority 1, no looping and normal playback rate.
        soundPool.play(sound == 0 ? accentId : tickId, 1f, 1f, 1, 0, 1f);
    }
}
