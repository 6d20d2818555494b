/*
 * Shows one homework and its hand-in history. onCreate binds the views and requests
 * queryStuAssignmentsDetail for the workId extra; on resultCode "0", show fills the texts, the
 * teacher's photo grid and the history list. Photo taps from the grid or from a history row open
 * NewBigImageActivity with a URL list and a start position. Voice messages play through a single
 * Player field, which is stopped before each new message starts and when the activity is
 * destroyed.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.PhotoGridViewAdapter;
import com.example.sendcar.adapter.StudentHistoryAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.view.Player;
import com.example.sendcar.view.TitleBarView;

import java.util.ArrayList;

/**
 * 作业详情: one homework (extra workId = studentAssignmentsId) with the teacher's task, its images, and
 * the student's handed-in records with the teacher's marks and voice messages.
 */
public class MyTaskDetailActivity extends Activity {

    /** What a history row asks of this screen. */
    public interface onShowListener {
        /** Show the record's photos (comma-separated URLs). */
        void OnShowListener(String photoUrl);

        /** Play one voice message of the teacher. */
        void onPlayAudio(String audioUrl);
    }

    /**
     * studentAssignmentsId of the homework, from the workId extra.
     */
    private String workId;
    private TextView titleText, infoText, stateText, contentText;
    private GridView photoGrid;
    private ListView historyList;
    private SeekBar audioSeekBar;
    /**
     * The voice message now playing; null until the first play.
     */
    private Player player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task_detail);
        workId = getIntent().getStringExtra("workId");
        TitleBarView title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar("作业详情", View.VISIBLE, View.GONE, View.GONE, false);
        title.setTitleTextColor(Color.parseColor("#000000"));
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        titleText = (TextView) findViewById(R.id.task_title);
        infoText = (TextView) findViewById(R.id.task_info);
        stateText = (TextView) findViewById(R.id.task_state);
        contentText = (TextView) findViewById(R.id.task_content);
        photoGrid = (GridView) findViewById(R.id.task_photo_grid);
        historyList = (ListView) findViewById(R.id.history_list);
        audioSeekBar = (SeekBar) findViewById(R.id.audio_seekbar);
        // The views must be bound before this call, since the reply callback writes to them.
        initRequestData();
    }

    private void initRequestData() {
        JSONObject json = new JSONObject();
        json.put("funCode", "queryStuAssignmentsDetail");
        json.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        json.put("studentAssignmentsId", workId);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), json.toJSONString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject reply = JSONObject.parseObject(responseObj.toString());
                // A refusal shows the server message, and the screen keeps its empty layout.
                if ("0".equals(reply.getString("resultCode"))) {
                    show(reply.getJSONObject("resultContent"));
                } else {
                    Toast.makeText(getApplicationContext(), reply.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A network failure only shows a message; nothing retries.
                Toast.makeText(getApplicationContext(), "加载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void show(JSONObject task) {
        titleText.setText(task.getString("title"));
        // Type, teacher name with 老师 and the completion date on one line, separated by two spaces.
        infoText.setText(task.getString("musicTypeName") + "  " + task.getString("teacherName") + "老师  完成日期：" + task.getString("complDate"));
        stateText.setText(task.getString("stsName"));
        contentText.setText(task.getString("workInfo"));
        // Final so the click listener can rebuild the URL list from it on each tap.
        final JSONArray photos = task.getJSONArray("photoUrl");
        photoGrid.setAdapter(new PhotoGridViewAdapter(this, photos));
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the JSON array into an ArrayList<String> for the Intent extra; the tapped
                // position becomes the start image.
                ArrayList<String> urls = new ArrayList<>();
                for (int i = 0; i < photos.size(); i++) {
                    urls.add(photos.getString(i));
                }
                showImages(urls, position);
            }
        });
        // The listener lets each history row hand its photo and voice URLs back to this screen.
        historyList.setAdapter(new StudentHistoryAdapter(this, this, task.getJSONArray("historyList"), task.getString("stuName"), new onShowListener() {
            @Override
            public void OnShowListener(String photoUrl) {
                ArrayList<String> urls = new ArrayList<>();
                // Splits on commas and drops empty pieces, so "a,,b," yields [a, b]; the viewer
                // then opens at the first one.
                for (String url : photoUrl.split(",")) {
                    if (!url.isEmpty()) {
                        urls.add(url);
                    }
                }
                showImages(urls, 0);
            }

            @Override
            public void onPlayAudio(String audioUrl) {
                // Stops the previous message first, so only one Player plays at a time.
                if (player != null) {
                    player.stop();
                }
                // Made visible on the first play and handed to each new Player.
                audioSeekBar.setVisibility(View.VISIBLE);
                player = new Player(audioUrl, audioSeekBar);
                player.play();
            }
        }));
    }

    private void showImages(ArrayList<String> urls, int position) {
        Intent intent = new Intent(this, NewBigImageActivity.class);
        // NewBigImageActivity gets the URL list as "urls" and the start image as "position".
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any message still playing so the audio ends with the screen.
        if (player != null) {
            player.stop();
        }
    }
}
