/*
 * Lists drill entries (RLDrillBean) in a ListView-style adapter. Each row shows the user's avatar,
 * name, an optional text answer, an optional grid of answer images and the action date. Image
 * answers arrive as one comma-separated string, which is split and passed to a new display-only
 * RLCommentsGridViewAdapter whose tap hooks do nothing. Tapping a row turns its bean into JSON
 * with fastjson and starts RLDrillDetailsActivity with it. Rows are recycled through a ViewHolder
 * kept as the view's tag.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.activity.RLDrillDetailsActivity;
import com.example.sendcar.model.RLDrillBean;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.view.ShapedImageView;

import java.util.ArrayList;
import java.util.List;

public class RLDrillAdapter extends BaseAdapter {
	
	private List<RLDrillBean> mList;
	private Context mContext;
	
	public RLDrillAdapter(Context mContext, List<RLDrillBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}
	
	static class ViewHolder {
		LinearLayout drillLayout;
		ShapedImageView userHeadImg;
		TextView userName;
		TextView content;
		GridView comments_grid_view;
		TextView chapterId;
		TextView actionDate;
		View divider_view;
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recored_lesson_drill_item_layout, null);
			holder.drillLayout = (LinearLayout) convertView.findViewById(R.id.drill_layout);
			holder.userHeadImg = (ShapedImageView) convertView.findViewById(R.id.user_head_img);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.comments_grid_view = (GridView) convertView.findViewById(R.id.comments_grid_view);
			holder.actionDate = (TextView) convertView.findViewById(R.id.action_date);
			holder.divider_view = convertView.findViewById(R.id.divider_view);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		String userHeadImg = mList.get(position).getUserHeadImg();
		if (!StringUtil.isBlank(userHeadImg)) {
			Glide.with(mContext).load(userHeadImg).into(holder.userHeadImg);
		} else {
			// Loading a null model clears any avatar left in a recycled row when this entry has
			// none.
			Glide.with(mContext).load((String) null).into(holder.userHeadImg);
		}
		holder.userName.setText(mList.get(position).getUserName());
		
		String wordsAnswer = mList.get(position).getWordsAnswer();
		
		// isEmpty is called directly, so the bean must give a non-null answer string. An empty one
		// hides the text view so a reused row shows no old text.
		if(!wordsAnswer.isEmpty()){
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(wordsAnswer);
		} else {
			holder.content.setVisibility(View.GONE);
		}
		
		String imgAnswer = mList.get(position).getImgAnswer();
		// The same non-null rule holds for the image answer, and an empty string hides the grid.
		if (!imgAnswer.isEmpty()) {
			// For example, "u1,u2" gives ["u1", "u2"]. split drops trailing empty strings, so
			// "u1," gives only ["u1"].
			String[] urlList = imgAnswer.split(",");
			ArrayList<String> data = new ArrayList<String>();
			for (int k = 0; k < urlList.length; k++) {
				data.add(urlList[k]);
			}
			// A new grid adapter is made on every bind. Passing true makes it display-only, so its
			// add and delete icons stay hidden and the empty hooks are never reached.
			RLCommentsGridViewAdapter adapter = new RLCommentsGridViewAdapter(mContext, data, true){
				
				@Override
				protected void showBigPhoto(int position) {
					
				}
				
				@Override
				protected void addImage() {
					
				}
				
				@Override
				protected void deleteImage(int position) {
					
				}
			};
			holder.comments_grid_view.setAdapter(adapter);
			holder.comments_grid_view.setVisibility(View.VISIBLE);
		} else {
			holder.comments_grid_view.setVisibility(View.GONE);
		}
		
		holder.actionDate.setText(mList.get(position).getActionDate());
		
		// Only the last row hides its divider. Both branches set visibility because a recycled
		// last row may later show a middle entry.
		if (position == mList.size() - 1) {
			holder.divider_view.setVisibility(View.GONE);
		} else {
			holder.divider_view.setVisibility(View.VISIBLE);
		}

		
		holder.drillLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,RLDrillDetailsActivity.class);
				// The whole bean is passed as a JSON string under the "drill" extra, read from the
				// list at click time.
				intent.putExtra("drill", JSONObject.toJSONString(mList.get(position)));
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

}
