/*
 * Builds the class-review screen entirely from the launching intent's extras. The title bar and
 * the player controller take videoName, the info line joins teacher, student and date, the player
 * streams videoUrl, and each URL in prepareImgArray becomes an image below the player. Back
 * presses from the title bar and from the player controls both pass through onBackPressed, which
 * lets the shared player manager act first. The player is released when the activity stops.
 */
package com.example.sendcar.videoplary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.view.TitleBarView;

import org.yczbj.ycvideoplayerlib.controller.VideoPlayerController;
import org.yczbj.ycvideoplayerlib.inter.listener.OnVideoBackListener;
import org.yczbj.ycvideoplayerlib.manager.VideoPlayerManager;
import org.yczbj.ycvideoplayerlib.player.VideoPlayer;

/**
 * 课堂回顾视频: plays the recording of a finished class and shows its teacher, student, date and the
 * teacher's preparation pictures (prepareImgArray, a JSON array of image URLs).
 */
public class HomeClassVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_class_video);
        // Every value shown on this screen comes from these extras; a key that is missing reads as
        // null.
        Bundle bundle = getIntent().getExtras();
        TitleBarView title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBar(bundle.getString("videoName"), 0, 8, 8, false);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView info = (TextView) findViewById(R.id.class_info_tv);
        // A missing extra is concatenated as the text "null".
        info.setText(bundle.getString("teacherName") + "老师 · " + bundle.getString("studentName") + " · " + bundle.getString("lessonDate"));

        VideoPlayer videoPlayer = (VideoPlayer) findViewById(R.id.video_player);
        videoPlayer.setPlayerType(222);
        videoPlayer.setUp(bundle.getString("videoUrl"), null);
        VideoPlayerController controller = new VideoPlayerController(this);
        controller.setTitle(bundle.getString("videoName"));
        // The player's own back button also routes through onBackPressed, so the manager's
        // handling applies to it as well.
        controller.setOnVideoBackListener(new OnVideoBackListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        videoPlayer.setController(controller);

        LinearLayout images = (LinearLayout) findViewById(R.id.prepare_img_layout);
        String prepareImgArray = bundle.getString("prepareImgArray");
        // Blank input (null, empty, whitespace or the text "null") yields an empty array and no
        // images, and no parse call is made.
        JSONArray urls = StringUtil.isBlank(prepareImgArray) ? new JSONArray() : JSON.parseArray(prepareImgArray);
        for (int i = 0; i < urls.size(); i++) {
            ImageView image = new ImageView(this);
            // Lets each image keep its aspect ratio once Glide sets its drawable.
            image.setAdjustViewBounds(true);
            // Glide is bound to this activity, so image loads follow its lifecycle.
            Glide.with(this).load(urls.getString(i)).into(image);
            images.addView(image);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the shared player whenever the screen stops, so playback does not continue behind
        // other screens.
        VideoPlayerManager.instance().releaseVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // The manager gets the first chance at back; when it reports true, the activity stays
        // open.
        if (VideoPlayerManager.instance().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
