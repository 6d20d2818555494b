/*
 * Shows one lesson's details from a fastjson object: title, author, chapter and play counts,
 * description, and a vertical stack of images built from a comma-separated URL string and loaded
 * with Glide. setmLessonInfo may be called before or after the view is inflated. It always stores
 * the object, but it fills the widgets only once recoredLessonView exists, and onResume applies
 * the stored object again. The image container's right margin, read in onCreateView, is reused as
 * the gap below each image.
 */
package com.example.sendcar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.utils.StringUtil;

import java.util.ArrayList;

public class RLDscFragment extends Fragment {

    /**
     * Root view from onCreateView; it stays null until then, and setmLessonInfo checks that before
     * touching any widget.
     */
    private View recoredLessonView;
    private TextView list_empty_tip,eidt_comments_btn,lesson_desc,auhor_txt,lesson_title;
    private TextView chapter_count,watch_count;
    private LinearLayout image_layout;
    /**
     * Reused between calls and cleared only when a new non-blank imgUrl arrives.
     */
    private ArrayList<String> imgUrls = new ArrayList<>();
    /**
     * Gap in pixels placed under each image, copied from image_layout's right margin.
     */
    private int marginHorizontal;
    private JSONObject mLessonInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recoredLessonView = inflater.inflate(R.layout.fragment_rl_dsc, container,false);
        initView();
        // Must run after initView, because it reads image_layout's layout params.
        getMarginHorizontal();
        return recoredLessonView;
    }
    @Override
    public void onResume() {
        if(mLessonInfo!=null) {
            setmLessonInfo(mLessonInfo);
        }
        super.onResume();
    }

    private void initView() {
        lesson_desc = recoredLessonView.findViewById(R.id.lesson_desc);
        list_empty_tip = recoredLessonView.findViewById(R.id.list_empty_tip);
        eidt_comments_btn = recoredLessonView.findViewById(R.id.eidt_comments_btn);
        image_layout = recoredLessonView.findViewById(R.id.image_layout);
        lesson_title = recoredLessonView.findViewById(R.id.lesson_title);
        auhor_txt = recoredLessonView.findViewById(R.id.author);
        chapter_count = recoredLessonView.findViewById(R.id.chapter_count);
        watch_count = recoredLessonView.findViewById(R.id.watch_count);

    }

    public void setmLessonInfo(JSONObject lessonInfo) {
        Log.d("===================","setmLessonInfo: "+(lessonInfo == null ? null : lessonInfo.toJSONString()));
        this.mLessonInfo = lessonInfo;
        // Before the view exists the info is only kept; onResume shows it once the view is made.
        if(mLessonInfo != null && recoredLessonView != null){
            String lessonDesc = mLessonInfo.getString("lessonDesc");
            String watchCount = mLessonInfo.getString("playCount")==null?"0":mLessonInfo.getString("playCount");
            String author = mLessonInfo.getString("copyRight")==null?"示例讲师":mLessonInfo.getString("copyRight");
            String chapterCount = mLessonInfo.getString("chapterCount")==null?"0":mLessonInfo.getString("chapterCount");
            chapter_count.setText("共"+chapterCount+"章节");
            auhor_txt.setText("老师："+author);
            watch_count.setText(watchCount+"次播放");
            lesson_title.setText(mLessonInfo.getString("lessonName"));
            lesson_desc.setText(lessonDesc);

            String imgUrl = mLessonInfo.getString("imgUrl");
            // When imgUrl is blank, the URL list and the images from an earlier call are left as
            // they were.
            if(!StringUtil.isBlank(imgUrl)){
                imgUrls.clear();
                String[] split = imgUrl.split(",");
                for(int i =0;i<split.length;i++){
                    // Entries that StringUtil.isBlank rejects are skipped, so stray commas add no
                    // empty image.
                    if(!StringUtil.isBlank(split[i])){
                        imgUrls.add(split[i]);
                    }
                }
                if(imgUrls.size()>0){
                    setDesImages();
                }
            }
        }
    }

    /**
     * Clears the container first, so calling this again replaces the images instead of adding
     * more. Each URL gets its own ImageView, and Glide loads it tied to this fragment's lifecycle.
     */
    private void setDesImages() {
        if(image_layout == null){
            return;
        }
        image_layout.removeAllViews();
        for(int i =0;i<imgUrls.size();i++){
            ImageView iv = new ImageView(getContext());
            setImgLayoutParams(iv);
            Glide.with(this).load(imgUrls.get(i))
                    .into(iv);
            image_layout.addView(iv);
        }
    }

    private void setImgLayoutParams(ImageView iv) {
        // The zero sizes are placeholders, overwritten on the next two lines.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,0);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.bottomMargin = marginHorizontal;
        iv.setAdjustViewBounds(true);//保证不会被拉伸变形
        iv.setLayoutParams(layoutParams);
        // Together with adjustViewBounds and WRAP_CONTENT height, this makes each image fill the
        // width, keep its aspect ratio and align to the top.
        iv.setScaleType(ImageView.ScaleType.FIT_START);
    }

    public void getMarginHorizontal() {
        marginHorizontal = 0;
        if(image_layout != null){
            // Requires image_layout to sit inside a LinearLayout in fragment_rl_dsc, or this cast
            // fails.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image_layout.getLayoutParams();
            marginHorizontal = layoutParams.rightMargin;
        }
    }
}
