package com.example.sendcar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.activity.AliyunListPlayerLocalActivity;
import com.example.sendcar.activity.NewBigImageActivity;
import com.example.sendcar.activity.PlayVideoActivity;
import com.example.sendcar.activity.StudentStyleCommentListActivity;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.ImageUtil;
import com.example.sendcar.utils.LoadAndSaveImage;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.ShapedImageView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each row is a Map<String, String> whose values are plain strings or JSON text (photoUrl and
 * videoUrl hold JSON arrays, comment holds a JSON object); the adapter reads and writes these maps
 * directly.
 */
public class StudentStyleAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference: click handlers write new counter values into its maps,
     * and any change the caller makes shows on the next getView.
     */
    private List<Map<String, String>> mList;

    /**
     * Used for inflation, Glide loads and starting activities; the share and dimming methods cast
     * it to Activity, which throws ClassCastException for any other Context.
     */
    private Context mContext;

    /**
     * The share popup; creatShare assigns a new one on each share, and the click listeners built
     * in that call dismiss it.
     */
    private PopupWindow window;

    /**
     * Created on the first share and reused; shown while the row snapshot is taken and closed in
     * initShare before the popup opens.
     */
    private ProgressDialog mprogressDialog;

    /**
     * Created and registered on the first Weibo share, then reused for later ones.
     */
    private WbShareHandler shareHandler;

    /**
     * Builds a video thumbnail off the UI thread from the path given as the first execute()
     * argument and sets it on the ImageView given to the constructor.
     */
    class DownLoader extends AsyncTask<String, Void, Bitmap> {
        ImageView videImg;

        Map<String, String> map;

        int position;

        public DownLoader(ImageView img, Map<String, String> map) {
            this.videImg = img;
            this.map = map;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a worker thread; only params[0] is read, so the caller must pass the video
            // path as the first argument.
            return LoadAndSaveImage.createVideoThumbnail(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread after doInBackground; a null bitmap leaves the view with no
            // image.
            videImg.setImageBitmap(result);
        }
    }

    /**
     * @param context 上下文
     * @param list    list集合
     */
    public StudentStyleAdapter(Context context, List<Map<String, String>> list) {
        // Stores both references as given; nothing is copied, so the list must stay non-null for
        // getCount.
        this.mContext = context;
        this.mList = list;

    }

    @Override
    public int getCount() {
        // Row count follows the list's current size, so the caller must call notifyDataSetChanged
        // after changing the list.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the holder pattern: a fresh row is inflated once and its child views are looked up
        // and cached in a ViewHolder stored as the view's tag, and recycled rows reuse that
        // holder.
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the layout params on the item layout's root are
            // not resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.student_excellence_listview_item_layout, null);
            holder = new ViewHolder();
            holder.student_layout = (LinearLayout) convertView.findViewById(R.id.student_layout);
            holder.studentAvatar = (ImageView) convertView.findViewById(R.id.student_style_avatar);
            holder.studentName = (TextView) convertView.findViewById(R.id.student_style_name);
            holder.type = (TextView) convertView.findViewById(R.id.student_style_type);
            holder.uploadDate = (TextView) convertView.findViewById(R.id.student_style_upload_date);
            holder.student_img_layout = (LinearLayout) convertView.findViewById(R.id.student_style_img_layout);
            holder.img_only_one = (ImageView) convertView.findViewById(R.id.img_only_one);
            holder.imageView_one = (ImageView) convertView.findViewById(R.id.img1);
            holder.imageView_two = (ImageView) convertView.findViewById(R.id.img2);
            holder.imageView_three = (ImageView) convertView.findViewById(R.id.img3);
            holder.imageMore = (TextView) convertView.findViewById(R.id.img_more);
            holder.video_layout = (FrameLayout) convertView.findViewById(R.id.student_style_video_layout);
            holder.video_bg = (ImageView) convertView.findViewById(R.id.video_bg);
            holder.praise_img = (ImageView) convertView.findViewById(R.id.praise_img);
            holder.praise_num = (TextView) convertView.findViewById(R.id.praise_num);
            holder.watch_img = (ImageView) convertView.findViewById(R.id.watch_img);
            holder.watch_num = (TextView) convertView.findViewById(R.id.watch_num);
            holder.forward_img = (ImageView) convertView.findViewById(R.id.forward_img);
            holder.forward_num = (TextView) convertView.findViewById(R.id.forward_num);
            holder.comment_ll_laypout = (LinearLayout) convertView.findViewById(R.id.comment_ll_layout);
            holder.comment_img = (ImageView) convertView.findViewById(R.id.comment_img);
            holder.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
            holder.comment_layout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
            holder.comment_avatar = (ShapedImageView) convertView.findViewById(R.id.comment_avatar);
            holder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
            holder.star_layout = (LinearLayout) convertView.findViewById(R.id.star_layout);
            holder.star1 = (ImageView) convertView.findViewById(R.id.star1);
            holder.star2 = (ImageView) convertView.findViewById(R.id.star2);
            holder.star3 = (ImageView) convertView.findViewById(R.id.star3);
            holder.star4 = (ImageView) convertView.findViewById(R.id.star4);
            holder.star5 = (ImageView) convertView.findViewById(R.id.star5);
            holder.comment_text = (TextView) convertView.findViewById(R.id.comment_text);
            holder.comment_image_layout = (LinearLayout) convertView.findViewById(R.id.comment_image_layout);
            holder.comment_image1 = (ImageView) convertView.findViewById(R.id.comment_image1);
            holder.comment_image2 = (ImageView) convertView.findViewById(R.id.comment_image2);
            holder.comment_image3 = (ImageView) convertView.findViewById(R.id.comment_image3);
            holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
            // The tag links this row view to its cached lookups; the else branch relies on it
            // being a ViewHolder.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When the list is empty getCount is 0, so this guard only matters if the list shrinks
        // between getCount and getView.
        if (mList.size() > 0) {
            // Binding happens on every call, fresh or recycled, because a recycled view still
            // shows the previous row's data until each field is reset.
            initItemView(mList.get(position), holder);
        }
        return convertView;
    }

    /**
     * Sets every view of one row from its map, and wires click listeners that capture this map and
     * holder, so a later click on a recycled row acts on whichever row was bound last.
     */
    private void initItemView(final Map<String, String> map, final ViewHolder finalHolder) {
        String userImage = map.get("userImage");
        if (!StringUtil.isBlank(userImage)) {
            // Glide ties the load to the target view, so a recycled row's old request is replaced
            // rather than landing on the new row.
            Glide.with(mContext).load(userImage).into(finalHolder.studentAvatar);
        } else {
            // Clearing cancels any pending Glide request on the recycled view, so a load started
            // for an earlier row cannot overwrite the default avatar set next.
            Glide.clear(finalHolder.studentAvatar);
            finalHolder.studentAvatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.student_avatar));
        }

        finalHolder.studentName.setText(map.get("studentName"));

        // musicTypeName must be present: a missing key makes equals throw. When it equals the
        // all-types label 全部 the type label is hidden; otherwise it is shown with the 乐器： prefix.
        if (map.get("musicTypeName").equals("全部")) {
            finalHolder.type.setVisibility(View.GONE);
        } else {
            finalHolder.type.setText("乐器：" + map.get("musicTypeName"));
            finalHolder.type.setVisibility(View.VISIBLE);
        }

        finalHolder.uploadDate.setText("上传时间：" + map.get("excellenceDate"));
        finalHolder.uploadDate.setVisibility(View.VISIBLE);

        final JSONArray jsonArray;
        // photoUrl holds a JSON array of image URLs; blank values and empty arrays both hide the
        // whole photo area.
        if (!StringUtil.isBlank(map.get("photoUrl"))) {
            jsonArray = JSON.parseArray(map.get("photoUrl"));
            if (jsonArray != null && jsonArray.size() > 0) {
                // Resets the third cell and the overflow badge first, so a row with fewer than
                // three photos does not keep a recycled row's extras; INVISIBLE keeps their space
                // so the grid columns keep their widths.
                finalHolder.imageView_three.setVisibility(View.INVISIBLE);
                finalHolder.imageMore.setVisibility(View.INVISIBLE);
                for (int i = 0; i < jsonArray.size(); i++) {
                    if (i == 0) {
                        // A single photo goes into the larger img_only_one view and the three grid
                        // cells are hidden; two or more photos hide img_only_one and fill the grid
                        // from the start.
                        if (jsonArray.size() == 1) {
                            Glide.with(mContext).load(jsonArray.get(i)).into(finalHolder.img_only_one);

                            finalHolder.img_only_one.setVisibility(View.VISIBLE);
                            finalHolder.imageView_one.setVisibility(View.INVISIBLE);
                            finalHolder.imageView_two.setVisibility(View.INVISIBLE);
                            finalHolder.imageView_three.setVisibility(View.INVISIBLE);
                            finalHolder.imageMore.setVisibility(View.INVISIBLE);

                            // The loop index is not effectively final, so a copy is captured for
                            // the click listener.
                            final int finalI = i;
                            finalHolder.img_only_one.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The full photo array is passed so the viewer can page
                                    // through every photo, starting at the one tapped.
                                    clickImage(jsonArray, map, finalI, finalHolder.watch_num);
                                }
                            });
                        } else {
                            final int finalI = i;
                            finalHolder.img_only_one.setVisibility(View.GONE);
                            Glide.with(mContext).load(jsonArray.get(i)).into(finalHolder.imageView_one);
                            finalHolder.imageView_one.setVisibility(View.VISIBLE);
                            finalHolder.imageView_one.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clickImage(jsonArray, map, finalI, finalHolder.watch_num);
                                }
                            });
                        }
                    } else if (i == 1) {
                        final int finalI = i;
                        Glide.with(mContext).load(jsonArray.get(i)).into(finalHolder.imageView_two);
                        finalHolder.imageView_two.setVisibility(View.VISIBLE);
                        finalHolder.imageView_two.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickImage(jsonArray, map, finalI, finalHolder.watch_num);
                            }
                        });
                    } else if (i == 2) {
                        final int finalI = i;
                        Glide.with(mContext).load(jsonArray.get(i)).into(finalHolder.imageView_three);
                        finalHolder.imageView_three.setVisibility(View.VISIBLE);
                        finalHolder.imageView_three.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickImage(jsonArray, map, finalI, finalHolder.watch_num);
                            }
                        });
                    } else if (i == 3) {
                        // The badge counts photos beyond the three shown: with 5 photos indexes 0
                        // to 2 fill the grid and this step shows "+2"; with 4 it shows "+1".
                        finalHolder.imageMore.setText("+" + (jsonArray.size() - 3));
                        finalHolder.imageMore.setBackgroundColor(Color.argb(155, 0, 0, 0));
                        finalHolder.imageMore.setVisibility(View.VISIBLE);
                        // Stops at the fourth element, since later photos are only counted in the
                        // badge, not shown.
                        break;
                    }
                }
                // Reached only with at least one photo, after the cells needed for this row have
                // been set visible.
                finalHolder.student_img_layout.setVisibility(View.VISIBLE);
            } else {
                finalHolder.student_img_layout.setVisibility(View.GONE);
            }
        } else {
            finalHolder.student_img_layout.setVisibility(View.GONE);
        }

        final JSONArray jsonArray1;
        // videoUrl holds a JSON array; only its first entry is played, and the cover image comes
        // from the separate coverUrl key.
        if (!StringUtil.isBlank(map.get("videoUrl"))) {
            jsonArray1 = JSON.parseArray(map.get("videoUrl"));
            if (jsonArray1 != null && jsonArray1.size() > 0) {
                Glide.with(mContext).load(map.get("coverUrl")).into(finalHolder.video_bg);

                finalHolder.video_layout.setVisibility(View.VISIBLE);
                finalHolder.video_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards the click from errors such as a null first entry, whose toString
                        // would throw; an empty URL string opens nothing.
                        try {
                            String videoUrl = jsonArray1.get(0).toString();
                            if (!videoUrl.isEmpty()) {
                                // The watch count is passed as the row's TextView so clickVideo
                                // can update it at once without a rebind.
                                clickVideo(map, finalHolder.watch_num, videoUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                finalHolder.video_layout.setVisibility(View.GONE);
            }
        } else {
            finalHolder.video_layout.setVisibility(View.GONE);
        }

        // Counters fall back to "0" when the key is missing or blank.
        if (!StringUtil.isBlank(map.get("praiseNum"))) {
            finalHolder.praise_num.setText(map.get("praiseNum"));
        } else {
            finalHolder.praise_num.setText("0");
        }

        // Only the exact value "N" gives the unpraised style; "Y", a missing key or any other
        // value gives the praised style.
        if ("N".equals(map.get("isPraise"))) {
            finalHolder.praise_num.setTextColor(Color.parseColor("#737475"));
            finalHolder.praise_img.setImageResource(R.drawable.praise_normal_img);
        } else {
            finalHolder.praise_num.setTextColor(Color.parseColor("#F2605F"));
            finalHolder.praise_img.setImageResource(R.drawable.praise_pressed_img);
        }

        if (!StringUtil.isBlank(map.get("watchNum"))) {
            finalHolder.watch_num.setText(map.get("watchNum"));
        } else {
            finalHolder.watch_num.setText("0");
        }

        if (!StringUtil.isBlank(map.get("forwardNum"))) {
            finalHolder.forward_num.setText(map.get("forwardNum"));
        } else {
            finalHolder.forward_num.setText("0");
        }

        if (!StringUtil.isBlank(map.get("commentCount"))) {
            finalHolder.comment_num.setText(map.get("commentCount"));
        } else {
            finalHolder.comment_num.setText("0");
        }

        // Toggling reads and writes isPraise and praiseNum in the map, so the next rebind shows
        // the same state the click produced.
        finalHolder.praise_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPraiseImage(map, finalHolder.praise_img, finalHolder.praise_num);
            }
        });

        // Sharing snapshots this row's student_layout, so the row must be laid out on screen when
        // tapped.
        finalHolder.forward_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShareImage(map, finalHolder);

            }
        });

        finalHolder.comment_ll_laypout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StudentStyleCommentListActivity.class);
                // The comment list screen receives only the post's excellenceId and loads its own
                // data from it.
                intent.putExtra("excellenceId", map.get("excellenceId"));
                mContext.startActivity(intent);
            }
        });

        // comment is a JSON object string; any parse or read failure in the block below is caught
        // and hides the whole comment area.
        final String commentJson = map.get("comment");
        if (TextUtils.isEmpty(commentJson)) {
            finalHolder.comment_layout.setVisibility(View.GONE);
        } else {
            finalHolder.comment_layout.setVisibility(View.VISIBLE);
            try {
                JSONObject json = JSONObject.parseObject(commentJson);
                String userName = json.getString("userName");
                String content = json.getString("content");
                if (TextUtils.isEmpty(content)) {
                    finalHolder.comment_text.setVisibility(View.GONE);
                } else {
                    finalHolder.comment_text.setText(content);
                    finalHolder.comment_text.setVisibility(View.VISIBLE);
                }

                String startCount = json.getString("startCount");
                String headImg = json.getString("headImg");
                // An empty startCount gives the plain style: default student avatar, name as given
                // and no stars. A non-empty startCount gives the rated style with a teacher avatar
                // default, a shortened name and a star row.
                if (TextUtils.isEmpty(startCount)) {
                    if (TextUtils.isEmpty(headImg)) {
                        Glide.clear(finalHolder.comment_avatar);
                        finalHolder.comment_avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.student_avatar));
                    } else {
                        Glide.with(mContext).load(headImg).into(finalHolder.comment_avatar);
                    }
                    finalHolder.comment_name.setText(TextUtils.isEmpty(userName) ? "" : userName);
                    finalHolder.star_layout.setVisibility(View.GONE);

                } else {
                    if (TextUtils.isEmpty(headImg)) {
                        Glide.clear(finalHolder.comment_avatar);
                        finalHolder.comment_avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.teacher_avatar));
                    } else {
                        Glide.with(mContext).load(headImg).into(finalHolder.comment_avatar);
                    }
                    // A name starting with a digit or ASCII letter is kept whole, for example "Li"
                    // becomes "Li老师"; otherwise only the first character is kept, so "王小明" becomes
                    // "王老师". A null userName throws here, and the outer catch hides the comment
                    // area.
                    if (userName.matches("^[0-9a-zA-Z].*")) {   //判断第一个字符是数字或字母
                        finalHolder.comment_name.setText(userName + "老师");
                    } else {
                        finalHolder.comment_name.setText(userName.substring(0, 1) + "老师");     //截取第一个字
                    }

                    try {
                        // The star count sets how many of the five stars show: 3 shows star1 to
                        // star3 and hides star4 and star5, 7 shows all five, and 0 or a negative
                        // value hides the row. A non-numeric value is caught and also hides the
                        // row.
                        int rating = Integer.valueOf(startCount);
                        if (rating >= 1) {
                            finalHolder.star1.setVisibility(rating >= 1 ? View.VISIBLE : View.GONE);
                            finalHolder.star2.setVisibility(rating >= 2 ? View.VISIBLE : View.GONE);
                            finalHolder.star3.setVisibility(rating >= 3 ? View.VISIBLE : View.GONE);
                            finalHolder.star4.setVisibility(rating >= 4 ? View.VISIBLE : View.GONE);
                            finalHolder.star5.setVisibility(rating >= 5 ? View.VISIBLE : View.GONE);
                            finalHolder.star_layout.setVisibility(View.VISIBLE);
                        } else {
                            finalHolder.star_layout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        finalHolder.star_layout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

                final String imgContent = json.getString("imgContent");
                if (TextUtils.isEmpty(imgContent)) {
                    finalHolder.comment_image_layout.setVisibility(View.GONE);
                } else {
                    // imgContent is a comma-separated list; only indexes 0 to 2 are shown and
                    // empty segments are skipped, so "a,,b" shows a in the first cell, leaves the
                    // second invisible and shows b in the third.
                    final String[] images = imgContent.split(",");
                    // String.split drops trailing empty strings, so an input such as "," yields
                    // length 0 and takes the else branch, hiding the image row.
                    if (images.length > 0) {
                        // All three cells are reset first, so fewer images than on a recycled row
                        // leave no leftovers.
                        finalHolder.comment_image1.setVisibility(View.INVISIBLE);
                        finalHolder.comment_image2.setVisibility(View.INVISIBLE);
                        finalHolder.comment_image3.setVisibility(View.INVISIBLE);
                        for (int i = 0; i < images.length; i++) {
                            String image = images[i];
                            if (i == 0 && !TextUtils.isEmpty(image)) {
                                Glide.with(mContext).load(image).into(finalHolder.comment_image1);
                                finalHolder.comment_image1.setVisibility(View.VISIBLE);

                                finalHolder.comment_image1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The full split array goes to the viewer, including empty
                                        // segments and any beyond the third.
                                        clickCommentImage(images, 0);
                                    }
                                });
                            } else if (i == 1 && !TextUtils.isEmpty(image)) {
                                Glide.with(mContext).load(image).into(finalHolder.comment_image2);
                                finalHolder.comment_image2.setVisibility(View.VISIBLE);

                                finalHolder.comment_image2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickCommentImage(images, 1);
                                    }
                                });
                            } else if (i == 2 && !TextUtils.isEmpty(image)) {
                                Glide.with(mContext).load(image).into(finalHolder.comment_image3);
                                finalHolder.comment_image3.setVisibility(View.VISIBLE);

                                finalHolder.comment_image3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickCommentImage(images, 2);
                                    }
                                });
                            }
                        }
                        finalHolder.comment_image_layout.setVisibility(View.VISIBLE);
                    } else {
                        finalHolder.comment_image_layout.setVisibility(View.GONE);
                    }
                }

                String createDate = json.getString("createDate");
                // A missing date shows as empty text rather than the previous row's time.
                finalHolder.comment_time.setText(TextUtils.isEmpty(createDate) ? "" : createDate);
            } catch (Exception e) {
                // Any exception from parsing or from the name handling above hides the whole
                // comment area instead of showing partial data.
                finalHolder.comment_layout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports operation "W" for the post, raises the row's watch count by one in both the map and
     * the visible TextView, then opens the image viewer at index. watchNum must be numeric when
     * present, or Integer.valueOf throws before the viewer opens.
     */
    private void clickImage(JSONArray jsonArray, Map<String, String> map, int index, TextView watch_num) {
        operateThread("W", map.get("excellenceId"));

        int watchNum = 0;
        if (!TextUtils.isEmpty(map.get("watchNum"))) {
            watchNum = Integer.valueOf(map.get("watchNum"));
        }
        // Writing the count back into the shared map keeps it after the row scrolls off: "12"
        // becomes "13" and a rebind shows 13.
        map.put("watchNum", "" + (watchNum + 1));
        watch_num.setText(map.get("watchNum"));

        ArrayList<String> mUrls = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            mUrls.add(jsonArray.get(i).toString());
        }
        Intent intent = new Intent(mContext, NewBigImageActivity.class);
        intent.putStringArrayListExtra("urls", mUrls);
        // One zero coordinate pair per URL index; HashMap is Serializable, which lets it travel as
        // an Intent extra.
        HashMap<Integer, float[]> xyMap = new HashMap<>();
        for (int j = 0; j < mUrls.size(); j++) {
            float[] axis = {0, 0};
            xyMap.put(j, axis);
        }
        intent.putExtra("xyMap", xyMap);
        // position is the tapped photo's index in urls, so the viewer opens on that photo.
        intent.putExtra("position", index);
        mContext.startActivity(intent);
    }

    /**
     * Opens the viewer on a comment's images with the same extras as clickImage, but without
     * reporting an operation or changing any count.
     */
    private void clickCommentImage(String[] images, int index) {
        ArrayList<String> mUrls = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            mUrls.add(images[i]);
        }
        Intent intent = new Intent(mContext, NewBigImageActivity.class);
        intent.putStringArrayListExtra("urls", mUrls);
        HashMap<Integer, float[]> xyMap = new HashMap<>();
        for (int j = 0; j < mUrls.size(); j++) {
            float[] axis = {0, 0};
            xyMap.put(j, axis);
        }
        intent.putExtra("xyMap", xyMap);
        intent.putExtra("position", index);
        mContext.startActivity(intent);
    }

    /**
     * Counts a view the same way as clickImage, then passes the post's fields to the player as one
     * JSON string.
     */
    private void clickVideo(Map<String, String> map, TextView watch_num, String videoUrl) {
        operateThread("W", map.get("excellenceId"));

        int watchNum = 0;
        if (!TextUtils.isEmpty(map.get("watchNum"))) {
            watchNum = Integer.valueOf(map.get("watchNum"));
        }
        map.put("watchNum", "" + (watchNum + 1));
        watch_num.setText(map.get("watchNum"));

        JSONObject videoJson = new JSONObject();
        videoJson.put("excellenceId", map.get("excellenceId"));
        videoJson.put("praiseNum", map.get("praiseNum"));
        videoJson.put("isPraise", map.get("isPraise"));
        videoJson.put("commentCount", map.get("commentCount"));
        videoJson.put("forwardNum", map.get("forwardNum"));
        videoJson.put("studentName", map.get("studentName"));
        videoJson.put("userImage", map.get("userImage"));
        videoJson.put("title", map.get("title"));
        videoJson.put("coverUrl", map.get("coverUrl"));
        JSONArray videoUrls = new JSONArray();
        // Only the tapped URL is wrapped in the array, so the player receives one video even if
        // the row's array holds more.
        videoUrls.add(videoUrl);
        videoJson.put("videoUrl", videoUrls);

        Intent videoIntent = new Intent();
        videoIntent.putExtra("videoJson", videoJson.toJSONString());
        videoIntent.setClass(mContext, AliyunListPlayerLocalActivity.class);
        mContext.startActivity(videoIntent);
    }

    /**
     * Draws student_layout as it currently looks into a new bitmap; the layout must already have
     * non-zero width and height, or Bitmap.createBitmap throws IllegalArgumentException.
     */
    protected void clickShareImage(Map<String, String> map, ViewHolder holder) {
        if (mprogressDialog == null) {
            mprogressDialog = new ProgressDialog(mContext);
        }
        // The dialog stays up while the snapshot and share template are built, and initShare
        // closes it before the popup opens.
        mprogressDialog.showProcessDialog();
        LinearLayout layout = holder.student_layout;
        Bitmap screenBitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenBitmap);
        layout.draw(canvas);
        initShare(map, screenBitmap);
    }

    /**
     * Toggles praise from the map's state. With praiseNum "5" and isPraise "N" it sends "P" and
     * stores "Y" and "6"; a second tap sends "CP" and stores "N" and "5". The displayed count
     * changes at once, whatever the server answers.
     */
    private void clickPraiseImage(Map<String, String> map, ImageView praise_img, TextView praise_num) {
        int praiseNum = 0;
        if (!TextUtils.isEmpty(map.get("praiseNum"))) {
            praiseNum = Integer.valueOf(map.get("praiseNum"));
        }

        if ("N".equals(map.get("isPraise"))) {
            operateThread("P", map.get("excellenceId"));

            map.put("isPraise", "Y");
            map.put("praiseNum", "" + (praiseNum + 1));

            praise_img.setImageResource(R.drawable.praise_pressed_img);
            praise_num.setText(map.get("praiseNum"));
            praise_num.setTextColor(Color.parseColor("#F2605F"));
        } else {
            operateThread("CP", map.get("excellenceId"));

            map.put("isPraise", "N");
            // The count is clamped so it never drops below 0, even if the stored count was already
            // 0 while isPraise said praised.
            if (praiseNum >= 1) {
                map.put("praiseNum", "" + (praiseNum - 1));
            } else {
                map.put("praiseNum", "0");
            }

            praise_img.setImageResource(R.drawable.praise_normal_img);
            praise_num.setText(map.get("praiseNum"));
            praise_num.setTextColor(Color.parseColor("#737475"));
        }
    }

    /**
     * Sends the operation type and post id, along with the user and role ids read from
     * SharedPreferences, through RequestCenter; the reply arrives in the listener.
     */
    private void operateThread(final String type, String excellenceId) {
        JSONObject json = new JSONObject();
        json.put("funCode", "excellenceOperation");
        json.put("userId", CacheProcess.getCacheValueInSharedPreferences(mContext, "loginId"));
        json.put("roleId", CacheProcess.getCacheValueInSharedPreferences(mContext, "roleId"));
        json.put("operationType", type);
        json.put("excellenceId", excellenceId);

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), json.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // On success the server's message is shown only when resultCode is "1"; other
                // codes, and failures, change nothing locally, since the callers have already
                // updated the counts.
                JSONObject json = JSON.parseObject(responseObj.toString());
                String code = json.getString("resultCode");
                String message = json.getString("resultMessage");
                if ("1".equals(code)) {
                    UIUtils.showToast(message);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
            }
        });
    }

    /**
     * An http or https URL opens the in-app player with the last path segment as title, so
     * ".../media/clip.mp4" gets the title "clip.mp4"; any other string is treated as a local file
     * path and handed to an external player.
     */
    private void playVideo(String videoUrl) {
        if (videoUrl.startsWith("http")) {    //如果是网络视频
            String[] split = videoUrl.split("/");
            Intent i = new Intent();
            i.setClass(mContext, PlayVideoActivity.class);
            i.putExtra("videoUrl", videoUrl);
            i.putExtra("title", split[split.length - 1]);
            mContext.startActivity(i);
        } else {
            File file = new File(videoUrl);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            //判断是否是AndroidN以及更高的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(mContext, "com.example.sendcar.agency.fileProvider", file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "video/*");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "video/*");
            }
            mContext.startActivity(intent);
        }
    }

    private void initShare(Map<String, String> map, Bitmap bitmap) {
        // The screen's pixel size fixes the share template's size, since the inflated template is
        // never attached to a window and so gets no size of its own.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //获取屏幕宽度
        int width = metrics.widthPixels;
        //获取屏幕高度
        int height = metrics.heightPixels;
        View share_view = LayoutInflater.from(mContext).inflate(R.layout.share_view_student_excellence_layout, null, false);
        // Without this manual measure and layout the detached template has zero size, and
        // creatShare could not draw it into a bitmap.
        layoutView(share_view, width, height);
        ImageView share_image = (ImageView) share_view.findViewById(R.id.share_image);
        share_image.setImageBitmap(bitmap);

        if (mprogressDialog != null) {
            mprogressDialog.closeProcessDialog();
        }
        //------------------创建分享的pop----------------------
        creatShare(map.get("excellenceId"), map, share_view);

    }

    /**
     * 显示分享
     */
    private void creatShare(final String excellenceId, final Map<String, String> map, View view) {

        // The laid-out template is drawn to a new bitmap and saved under the same file name on
        // each share; the QQ path gets the saved file path, while WeChat and Weibo get the bitmap
        // itself.
        final Bitmap bitmap = createViewBitmap(view);
        final String filePath = ImageUtil.saveImageToGallery(mContext, bitmap, "share_image" + ".jpg");
        View shareView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_layout, null);
        //创建popwindow的对象
        window = new PopupWindow(mContext);
        //设置填充popwindow的布局
        window.setContentView(shareView);
        //设置popwindow显示的宽度，高度
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // With outside touch and focus enabled, tapping outside or pressing back dismisses the
        // popup, which fires the dismiss listener below.
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popwindow显示可点击
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(null);
        //设置popwindow在窗口底部显示
        window.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dims the activity window to half alpha while the popup is open; the dismiss listener
        // restores 1.0.
        darkenBackground(0.5f);
        shareView.findViewById(R.id.image_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each target first checks whether its app package is installed and shows a toast
                // if not; the popup is dismissed in both cases.
                if (isAvilible("com.tencent.mobileqq")) {
                    shareqq(filePath, excellenceId, map);
                } else {
                    Toast.makeText(mContext, "您需要安装QQ客户端", Toast.LENGTH_SHORT).show();
                }
                window.dismiss();
            }
        });
        // Every way of closing the popup passes through here, so the window dims back to full
        // brightness after any button or outside tap.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        shareView.findViewById(R.id.image_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible("com.tencent.mm")) {
                    shareWeChat(bitmap, excellenceId, map);
                } else {
                    Toast.makeText(mContext, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                }
                window.dismiss();
            }
        });
        shareView.findViewById(R.id.image_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible("com.tencent.mm")) {
                    shareWeChatfriends(bitmap, excellenceId, map);
                } else {
                    Toast.makeText(mContext, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                }
                window.dismiss();
            }
        });
        shareView.findViewById(R.id.image_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible("com.sina.weibo")) {
                    shareWeBo(bitmap, excellenceId, map);
                } else {
                    Toast.makeText(mContext, "您需要安装微博客户端", Toast.LENGTH_SHORT).show();
                }
                window.dismiss();
            }
        });
        shareView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    /**
     * 手动布局
     *
     * @param view   需要布局的view
     * @param width  需要布局的view的宽
     * @param height 需要布局的view的高
     */
    private void layoutView(View view, int width, int height) {
        /**
         * 整个View的大小 参数是左上角 和右下角的坐标
         */
        view.layout(0, 0, width, height);
        // The width is fixed at the screen width and the height may grow up to the screen height:
        // on a 1080 by 1920 screen the view is 1080 wide and as tall as its content needs, at most
        // 1920. The earlier layout call only gives the view a provisional size before measuring.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.AT_MOST);
        // Measuring alone does not resize the view; the layout call after it applies the measured
        // size.
        view.measure(measuredWidth, measuredHeight);

        /** 当然，measure完后，并不会实际改变View的尺寸，需要调用View.layout方法去进行布局。
         * 按示例调用layout函数后，View的大小将会变成你想要设置成的大小。
         */
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

    }

    /**
     * 创建bitmap
     *
     * @param view 需要生成bitmap的view
     * @return 返回生成的bitmap
     */
    public Bitmap createViewBitmap(View view) {
        // The view's current size is passed straight to measure, then layout applies the measured
        // size, and the bitmap takes that final width and height; callers lay the view out first
        // with layoutView so the size is not zero.
        view.measure(view.getWidth(), view.getHeight());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * @param bgAlpha 设置颜色度
     *                activity 背景变暗
     */
    private void darkenBackground(Float bgAlpha) {
        // Sets the activity window's alpha: 0.5 dims it behind the popup and 1 restores it.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * 判断指定包名的客户端是否安装
     */
    public boolean isAvilible(String packagename) {
        //拿到包管理者
        PackageManager packageManager = mContext.getPackageManager();
        //拿到所有安装的包
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        // Collects the package name of every installed package and checks the requested name
        // against them; a null package list gives false.
        List<String> names = new ArrayList<>();
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packName = packageInfoList.get(i).packageName;
                names.add(packName);
            }
        }

        // Matches the exact package name only.
        return names.contains(packagename);
    }

    /**
     * Shares the saved image file through the QQ SDK; the forward count is reported and raised
     * only in onComplete, so a cancelled or failed share changes nothing.
     */
    private void shareqq(String filePath, final String excellenceId, final Map<String, String> map) {
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", filePath);
        params.putInt("req_type", 5);
        GoldMedalCocah.mTencent.shareToQQ((Activity) mContext, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.d("============", "shareqq: 完成");
                // The callback updates only the map, not the row's forward TextView, so the new
                // count shows on the next rebind.
                operateThread("F", excellenceId);

                int forwardNum = 0;
                if (!TextUtils.isEmpty(map.get("forwardNum"))) {
                    forwardNum = Integer.valueOf(map.get("forwardNum"));
                }
                map.put("forwardNum", "" + (forwardNum + 1));
            }

            @Override
            public void onError(UiError uiError) {
                Log.d("============", "shareqq + errorMessage: " + uiError.errorMessage);
                Log.d("============", "shareqq + errorDetail: " + uiError.errorDetail);
            }

            @Override
            public void onCancel() {
                Log.d("============", "shareqq: 取消");
            }

            @Override
            public void onWarning(int i) {
                Log.d("============", "shareqq: 警告" + i);
            }
        });
    }

    /**
     * Sends the bitmap as an image message to a WeChat chat; the current time in milliseconds
     * serves as the request's transaction id.
     */
    private void shareWeChat(Bitmap bitmap, String excellenceId, Map<String, String> map) {
        //构造一个Req
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession; //表示发送到会话
        //调用api接口发送数据到微信
        GoldMedalCocah.sApi.sendReq(req);

        // The forward is reported and counted right after sendReq, without waiting for the share's
        // outcome, unlike the QQ path.
        operateThread("F", excellenceId);

        int forwardNum = 0;
        if (!TextUtils.isEmpty(map.get("forwardNum"))) {
            forwardNum = Integer.valueOf(map.get("forwardNum"));
        }
        map.put("forwardNum", "" + (forwardNum + 1));
    }

    /**
     * Same as shareWeChat except for the target scene, which is the WeChat timeline instead of a
     * chat.
     */
    private void shareWeChatfriends(Bitmap bitmap, String excellenceId, Map<String, String> map) {
        //构造一个Req
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline; //表示发送到朋友圈

        GoldMedalCocah.sApi.sendReq(req);

        // As with shareWeChat, the count rises in the map as soon as the request is sent, and the
        // row's TextView updates on the next rebind.
        operateThread("F", excellenceId);
        int forwardNum = 0;
        if (!TextUtils.isEmpty(map.get("forwardNum"))) {
            forwardNum = Integer.valueOf(map.get("forwardNum"));
        }
        map.put("forwardNum", "" + (forwardNum + 1));
    }

    /**
     * Shares the bitmap as an image-only Weibo message through a handler created and registered on
     * first use, then reports and counts the forward at once, without waiting for a result.
     */
    private void shareWeBo(Bitmap bitmap, String excellenceId, Map<String, String> map) {

        if (shareHandler == null) {
            shareHandler = new WbShareHandler((Activity) mContext);
            shareHandler.registerApp();
        }
        WeiboMultiMessage textObject = new WeiboMultiMessage();

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);

        textObject.imageObject = imageObject;

        shareHandler.shareMessage(textObject, true);
        operateThread("F", excellenceId);

        int forwardNum = 0;
        if (!TextUtils.isEmpty(map.get("forwardNum"))) {
            forwardNum = Integer.valueOf(map.get("forwardNum"));
        }
        map.put("forwardNum", "" + (forwardNum + 1));
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById; one instance lives in each
     * row view's tag.
     */
    static class ViewHolder {
        /**
         * The row container that clickShareImage draws into the share snapshot.
         */
        LinearLayout student_layout;

        ImageView studentAvatar;

        TextView studentName;

        TextView type;

        TextView uploadDate;

        LinearLayout student_img_layout;

        /**
         * Used only when a post has exactly one photo; it is GONE when there are two or more.
         */
        ImageView img_only_one;

        ImageView imageView_one;

        ImageView imageView_two;

        ImageView imageView_three;

        /**
         * Overlay on the photo grid showing how many photos are not displayed, such as "+2".
         */
        TextView imageMore;

        FrameLayout video_layout;

        ImageView video_bg;

        ImageView praise_img;

        TextView praise_num;

        ImageView watch_img;

        /**
         * Written directly by clickImage and clickVideo so a new watch count shows without
         * rebinding.
         */
        TextView watch_num;

        ImageView forward_img;

        TextView forward_num;

        LinearLayout comment_ll_laypout;

        ImageView comment_img;

        TextView comment_num;

        RelativeLayout comment_layout;

        ShapedImageView comment_avatar;

        TextView comment_name;

        LinearLayout star_layout;

        /**
         * star1 to star5 are shown in order up to the comment's star count.
         */
        ImageView star1;

        ImageView star2;

        ImageView star3;

        ImageView star4;

        ImageView star5;

        TextView comment_text;

        LinearLayout comment_image_layout;

        ImageView comment_image1;

        ImageView comment_image2;

        ImageView comment_image3;

        TextView comment_time;
    }
}
