/*
 * Lists comments given as fastjson JSONObjects, reading content, imgContent, startCount, userName,
 * headImg and dateTime by key. A non-empty startCount selects the teacher layout: name with a 老师
 * suffix, teacher avatar fallback and a star row. Otherwise the student layout shows the raw name,
 * a student avatar fallback and no stars. When imgContent is present, a nested
 * RLCommentsGridViewAdapter shows its images and opens NewBigImageActivity on tap, passing the URL
 * list, the tapped index and a map of zero coordinates. Every optional view is shown or hidden on
 * each bind because rows are recycled.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.activity.NewBigImageActivity;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ShapedImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 优秀评论列表Adapter
 *
 */
public class ExcellenceComentAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<JSONObject> mList;

    public ExcellenceComentAdapter(Context mContext, ArrayList<JSONObject> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.studnet_style_comment_item_layout, null);
            holder = new ViewHolder();
            holder.userHeadImg = convertView.findViewById(R.id.user_head_img);
            holder.userName = convertView.findViewById(R.id.user_name);
            holder.star_rating_layout = convertView.findViewById(R.id.star_rating_layout);
            holder.star_rating1 = convertView.findViewById(R.id.star_rating1);
            holder.star_rating2 = convertView.findViewById(R.id.star_rating2);
            holder.star_rating3 = convertView.findViewById(R.id.star_rating3);
            holder.star_rating4 = convertView.findViewById(R.id.star_rating4);
            holder.star_rating5 = convertView.findViewById(R.id.star_rating5);
            holder.content = convertView.findViewById(R.id.content);
            holder.comments_grid_view = convertView.findViewById(R.id.comments_grid_view);
            holder.actionDate = convertView.findViewById(R.id.action_date);
            holder.divider_view = convertView.findViewById(R.id.divider_view);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        JSONObject jsonObject = mList.get(position);
        String comment = jsonObject.getString("content");
        // A blank comment hides the text view instead of leaving an empty line.
        if (!StringUtil.isBlank(comment)) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(comment);
        } else holder.content.setVisibility(View.GONE);

        String imgContent = jsonObject.getString("imgContent");
        if (!StringUtil.isBlank(imgContent)) {
            // The field is a comma-separated URL list. Example: "a.jpg,,b.jpg" yields three
            // entries with an empty middle one, which showBigPhoto later rejects with a toast;
            // trailing empty parts are dropped by split.
            String[] imgArray = imgContent.split(",");
            final ArrayList<String> imgUrls = new ArrayList<>();
            for (int i = 0; i < imgArray.length; i++) {
                imgUrls.add(imgArray[i]);
            }
            // A new nested adapter is built on every bind, so the inner grid always reflects this
            // row's URLs; adding and deleting images do nothing here.
            RLCommentsGridViewAdapter gridViewAdapter =
                    new RLCommentsGridViewAdapter(mContext, imgUrls, true) {
                        @Override
                        protected void addImage() {

                        }

                        @Override
                        protected void deleteImage(int position) {

                        }

                        @Override
                        protected void showBigPhoto(int position) {
                            if (!StringUtil.isBlank(imgUrls.get(position))) {
                                Intent intent = new Intent(mContext, NewBigImageActivity.class);
                                ArrayList<String> urls = imgUrls;
                                if (!true && urls.size() < 9) {
                                    urls.remove(urls.size() - 1);
                                }
                                intent.putStringArrayListExtra("urls", urls);

                                // Each URL gets a {0,0} entry keyed by its index, so the map has
                                // exactly as many entries as the list sent under "urls".
                                HashMap<Integer, float[]> xyMap = new HashMap<>();
                                for (int i = 0; i < urls.size(); i++) {
                                    xyMap.put(i, new float[]{0, 0});
                                }
                                intent.putExtra("xyMap", xyMap);
                                // The position is the index of the tapped image inside this
                                // comment's own list, not the comment row.
                                intent.putExtra("position", position);
                                mContext.startActivity(intent);
                            } else UIUtils.showToast("此图片格式不正确！");
                        }
                    };
            holder.comments_grid_view.setAdapter(gridViewAdapter);
            holder.comments_grid_view.setVisibility(View.VISIBLE);
        } else holder.comments_grid_view.setVisibility(View.GONE);


        String startCount = jsonObject.getString("startCount");
        String userName = jsonObject.getString("userName");
        if (userName == null) {
            userName = "";
        }
        String headImg = jsonObject.getString("headImg");

        // TextUtils.isEmpty treats null and "" alike, so a missing startCount selects the student
        // branch.
        if (!TextUtils.isEmpty(startCount)) {
            if (!StringUtil.isBlank(headImg)) {
                Glide.with(mContext).load(headImg).into(holder.userHeadImg);
            } else {
                // Glide.clear cancels any pending load on the recycled image view before the
                // placeholder is set, so an earlier row's avatar cannot arrive later and replace
                // it.
                Glide.clear(holder.userHeadImg);
                holder.userHeadImg.setImageResource(R.drawable.teacher_avatar);
            }

            // An empty name, or one starting with an ASCII letter or digit, is shown in full. Any
            // other name keeps only its first character, so 王明 becomes 王老师.
            if (userName.isEmpty() || userName.matches("^[0-9a-zA-Z].*")) {
                holder.userName.setText(userName + "老师");
            } else {
                holder.userName.setText(userName.substring(0, 1) + "老师");
            }

            // Stars show cumulatively: count 3 shows stars 1 to 3 and hides 4 and 5; 0 or less
            // hides the whole row; a non-numeric value makes parseInt throw, and the catch hides
            // the row.
            try {
                int count = Integer.parseInt(startCount);
                holder.star_rating1.setVisibility(count >= 1 ? View.VISIBLE : View.GONE);
                holder.star_rating2.setVisibility(count >= 2 ? View.VISIBLE : View.GONE);
                holder.star_rating3.setVisibility(count >= 3 ? View.VISIBLE : View.GONE);
                holder.star_rating4.setVisibility(count >= 4 ? View.VISIBLE : View.GONE);
                holder.star_rating5.setVisibility(count >= 5 ? View.VISIBLE : View.GONE);
                holder.star_rating_layout.setVisibility(count >= 1 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                holder.star_rating_layout.setVisibility(View.GONE);
            }

        } else {
            if (!StringUtil.isBlank(headImg)) {
                Glide.with(mContext).load(headImg).into(holder.userHeadImg);
            } else {
                Glide.clear(holder.userHeadImg);
                holder.userHeadImg.setImageResource(R.drawable.student_avatar);
            }
            // The student name is shown unchanged, a null having become "" above.
            holder.userName.setText(userName);
            holder.star_rating_layout.setVisibility(View.GONE);
        }

        // dateTime is shown exactly as received, without formatting.
        holder.actionDate.setText(jsonObject.getString("dateTime"));

        // The divider is hidden only under the last comment, so the list ends without a trailing
        // line.
        if (position == mList.size() - 1)
            holder.divider_view.setVisibility(View.GONE);
        else holder.divider_view.setVisibility(View.VISIBLE);

        return convertView;
    }

    class ViewHolder {
        TextView userName, content, actionDate;
        ShapedImageView userHeadImg;
        ImageView star_rating1, star_rating2, star_rating3, star_rating4, star_rating5;
        LinearLayout star_rating_layout;
        GridView comments_grid_view;
        View divider_view;
    }
}
