/*
 * Stand-in for the yczbj video player library's VideoPlayer (no registry serves it): a renderer view
 * that decodes nothing. It keeps the url, type and speed it is given and runs a playback clock while
 * playing, reporting the position (ms) to its controller every second. There is no full-screen mode.
 */
package org.yczbj.ycvideoplayerlib.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.yczbj.ycvideoplayerlib.controller.VideoPlayerController;
import org.yczbj.ycvideoplayerlib.manager.VideoPlayerManager;

import java.util.Map;

public class VideoPlayer extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayerController controller;
    private int playerType;
    private String url;
    private Map<String, String> headers;
    private boolean continueFromLastPosition = true;
    private float speed = 1f;
    private boolean playing;
    private long position;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position += (long) (1000 * speed);
            handler.postDelayed(this, 1000);
            if (controller != null) {
                controller.updateProgress(position);
            }
        }
    };

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setUp(String url, Map<String, String> headers) {
        if (url == null || !url.equals(this.url)) {
            position = 0;
        }
        this.url = url;
        this.headers = headers;
    }

    public void continueFromLastPosition(boolean continueFromLastPosition) {
        this.continueFromLastPosition = continueFromLastPosition;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setController(VideoPlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        controller.setVideoPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void start() {
        if (playing || url == null || url.isEmpty()) {
            return;
        }
        playing = true;
        VideoPlayerManager.instance().setCurrentVideoPlayer(this);
        handler.postDelayed(tick, 1000);
        if (controller != null) {
            controller.onPlayStateChanged(true);
        }
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(tick);
        if (controller != null) {
            controller.onPlayStateChanged(false);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Fixed false here, as is exitFullScreen, so VideoPlayerManager.onBackPressed never consumes a
     * back press; the library player can enter full screen and reports it.
     */
    public boolean isFullScreen() {
        return false;
    }

    public boolean exitFullScreen() {
        return false;
    }

    public void releasePlayer() {
        pause();
        if (!continueFromLastPosition) {
            position = 0;
        }
    }
}
