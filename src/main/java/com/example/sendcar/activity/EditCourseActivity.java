/*
 * Shows the scores attached to one lesson and lets the user add more from the score library.
 * onCreate reads classId and loads the list with funCode classMusicList. The add button opens
 * MusicLibraryActivity for a result, and onActivityResult builds the full list (old entries plus
 * picked images) and posts it with saveClassMusic. Both paths go through request, whose reply
 * replaces musicList and redraws the images, so the screen shows what the server returned rather
 * than local edits.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

import java.util.ArrayList;

/**
 * 添加课程: the scores (乐谱) a booked lesson ("classId") is to work on; more are added from the score
 * library and saved to the lesson, at most nine, as the booking screens allow.
 */
public class EditCourseActivity extends Activity {

    private static final int PICK_MUSIC = 1;
    /**
     * Limit on scores per lesson; the add button refuses at this size and passes the remainder to
     * the library as imgSize.
     */
    private static final int MAX_MUSIC = 9;
    private String classId;
    /**
     * Starts empty so the size check works before the first reply; each successful reply replaces
     * it.
     */
    private JSONArray musicList = new JSONArray();
    private LinearLayout musicLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_course);
        TitleBarView title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBar("添加课程", 0, 8, 8, false);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        classId = getIntent().getStringExtra("classId");
        musicLayout = (LinearLayout) findViewById(R.id.music_layout);
        findViewById(R.id.add_music_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicList.size() >= MAX_MUSIC) {
                    UIUtils.showToast("最多添加" + MAX_MUSIC + "张乐谱");
                    return;
                }
                Intent intent = new Intent(EditCourseActivity.this, MusicLibraryActivity.class);
                intent.putExtra("updateMusic", true);
                // How many more images may be picked, e.g. 6 already attached gives 9 - 6 = 3.
                intent.putExtra("imgSize", MAX_MUSIC - musicList.size());
                startActivityForResult(intent, PICK_MUSIC);
            }
        });
        request("classMusicList", null);
    }

    /** Loads (musicList null) or saves the lesson's scores, then shows what the server holds. */
    private void request(String funCode, JSONArray newList) {
        JSONObject json = new JSONObject();
        json.put("funCode", funCode);
        json.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        json.put("classId", classId);
        // Only a save carries musicList; a load sends the same fields without it.
        if (newList != null) {
            json.put("musicList", newList);
        }
        ProgressDialog.show(this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), json.toJSONString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                JSONObject reply = JSONObject.parseObject(responseObj.toString());
                // Any resultCode other than "0" shows the server message and keeps the list
                // already on screen.
                if (!"0".equals(reply.getString("resultCode"))) {
                    UIUtils.showToast(reply.getString("resultMessage"));
                    return;
                }
                // The success message is shown only after a save, not after the first load.
                if (newList != null) {
                    UIUtils.showToast(reply.getString("resultMessage"));
                }
                ((TextView) findViewById(R.id.class_info_tv)).setText(reply.getString("musicTypeName") + "课 " + reply.getString("lessonDate"));
                musicList = reply.getJSONArray("musicList");
                showMusic();
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                UIUtils.showToast(reasonObj.toString());
            }
        });
    }

    private void showMusic() {
        // Clears the old images first, so each reply redraws the whole list instead of adding to
        // it.
        musicLayout.removeAllViews();
        for (int i = 0; i < musicList.size(); i++) {
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            Glide.with(this).load(musicList.getJSONObject(i).getString("musicImgUrl")).into(image);
            musicLayout.addView(image);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a missing Intent.
        if (requestCode != PICK_MUSIC || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> images = data.getStringArrayListExtra("chioceIamge");
        if (images == null || images.isEmpty()) {
            return;
        }
        // Copies the current entries so the request sends the full list: the new images are added
        // after the old ones rather than replacing them.
        JSONArray newList = new JSONArray(new ArrayList<Object>(musicList));
        for (String url : images) {
            // Every picked image gets the same musicScoreId, read from the cataLogId extra, and
            // isSelf "N".
            newList.add(new JSONObject().fluentPut("isSelf", "N").fluentPut("musicScoreId", data.getStringExtra("cataLogId"))
                    .fluentPut("musicImgUrl", url));
        }
        request("saveClassMusic", newList);
    }
}
