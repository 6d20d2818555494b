/*
 * Fills a grid of live-stream cards from fastjson objects in one of two modes chosen at
 * construction. With showMore true, a card shows room number, host nickname, cover and title, and
 * a tap on the nickname reports the position to an OnLivingMoreClickListener. With showMore false,
 * it shows start time, cover and title. A missing field falls back to fixed placeholder text.
 */
package com.example.sendcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.view.ShapedImageView;

import java.util.ArrayList;

public class LivingAdapter extends BaseAdapter{
	/**
	 * Picks the room-number layout (true) or the broadcast-date layout (false) for every row, for
	 * the adapter's whole lifetime.
	 */
	private boolean showMore = false;
	private Activity activity;
	private ArrayList<JSONObject> list;
	public LivingAdapter(Activity activity,ArrayList<JSONObject> list,boolean showMore) {
		this.activity = activity;
		this.list = list;
		this.showMore = showMore;
	}
	
	/**
	 * Read during binding, so it only affects rows bound after it is set.
	 */
	private OnLivingMoreClickListener onLivingMoreClickListener;
	public void setOnLivingMoreClickListener(OnLivingMoreClickListener listener){
		this.onLivingMoreClickListener = listener;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once per inflated row and cached in the holder stored as the view's
		// tag, so recycled rows skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.living_grid_item, null);
			//直播图片
			holder.live_img = (ShapedImageView) convertView.findViewById(R.id.live_img);
			//房间号（直播时间）
			holder.room_id_title = (TextView) convertView.findViewById(R.id.room_id_title);
			holder.room_id = (TextView) convertView.findViewById(R.id.room_id);
			//名称
			holder.anchor_name = (TextView) convertView.findViewById(R.id.anchor_name);
			//描述
			holder.anchor_des = (TextView) convertView.findViewById(R.id.anchor_des);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(showMore){
			holder.room_id_title.setText("房间号：");
			// Each get is checked for null before toString, so an absent roomNo shows 未知 instead
			// of throwing; nickName falls back to 0 and title to 直播中。。！.
			holder.room_id.setText(list.get(position).get("roomNo")!=null?list.get(position).get("roomNo").toString():"未知");
			holder.anchor_name.setText(list.get(position).get("nickName")!=null?list.get(position).get("nickName").toString():"0");
			Glide.with(activity).load(list.get(position).getString("image")).into(holder.live_img);
			holder.anchor_des.setText(list.get(position).get("title")!=null?list.get(position).get("title").toString():"直播中。。！");
			// Without a listener, the nickname gets no new click handler in this bind.
			if(onLivingMoreClickListener!=null){
				holder.anchor_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onLivingMoreClickListener.onLivingMoreClick(position);
					}
				});
			}
		}else{
			holder.room_id_title.setText("直播日期：");
			holder.room_id.setText(list.get(position).get("beginTime")!=null?list.get(position).get("beginTime").toString():"2020-01-01");
			Glide.with(activity).load(list.get(position).getString("image")).into(holder.live_img);
			holder.anchor_des.setText(list.get(position).get("title")!=null?list.get(position).get("title").toString():"直播中。。！");
		}
		
		return convertView;
	}

	public class ViewHolder{
		//直播图片
		ShapedImageView live_img;
		//房间号
		TextView room_id_title;
		TextView room_id;
		//名称
		TextView anchor_name;
		//描述
		TextView anchor_des;
	}
	/**
	 * Receives the list index of the card whose nickname was tapped.
	 */
	public interface OnLivingMoreClickListener{
		void onLivingMoreClick(int position);
	}
}
