/*
 * Stand-in for the yczbj video player library's VideoPlayerController (no registry serves it): the
 * controls laid over a VideoPlayer, on a plain dark surface: a cover image, a top bar ("返回" back
 * button and title) and a "播放"/"暂停" button that starts or pauses the player.
 */
package org.yczbj.ycvideoplayerlib.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.yczbj.ycvideoplayerlib.inter.listener.OnPlayOrPauseListener;
import org.yczbj.ycvideoplayerlib.inter.listener.OnUpdateProgressListener;
import org.yczbj.ycvideoplayerlib.inter.listener.OnVideoBackListener;
import org.yczbj.ycvideoplayerlib.player.VideoPlayer;

public class VideoPlayerController extends FrameLayout implements View.OnClickListener {

    private final ImageView image;
    private final LinearLayout top;
    private final TextView back;
    private final TextView title;
    private final TextView playPause;
    private VideoPlayer player;
    private int loadingType;
    private OnVideoBackListener backListener;
    private OnPlayOrPauseListener playOrPauseListener;
    private OnUpdateProgressListener progressListener;

    public VideoPlayerController(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        top = new LinearLayout(context);
        back = label(context, "返回");
        title = label(context, "");
        top.addView(back);
        top.addView(title);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        playPause = label(context, "播放");
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        back.setOnClickListener(this);
        playPause.setOnClickListener(this);
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 16, 24, 16);
        return view;
    }

    public void setVideoPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * The type is only stored: this stub draws no loading view, unlike the library controller,
     * which shows one chosen by it.
     */
    public void setLoadingType(int loadingType) {
        this.loadingType = loadingType;
    }

    public ImageView imageView() {
        return image;
    }

    public void setImage(int resId) {
        image.setImageResource(resId);
    }

    public void setTopVisibility(boolean visible) {
        top.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnVideoBackListener(OnVideoBackListener listener) {
        backListener = listener;
    }

    public void setOnPlayOrPauseListener(OnPlayOrPauseListener listener) {
        playOrPauseListener = listener;
    }

    public void setmOnUpdateProgressListener(OnUpdateProgressListener listener) {
        progressListener = listener;
    }

    /** Back to the state before playing: cover shown, "播放". */
    public void reset() {
        image.setVisibility(VISIBLE);
        playPause.setText("播放");
    }

    public void onPlayStateChanged(boolean playing) {
        if (playing) {
            image.setVisibility(GONE);
        }
        playPause.setText(playing ? "暂停" : "播放");
    }

    /**
     * There is no seek bar or time display here, unlike the library controller; the position only
     * reaches the listener.
     */
    public void updateProgress(long position) {
        if (progressListener != null) {
            progressListener.onUpdateProgress(position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            if (backListener != null) {
                backListener.onBackClick();
            }
        } else if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            if (playOrPauseListener != null) {
                playOrPauseListener.onPlayOrPauseClick(player.isPlaying());
            }
        }
    }
}
