/*
 * Shows a grid of anchors, one fastjson JSONObject per cell, using cells built from the
 * no_living_grid_item layout. getView reuses cells through a ViewHolder stored in each cell's tag.
 * It loads the image field with Glide and fills in nickName, or a fallback text when that key is
 * missing, and profession. Tapping the go_page text opens AnchorPageActivity with the entry's
 * fields as string extras. Tapping anywhere else on the cell goes to the listener given to
 * setOnLivingPageClickListener, so that listener must be set before any cell is tapped.
 */
package com.example.sendcar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.activity.AnchorPageActivity;
import com.example.sendcar.view.ShapedImageView;

import java.util.ArrayList;

public class NoLivingAdapter extends BaseAdapter {
	/**
	 * Kept by reference from the constructor, so changes the caller makes to this list show up
	 * once the adapter is told to refresh.
	 */
	private ArrayList<JSONObject> list;
	private Activity activity;
	private OnLivingPageClickListener onLivingPageClickListener;
	public NoLivingAdapter(Activity activity,ArrayList<JSONObject> list) {
		super();
		this.activity = activity;
		this.list = list;
	}
	
	public void setOnLivingPageClickListener(OnLivingPageClickListener onLivingPageClickListener) {
		this.onLivingPageClickListener = onLivingPageClickListener;
	}

	 public interface OnLivingPageClickListener{
		 void onLivingPageClick(int position);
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
		// The id is just the row index, so a row's id changes when entries are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated cell looks up its child views; a recycled cell gets them back
		// from its tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.no_living_grid_item, null);
			holder.anchor_img = (ShapedImageView) convertView.findViewById(R.id.anchor_img);
			holder.anchor_name = (TextView) convertView.findViewById(R.id.anchor_name);
			holder.anchor_des = (TextView) convertView.findViewById(R.id.anchor_des);
			holder.go_page = (TextView) convertView.findViewById(R.id.go_page);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Glide.with(activity)
		.load(list.get(position).getString("image"))
		.into(holder.anchor_img);
		// fastjson's getString returns null for a missing key, and in that case the fixed fallback
		// text is shown instead of a name.
		holder.anchor_name.setText(list.get(position).getString("nickName")!=null?list.get(position).getString("nickName"):"未知");
		holder.anchor_des.setText(list.get(position).getString("profession"));
		// Both click listeners are set again on every bind, so a recycled cell acts on the
		// position it shows now, not the one it was first built for.
		holder.go_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到主播页
				Intent intent =new Intent(activity,AnchorPageActivity.class);
				// The entry is read from the list when the click happens, so the extras match
				// whatever is at this index at tap time.
				intent.putExtra("anchorId", list.get(position).getString("anchorId"));
				intent.putExtra("nickName", list.get(position).getString("nickName"));
				intent.putExtra("profession", list.get(position).getString("profession"));
				intent.putExtra("image", list.get(position).getString("image"));
				intent.putExtra("relationId", list.get(position).getString("relationId"));
				// isFollow is always sent as "Y" from this adapter.
				intent.putExtra("isFollow", "Y");
				activity.startActivity(intent);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the row index is passed on; the listener has to look up the entry itself.
				onLivingPageClickListener.onLivingPageClick(position);
			}
		});
		return convertView;
	}
	
	public class ViewHolder {
		TextView anchor_des,anchor_name,go_page;
		ShapedImageView anchor_img;
	}

}
