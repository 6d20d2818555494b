/*
 * Shows one drill answer passed in as a JSON string under the "drill" extra. onCreate parses it
 * into an RLDrillBean and closes the screen if parsing gives null. init then fills in the poster's
 * avatar, name, date, text, comma-separated images and a video thumbnail, hiding each section
 * whose field is blank. setListener wires the back button and a tap on the thumbnail that opens
 * the video player, while a tap on a grid image opens NewBigImageActivity on the full URL list.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.adapter.RLCommentsGridViewAdapter;
import com.example.sendcar.model.RLDrillBean;
import com.example.sendcar.utils.LoadAndSaveImage;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.MyGridView;
import com.example.sendcar.view.ShapedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RLDrillDetailsActivity extends Activity {
    private ShapedImageView user_head_img;
    private TextView user_name;
    private TextView pulish_deta;
    private TextView drill_content;
    private MyGridView drill_grid_view;
    private RelativeLayout drill_video_layout;
    private ImageView drill_video;
    /**
     * Parsed drill, set once in onCreate before any view code reads it, so init and the click
     * handlers can rely on it being non-null.
     */
    private RLDrillBean mDrill;
    private ImageView left_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上版本
            Window window = this.getWindow();
            // setStatusBarColor only takes effect when the window draws its own system bar
            // backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.common));
        }
        Bundle bundle = getIntent().getExtras();
        String drillStr = bundle.getString("drill");
        Log.d("===============", "drillStr: " + drillStr);
        // Parsing comes before setContentView, so a null result finishes the activity without
        // inflating or binding any view.
        mDrill = RLDrillBean.parse(drillStr);
        if (mDrill == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_rl_drill_details);
        // init must run before setListener, because the listeners are attached to views that init
        // looks up.
        init();
        setListener();
    }

    private void init() {
        left_btn = (ImageView) findViewById(R.id.left_btn);
        user_head_img = (ShapedImageView) findViewById(R.id.user_head_img);
        user_name = (TextView) findViewById(R.id.user_name);
        pulish_deta = (TextView) findViewById(R.id.pulish_deta);
        drill_content = (TextView) findViewById(R.id.drill_content);
        drill_grid_view = (MyGridView) findViewById(R.id.drill_grid_view);
        drill_video_layout = (RelativeLayout) findViewById(R.id.drill_video_layout);
        drill_video = (ImageView) findViewById(R.id.drill_video);

        String userHeadUrl = mDrill.getUserHeadImg();
        if (!StringUtil.isBlank(userHeadUrl)) {
            Glide.with(this).load(userHeadUrl).into(user_head_img);
        }
        user_name.setText(mDrill.getUserName());
        pulish_deta.setText(mDrill.getActionDate());
        if (!StringUtil.isBlank(mDrill.getWordsAnswer())) {
            drill_content.setText(mDrill.getWordsAnswer());
        } else {
            drill_content.setVisibility(View.GONE);
        }
        if (!StringUtil.isBlank(mDrill.getImgAnswer())) {
            String img = mDrill.getImgAnswer();
            // The image field is one comma-joined string; split keeps empty entries between commas
            // but drops trailing ones, so "a,,b" gives three URLs with an empty middle one, while
            // "a,b," gives two.
            String[] imgs = img.split(",");
            ArrayList<String> imgUrls = new ArrayList<>();
            for (int i = 0; i < imgs.length; i++) {
                imgUrls.add(imgs[i]);
            }
            // The add and delete hooks are left empty, so the grid only displays images and opens
            // them on tap.
            RLCommentsGridViewAdapter adapter = new RLCommentsGridViewAdapter(RLDrillDetailsActivity.this, imgUrls, true) {
                @Override
                protected void addImage() {

                }

                @Override
                protected void deleteImage(int position) {

                }

                @Override
                protected void showBigPhoto(int position) {//点击照片intent到全屏展示
                    // Rejects the empty entries that split can leave, such as the middle one of
                    // "a,,b".
                    if (StringUtil.isBlank(imgUrls.get(position))){
                        UIUtils.showToast("此图片格式不正确！");
                        return;
                    }
                    Intent intent = new Intent(RLDrillDetailsActivity.this, NewBigImageActivity.class);
                    intent.putStringArrayListExtra("urls", imgUrls);
                    // Every index gets a {0, 0} coordinate pair, so the viewer receives one entry
                    // per URL with no start position taken from the grid.
                    Map<Integer, float[]> xyMap = new HashMap<Integer, float[]>();
                    for (int ii = 0; ii < imgUrls.size(); ii++)
                        xyMap.put(ii, new float[]{0f, 0f});
                    intent.putExtra("xyMap", (HashMap<Integer, float[]>) xyMap);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            };
            drill_grid_view.setAdapter(adapter);
        } else {
            drill_grid_view.setVisibility(View.GONE);
        }
        if (!StringUtil.isBlank(mDrill.getVideoAnswer())) {
            // The thumbnail is built from the video URL on a background thread and set on the
            // ImageView when done, keeping the work off the main thread.
            DownLoader downLoader = new DownLoader(drill_video);// 开启下载异步线程
            downLoader.execute(mDrill.getVideoAnswer());
        } else {
            drill_video_layout.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        drill_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(mDrill.getVideoAnswer());
            }
        });
    }

    /**
     * Any URL beginning with "http", which includes "https", opens PlayVideoActivity with an empty
     * title; anything else only shows an error toast.
     */
    private void playVideo(String videoUrl) {
        // 播放视频
        if (videoUrl.startsWith("http")) {
            Intent in = new Intent();
            in.setClass(this, PlayVideoActivity.class);
            in.putExtra("videoUrl", videoUrl);
            in.putExtra("title", "");
            startActivity(in);
        } else {
            Toast.makeText(this, "视频播放链接出错", Toast.LENGTH_SHORT).show();
        }
    }

    class DownLoader extends AsyncTask<String, Void, Bitmap> {// 生成视频缩略图
        ImageView videImg;
        int position;

        public DownLoader(ImageView videImg) {
            this.videImg = videImg;
        }

        public DownLoader(ImageView videImg, int position) {
            this.videImg = videImg;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs off the main thread; params[0] is the single URL passed to execute.
            return LoadAndSaveImage.createVideoThumbnail(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, so the ImageView can be updated directly.
            videImg.setImageBitmap(result);
        }
    }
}
