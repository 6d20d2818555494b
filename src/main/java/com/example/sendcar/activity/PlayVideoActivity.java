/*
 * Plays one video from a URL or local path in a VideoView, with a MediaController for pause and
 * seek. Playback starts as soon as the screen opens.
 */
package com.example.sendcar.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.sendcar.R;
import com.example.sendcar.view.TitleBarView;

/**
 * Plays "videoUrl" (a URL or a local path) with playback controls, under a title bar showing "title".
 */
public class PlayVideoActivity extends AppCompatActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        TitleBarView title = (TitleBarView) findViewById(R.id.play_video_title);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar(getIntent().getStringExtra("title"), View.VISIBLE, View.GONE, View.GONE, false);

        videoView = (VideoView) findViewById(R.id.play_video_view);
        videoView.setMediaController(new MediaController(this));
        // Uri.parse accepts both a URL and a file path. A missing extra gives null, which
        // Uri.parse rejects with an exception.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops playback and releases the player before the activity is torn down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
