/*
 * Shows a list of image paths in a grid and loads each one with Glide into a recycled cell from
 * up_photo_grid_group_item. Subclasses supply showBigPhoto, and getView wires it to each image's
 * click with that cell's position. The delete button and the add-photo layout are hidden when a
 * cell is inflated, and this class never shows them again.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;

import java.util.ArrayList;

public abstract class StuPhotoGridViewAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private Context context;
	private ArrayList<String> choiceImagePath = new ArrayList<String>();
	private boolean isOnlyShow;

	public StuPhotoGridViewAdapter(Context context, ArrayList<String> list, boolean isOnlyShow) {
		this.context = context;
		this.list = list;
		this.isOnlyShow = isOnlyShow;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.up_photo_grid_group_item, null);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.mImageView);
			holder.delete_btn = (ImageView) convertView.findViewById(R.id.delete_btn);
			holder.tian_jia_layout = (RelativeLayout) convertView.findViewById(R.id.tian_jia_layout);
			holder.delete_btn.setVisibility(View.GONE);
			holder.tian_jia_layout.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty path in the last slot hides the image, so a trailing empty entry takes up a
		// grid cell but shows nothing. An empty path in any other slot is still passed to Glide.
		if (TextUtils.isEmpty(path) && position==list.size()-1) {
			holder.mImageView.setVisibility(View.GONE);
		} else {
			Glide.with(context).load(path).into( holder.mImageView);
			holder.mImageView.setVisibility(View.VISIBLE);
		}
		// The listener is replaced on every bind, so a recycled cell reports its current position
		// and not the position it was first built for.
		holder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBigPhoto(position);

			}
		});

		return convertView;
	}

	public class ViewHolder {
		private ImageView mImageView;
		private ImageView delete_btn;
		private RelativeLayout tian_jia_layout;
	}

	/**
	 * Called with the adapter position of the tapped image, which also indexes the path list.
	 */
	protected abstract void showBigPhoto(int position);
}
