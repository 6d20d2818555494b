/*
 * Stand-in for Tencent SuperPlayer's SuperPlayerView (no registry serves it): a renderer that decodes
 * nothing. It keeps the url, mode and state it is given. With a trial limit (ms) the playback clock
 * stops at that point: the player pauses and shows the cover view it was handed.
 */
package com.tencent.liteav.demo.superplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SuperPlayerView extends FrameLayout {

    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        void onStartFloatWindowPlay();
    }

    /**
     * The callback is stored but never called and the mode stays WINDOW, as this stub has no
     * full-screen or float controls, unlike the real player, which switches mode and reports each
     * switch through this callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnSuperPlayerViewCallback callback;
    private SuperPlayerDef.PlayerMode mode = SuperPlayerDef.PlayerMode.WINDOW;
    private SuperPlayerDef.PlayerState state = SuperPlayerDef.PlayerState.INIT;
    private String url;
    private int trialMillis;
    private View cover;
    private long playedMillis;
    private long resumedAt;

    private final Runnable trialEnd = new Runnable() {
        @Override
        public void run() {
            onPause();
            if (cover != null) {
                cover.setVisibility(View.VISIBLE);
            }
        }
    };

    public SuperPlayerView(Context context) {
        super(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        this.callback = callback;
    }

    public void play(String url, int trialMillis, RelativeLayout cover) {
        resetPlayer();
        this.url = url;
        this.trialMillis = trialMillis;
        this.cover = cover;
        startClock();
    }

    public void onPause() {
        if (state == SuperPlayerDef.PlayerState.PLAYING) {
            handler.removeCallbacks(trialEnd);
            playedMillis += SystemClock.uptimeMillis() - resumedAt;
            state = SuperPlayerDef.PlayerState.PAUSE;
        }
    }

    public void onResume() {
        if (state == SuperPlayerDef.PlayerState.PAUSE && (trialMillis <= 0 || playedMillis < trialMillis)) {
            startClock();
        }
    }

    /**
     * Only the trial timer is cancelled here; the state, url and clock are left as they are,
     * unlike the real player, which stops playback on release.
     */
    public void release() {
        handler.removeCallbacks(trialEnd);
    }

    public void resetPlayer() {
        handler.removeCallbacks(trialEnd);
        mode = SuperPlayerDef.PlayerMode.WINDOW;
        state = SuperPlayerDef.PlayerState.INIT;
        url = null;
        playedMillis = 0;
    }

    public SuperPlayerDef.PlayerMode getPlayerMode() {
        return mode;
    }

    public SuperPlayerDef.PlayerState getPlayerState() {
        return state;
    }

    private void startClock() {
        state = SuperPlayerDef.PlayerState.PLAYING;
        resumedAt = SystemClock.uptimeMillis();
        if (trialMillis > 0) {
            handler.postDelayed(trialEnd, trialMillis - playedMillis);
        }
    }
}
