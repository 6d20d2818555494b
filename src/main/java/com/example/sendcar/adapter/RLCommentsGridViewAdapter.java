/*
 * Feeds a grid of image paths, drawing each one as a loaded picture with a delete button, or, when
 * the last path is empty, as an add-photo tile. The display-only flag, fixed at construction,
 * picks the layout to inflate and hides both buttons. Taps go to three abstract hooks that
 * subclasses fill in: showBigPhoto and deleteImage get the cell position, and addImage gets
 * nothing. Cells are recycled through a ViewHolder kept as the view's tag, so getView sets every
 * button's visibility again on each call.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;

import java.util.ArrayList;

public abstract class RLCommentsGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	private ArrayList<String> choiceImagePath = new ArrayList<String>();
	private boolean isOnlyShow;
	
	public RLCommentsGridViewAdapter(Context context,ArrayList<String> list,boolean isOnlyShow){
		this.context = context;
		// The list is kept by reference, and getCount reads its size on each call.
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
	
	public class ViewHolder {
		private ImageView mImageView;
		private ImageView delete_btn;
		private ImageView photo_img;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The path is read before any inflation because it alone decides between the placeholder
		// and the picture branch below.
		String path = list.get(position);
		if (convertView==null) {
			holder = new ViewHolder();
			if (isOnlyShow) {
				convertView = LayoutInflater.from(context).inflate(R.layout.rl_comments_grid_group_item, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.edit_rl_comments_grid_group_item, null);
			}
			holder.mImageView = (ImageView) convertView.findViewById(R.id.mImageView);
			holder.delete_btn = (ImageView) convertView.findViewById(R.id.delete_btn);
			holder.photo_img = (ImageView) convertView.findViewById(R.id.photo_img);
			// Both buttons start hidden on a new cell, and the branches below set their final
			// state for each bind.
			holder.delete_btn.setVisibility(View.GONE);
			holder.photo_img.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An empty path in the last slot is the "add photo" placeholder
		if (TextUtils.isEmpty(path) && position == (list.size()-1)) {
			holder.photo_img.setVisibility(View.VISIBLE);
			holder.mImageView.setVisibility(View.GONE);
			holder.delete_btn.setVisibility(View.GONE);
		} else {
			holder.photo_img.setVisibility(View.GONE);
			Glide.with(context).load(path).into(holder.mImageView);
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.delete_btn.setVisibility(View.VISIBLE);
		}
		// This runs after the branch above so that display-only mode overrides whatever visibility
		// that branch set.
		if (isOnlyShow) {
			holder.delete_btn.setVisibility(View.GONE);
			holder.photo_img.setVisibility(View.GONE);
		}
		// Listeners are attached again on every bind so they hold this call's position and not the
		// one the recycled view was first built for.
		holder.mImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showBigPhoto(position);
			}
		});
		holder.photo_img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				addImage();
			}
		});
		holder.delete_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				deleteImage(position);
			}
		});
		return convertView;
	}
	
	protected abstract void showBigPhoto(int position);
	
	protected abstract void addImage();
	
	protected abstract void deleteImage(int position);
	
}
