/*
 * Binds each record of a JSON array of a student's past task submissions into one list row: two
 * date texts, the student's note, the teacher's comment, teacher audio clips and a five-star
 * score, plus a nested video list and a photo grid. getView reads every value straight from the
 * JSONArray on each call and reuses inflated rows through ViewHolder tags. DownLoader makes video
 * thumbnails off the main thread, and the image view's tag decides whether a finished thumbnail is
 * still wanted. Audio and photo taps go to the listener supplied by the creator; video taps start
 * the player activity directly.
 */
package com.example.sendcar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.activity.MyTaskDetailActivity;
import com.example.sendcar.activity.PlayVideoActivity;
import com.example.sendcar.utils.LoadAndSaveImage;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.view.MyListView;
import com.example.sendcar.view.ShapedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 学员历史任务列表
 */
public class StudentHistoryAdapter extends BaseAdapter {
    private Context context = null;
    private Activity activity;
    /**
     * 接口数据
     */
    public JSONArray list;

    private GridLayoutManager glm;
    /**
     * Receives the clip path when an audio row is tapped and the raw photo string when the photo
     * grid is tapped, so it must be non-null before either tap happens.
     */
    private MyTaskDetailActivity.onShowListener listener;
    private String stuName;
    /**
     * Screen size in pixels and display density, captured once in the constructor;
     * setImgLayoutParams sizes photo thumbnails from widthPixel and density.
     */
    private int widthPixel, heightPixel;
    private float density;

    public StudentHistoryAdapter(Context context, Activity activity, JSONArray list, String stuName, MyTaskDetailActivity.onShowListener listener) {
        this.context = context;
        this.activity = activity;
        this.list = list;
        this.stuName = stuName;
        this.listener = listener;
        // Must run before any row is bound, because the photo sizing in setImgLayoutParams works
        // from widthPixel and density and would otherwise compute from zero.
        getAndroiodScreenProperty(context);
    }


    /**
     * Reads the default display's metrics into the fields; the values reflect the screen at call
     * time, so a later rotation is not picked up unless this is called again.
     */
    public void getAndroiodScreenProperty(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        widthPixel = dm.widthPixels;         // 屏幕宽度（像素）
        heightPixel = dm.heightPixels;       // 屏幕高度（像素）
        density = dm.density;               // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
    }

    @Override
    public int getCount() {
        // A null array is treated as empty, so the list shows no rows instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the raw JSON record for the row.
        return list != null ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Fills one history row; every field and visibility is set again in both branches on each
     * call, because a recycled row still shows the previous record's state.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not apply layout params from the
            // item root.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_student_history_item,
                    null);
            holder = new ViewHolder();

            holder.lst_view_item = (MyListView) convertView.findViewById(R.id.lst_view_item);
            holder.tv_jilu = (TextView) convertView.findViewById(R.id.tv_jilu);
            holder.layout_photos_item = (LinearLayout) convertView.findViewById(R.id.layout_photos_item);
            holder.student_remark_layout = (LinearLayout) convertView.findViewById(R.id.student_remark_layout);
            holder.student_remark_item = (TextView) convertView.findViewById(R.id.student_remark_item);

            holder.tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
            holder.star1_item = (ImageView) convertView.findViewById(R.id.star1_item);
            holder.star2_item = (ImageView) convertView.findViewById(R.id.star2_item);
            holder.star3_item = (ImageView) convertView.findViewById(R.id.star3_item);
            holder.star4_item = (ImageView) convertView.findViewById(R.id.star4_item);
            holder.star5_item = (ImageView) convertView.findViewById(R.id.star5_item);
            holder.teacher_remark_layout = (LinearLayout) convertView.findViewById(R.id.teacher_remark_layout);
            holder.teacher_remark_item = (TextView) convertView.findViewById(R.id.tea_remark_item);
            holder.teacher_audio_layout = (LinearLayout) convertView.findViewById(R.id.teacher_audio_layout);

            holder.teacher_audio_listview = (MyListView) convertView.findViewById(R.id.teacher_audio_listview);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // commitDate goes into tv_jilu and updateDate into tv_teacher, both shown exactly as the
        // server string.
        holder.tv_jilu.setText(list.getJSONObject(i).getString("commitDate"));
        holder.tv_teacher.setText(list.getJSONObject(i).getString("updateDate"));

        // A blank workInfo hides the whole student note block; otherwise the text is prefixed with
        // a full-width space as a first-line indent.
        if (!StringUtil.isBlank(list.getJSONObject(i).getString("workInfo"))) {
            holder.student_remark_layout.setVisibility(View.VISIBLE);
            holder.student_remark_item.setText("\u3000" +list.getJSONObject(i).getString("workInfo"));
        } else {
            holder.student_remark_layout.setVisibility(View.GONE);
        }

        // The comment field holds a JSON document encoded as a string, so it is parsed a second
        // time to reach commentinfo and commentAudio.
        final JSONObject comMent = JSON.parseObject(list.getJSONObject(i).getString("comment"));
        if (!StringUtil.isBlank(comMent.getString("commentinfo"))) {
            holder.teacher_remark_layout.setVisibility(View.VISIBLE);

            holder.teacher_remark_item.setText("\u3000" + comMent.getString("commentinfo"));
        } else {
            holder.teacher_remark_layout.setVisibility(View.GONE);

        }

        //加载老师音频列表数据
        JSONArray aduioArray = comMent.getJSONArray("commentAudio");
        // An empty commentAudio array hides the audio block; otherwise a new inner adapter and
        // click handler are attached on every bind, so a recycled row never keeps the previous
        // record's clips. Null and empty entries are dropped first.
        if (aduioArray.size() > 0) {
            holder.teacher_audio_layout.setVisibility(View.VISIBLE);
            // This local shadows the list field only inside this block; in the handler below, i is
            // the tapped audio row, so list.get(i) is the clicked clip path and not a history
            // record.
            final List<String> list = new ArrayList<>();
            for (int k = 0; k < aduioArray.size(); k++) {
                if (aduioArray.getString(k) != null && !"".equals(aduioArray.getString(k))) {
                    list.add(aduioArray.getString(k));
                }
            }
            TaskTeaMsgListViewAdapter msgAdapter = new TaskTeaMsgListViewAdapter(context, list);
            holder.teacher_audio_listview.setAdapter(msgAdapter);
            holder.teacher_audio_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    listener.onPlayAudio(list.get(i));
                }
            });
        } else {
            holder.teacher_audio_layout.setVisibility(View.GONE);
        }

        // Past the audio block, list is the JSON field again. The score is parsed from a string
        // and shown as stars in steps of 20, each star visible at or above its threshold: 75
        // lights three stars, 100 all five, below 20 none. A non-numeric string makes
        // Integer.valueOf throw NumberFormatException.
        int scores = Integer.valueOf(list.getJSONObject(i).getString("score"));
        holder.star1_item.setVisibility(scores >= 20 ? View.VISIBLE : View.GONE);
        holder.star2_item.setVisibility(scores >= 40 ? View.VISIBLE : View.GONE);
        holder.star3_item.setVisibility(scores >= 60 ? View.VISIBLE : View.GONE);
        holder.star4_item.setVisibility(scores >= 80 ? View.VISIBLE : View.GONE);
        holder.star5_item.setVisibility(scores >= 100 ? View.VISIBLE : View.GONE);

        String videos = list.getJSONObject(i).getString("videoUrl");
        // videoUrl is a comma-separated string whose last character is cut off before splitting,
        // so "a.mp4,b.mp4," gives two paths; an empty string gives null and the inner list then
        // has zero rows.
        final String str[] = videos.length() > 0 ? videos.substring(0, videos.length() - 1).split(",") : null;

        //视频列表的适配器
        holder.lst_view_item.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return str == null ? 0 : str.length;
            }

            @Override
            public Object getItem(int position) {
                return str == null ? 0 : str[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                VideoViewHolder videoViewHolder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_assign_task_video_item,
                            null);

                    videoViewHolder = new VideoViewHolder();

                    videoViewHolder.videoPlayerImg = (ImageView) convertView.findViewById(R.id.video_player_img);

                    videoViewHolder.videoDelete = (ImageView) convertView.findViewById(R.id.video_delete);
                    // History rows offer no deletion, so the delete button is hidden both when the
                    // item is inflated and again on every bind.
                    videoViewHolder.videoDelete.setVisibility(View.GONE);

                    videoViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    convertView.setTag(videoViewHolder);

                } else {
                    videoViewHolder = (VideoViewHolder) convertView.getTag();

                }

                //加载视频
                if (str != null && str.length > 0) {
                    final String videoItemPath = str[position];
                    String s[] = videoItemPath.split("/");
                    // The title is the last path segment, e.g. "dir/sub/clip.mp4" gives
                    // "clip.mp4".
                    final String title = s[s.length - 1];
                    // The play icon stays as a placeholder until the thumbnail arrives.
                    videoViewHolder.videoPlayerImg.setImageResource(R.drawable.video_player_start);
                    DownLoader loader = new DownLoader(videoViewHolder.videoPlayerImg);
                    // Tagging the view with its newest loader lets DownLoader.onPostExecute ignore
                    // a result whose view has since been rebound to another path.
                    videoViewHolder.videoPlayerImg.setTag(loader);
                    // AsyncTask.execute runs tasks one after another on the shared serial
                    // executor, so thumbnails for many entries are made in sequence.
                    loader.execute(videoItemPath);
                    videoViewHolder.tvTitle.setText(title);
                    // Keeps the title drawn above the thumbnail image.
                    videoViewHolder.tvTitle.bringToFront();
                    videoViewHolder.videoDelete.setVisibility(View.GONE);
                    videoViewHolder.videoPlayerImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the player with the full path as videoUrl and the derived
                            // file name as title.
                            Intent playVideoItent = new Intent(activity, PlayVideoActivity.class);
                            playVideoItent.putExtra("videoUrl", videoItemPath);
                            playVideoItent.putExtra("title", title);
                            activity.startActivity(playVideoItent);
                        }
                    });
                }

                return convertView;
            }
        });


        //加载学习心得照片列表
        final String photoUrl = list.getJSONObject(i).getString("photoUrl");

        // Unlike videoUrl, no final character is cut here; Java's split already drops trailing
        // empty parts and the loop removes empty ones in the middle, so "p1,,p2," yields p1 and
        // p2.
        final String strImg[] = photoUrl != null && photoUrl.length() > 0 ? photoUrl.split(",") : null;
        // Shadows the list field for the rest of getView, so the checks below are on the photo
        // paths.
        ArrayList<String> list = new ArrayList<>();
        if (strImg != null) {
            for (int j = 0; j < strImg.length; j++) {
                if (strImg[j] != null && !"".equals(strImg[j])) {
                    list.add(strImg[j]);
                }
            }
        }

        // Clears photos left by a recycled row even when this record has none and the grid is
        // hidden.
        holder.layout_photos_item.removeAllViews();
        if (list != null && list.size() > 0) {
            holder.layout_photos_item.setVisibility(View.VISIBLE);
            setCoursewarePhotos(holder.layout_photos_item, list);
            holder.layout_photos_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the raw comma-separated string, not the filtered list.
                    listener.OnShowListener(photoUrl);
                }
            });
        } else {
            holder.layout_photos_item.setVisibility(View.GONE);
        }

        return convertView;
    }

    //设置多个图片
    private void setCoursewarePhotos(LinearLayout main_layout, ArrayList<String> list) {
        main_layout.removeAllViews();
        LinearLayout tempLayout = null;
        for (int i = 0; i < list.size(); i++) {
            if ((i % 4) == 0) {//每行4个
                tempLayout = new LinearLayout(context);
                tempLayout.setOrientation(LinearLayout.HORIZONTAL);
                main_layout.addView(tempLayout);
            }
            ShapedImageView ivTemp = new ShapedImageView(context);
            setImgLayoutParams(ivTemp);
            Glide.with(context).load(list.get(i)).into(ivTemp);
            tempLayout.addView(ivTemp);
        }
    }

    //设置一些图片参数
    private void setImgLayoutParams(ShapedImageView imageView) {
        LinearLayout.LayoutParams layoutparentParams = new LinearLayout.LayoutParams(0, 0);
        //4个 一行 宽、高都 均分
        layoutparentParams.width = (int) ((widthPixel - 40 * density - 40 * density) / 4f);
        layoutparentParams.height = (int) (94 * density);

        layoutparentParams.rightMargin = (int) (5 * density);
        layoutparentParams.bottomMargin = (int) (5 * density);
        imageView.setLayoutParams(layoutparentParams);
        // 填充整体
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setCornerRadius(4); //设置圆角
        imageView.setBorderWidth(1); //设置边框宽度
        imageView.setBorderColor(Color.parseColor("#E8E9EA")); //设置边框颜色
    }

    /**
     * Holds every view of a history row, found once at inflation and kept in the row's tag, so
     * rebinding a recycled row skips the lookups.
     */
    public class ViewHolder {
        TextView tv_jilu;
        TextView tv_teacher;
        ImageView star1_item;
        ImageView star2_item;
        ImageView star3_item;
        ImageView star4_item;
        ImageView star5_item;
        MyListView lst_view_item;
        MyListView teacher_audio_listview;
        LinearLayout layout_photos_item;
        LinearLayout student_remark_layout;
        TextView student_remark_item;
        LinearLayout teacher_remark_layout;
        TextView teacher_remark_item;
        LinearLayout teacher_audio_layout;
    }

    /**
     * 视频条目的视图缓存
     */
    public class VideoViewHolder {
        public ImageView videoPlayerImg;
        public ImageView videoDelete;
        public TextView tvTitle;
    }

    /**
     * Builds a video thumbnail on a background thread through
     * LoadAndSaveImage.createVideoThumbnail and sets it on the image view on the main thread.
     */
    class DownLoader extends AsyncTask<String, Void, Bitmap> {
        ImageView videImg;
        int position;

        public DownLoader(ImageView img) {
            videImg = img;
        }

        protected Bitmap doInBackground(String... arg0) {

            return LoadAndSaveImage.createVideoThumbnail(arg0[0]);
        }

        protected void onPostExecute(Bitmap result) {

            // Applies the bitmap only if the view's tag is still this loader; a view reused for
            // another video carries a newer loader, so the stale thumbnail is dropped.
            if (videImg.getTag() == this) {
                videImg.setImageBitmap(result);
            }
        }
    }

}
