/*
 * Shows a read-only grid of images from a list of path or URL strings and hides each cell's check
 * icon. A tap on an image starts BigImageActivity with the tapped entry as the imageUrl extra.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.activity.BigImageActivity;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;

	public MyGridViewAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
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
		final String path = list.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.switcher_grid_group_item, null);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.mImageView);
			viewHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.mCheckBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The cell layout has a selection icon that this grid does not show, so it is hidden on
		// each bind.
		viewHolder.mCheckBox.setVisibility(View.GONE);
		viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {// 点击图片放大预览
			@Override
			public void onClick(View v) {
				// The entry is read from the list at tap time, using the position captured at bind
				// time; the constructor's context starts the activity, so it should be an
				// Activity.
				Intent intent = new Intent();
				intent.setClass(context, BigImageActivity.class);
				intent.putExtra("imageUrl", list.get(position));
				context.startActivity(intent);
			}
		});
		Glide.with(context).load(path).into(viewHolder.mImageView);

		return convertView;
	}

	public class ViewHolder {
		private ImageView mImageView;
		private ImageView mCheckBox;
	}
}
