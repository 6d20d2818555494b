/*
 * Binds comment records to list rows, each showing the commenter's avatar and name, optional text,
 * an optional grid of attached images, and the action date. Image URLs come from one
 * comma-separated string per comment and feed a new RLCommentsGridViewAdapter on every bind.
 * Tapping an image opens NewBigImageActivity with the full URL list and the tapped index. Rows are
 * reused through a ViewHolder stored as the view's tag, so every view that differs between rows is
 * set on each bind.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.activity.NewBigImageActivity;
import com.example.sendcar.model.RLCommentsBean;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ShapedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RLCommentsAdapter extends BaseAdapter {

    private Context mContext;
    private List<RLCommentsBean> mList;

    public RLCommentsAdapter(Context context, List<RLCommentsBean> list) {
        this.mContext = context;
        this.mList = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row and holder are made only when no view is offered for reuse; otherwise the
        // cached views are rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recored_lesson_comments_item_layout, null);
            holder = new ViewHolder();
            holder.userHeadImg = (ShapedImageView) convertView.findViewById(R.id.user_head_img);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.comments_grid_view = (GridView) convertView.findViewById(R.id.comments_grid_view);
            holder.actionDate = (TextView) convertView.findViewById(R.id.action_date);
            holder.divider_view = convertView.findViewById(R.id.divider_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String userHeadImg = mList.get(position).getUserHeadImg();
        // A blank avatar cancels any pending load and clears the image, so a recycled row shows no previous user's image.
        if(!StringUtil.isBlank(userHeadImg)) 
        	Glide.with(mContext).load(userHeadImg).into(holder.userHeadImg);
        else {
        	Glide.clear(holder.userHeadImg);
        	holder.userHeadImg.setImageDrawable(null);
        }
        
        holder.userName.setText(mList.get(position).getUserName());
        String content = mList.get(position).getContent();
        // getContent() must not be null, because isEmpty is called on it; empty text hides the
        // view instead of leaving a blank gap.
        if(!content.isEmpty()) {
        	holder.content.setVisibility(View.VISIBLE);
        	holder.content.setText(content);
        } else {
        	holder.content.setVisibility(View.GONE);
        }
        
        String ImgContent = mList.get(position).getImgContent();
        // getImgContent() must not be null either; an empty string hides the whole grid.
        if(!ImgContent.isEmpty()) {
        	// split drops trailing empty strings but keeps leading and middle ones: "a.jpg,b.jpg"
        	// gives two URLs, "a.jpg," gives one, and ",b.jpg" gives a blank first URL.
        	String[] images = ImgContent.split(",");
        	// 绑定数据
        	final ArrayList<String> imgUrls = new ArrayList<String>();
        	for (int i = 0; i < images.length; i++) {
        		imgUrls.add(images[i]);
        	}
        	
        	// A new grid adapter is built on each bind so that a reused row shows only this
        	// comment's images.
        	RLCommentsGridViewAdapter iAdapter = new RLCommentsGridViewAdapter(mContext, imgUrls,true) {

        		@Override
        		protected void showBigPhoto(int position_) {
        			// position_ indexes imgUrls; a blank URL, such as one from a leading comma,
        			// shows a toast instead of opening the viewer.
        			if (StringUtil.isBlank(imgUrls.get(position_))) {
        				UIUtils.showToast("此图片格式不正确！");
        			} else {
        				Intent intent = new Intent(mContext, NewBigImageActivity.class);
        				List<String> urls = imgUrls;
        				//prize为true的时候 不需要加其他项
        				boolean prize = true;
        				if (!prize && urls.size() < 9)
        					urls.remove(urls.size() - 1);
        				// The cast holds because urls refers to the ArrayList built above.
        				intent.putStringArrayListExtra("urls", (ArrayList<String>) urls);
        				// Every image index maps to a {0,0} pair; HashMap is Serializable, so the
        				// map can travel as an intent extra.
        				HashMap<Integer,float[]> xyMap = new HashMap<Integer,float[]>();
        				for (int i = 0; i < urls.size(); i++) {
        					float[] a = {0,0};
        					xyMap.put(i,a);
        				}
        				intent.putExtra("xyMap",xyMap);
        				intent.putExtra("position", position_);
        				mContext.startActivity(intent);
        			}
        		}

        		// The grid here is for display only, so delete and add requests do nothing.
        		@Override
        		protected void deleteImage(int position) {
        		}

        		@Override
        		protected void addImage() {
        		}
        	};

        	holder.comments_grid_view.setAdapter(iAdapter);
        	holder.comments_grid_view.setVisibility(View.VISIBLE);
        } else {
        	holder.comments_grid_view.setVisibility(View.GONE);
        }
        
        holder.actionDate.setText(mList.get(position).getActionDate());
        // The last row hides its divider, and the other rows show it again, because a reused view
        // may have been the last row before.
        if(position == mList.size() - 1) {
        	holder.divider_view.setVisibility(View.GONE);
        } else {
        	holder.divider_view.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
    	ShapedImageView userHeadImg;
    	TextView userName;
    	TextView chapterId;
        TextView content;
        GridView comments_grid_view;
        TextView actionDate;
        View divider_view;
    }
}
