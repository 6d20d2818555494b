/*
 * Lists songs from MusicBean objects, showing title, author, introduction and a cover image in
 * each row. When the cover URL is null or empty, a bundled placeholder drawable is shown in its
 * place, so the row is not left without a picture.
 */
package com.example.sendcar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.model.MusicBean;
import com.example.sendcar.view.ShapedImageView;

import java.util.List;

public class MusicLibraryAdapter extends BaseAdapter {
	private Context mContext = null;

	private List<MusicBean> musicBean = null;

	public MusicLibraryAdapter(Context context, List<MusicBean> musicBean) {
		this.mContext = context;
		this.musicBean = musicBean;
	}

	@Override
	public int getCount() {
		return musicBean.size();
	}

	@Override
	public Object getItem(int arg0) {
		return musicBean.get(arg0);

	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Holds the row's views; getView fills only the three text fields and the cover.
	 */
	static class ViewHolder {
		TextView item_title;
		TextView item_author;
		TextView item_introduction;
		ShapedImageView item_image;
		ImageView item_audio;
		ImageView item_video;

	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder is tagged on a new view, and its fields are looked up again on every bind,
		// whether the view is new or reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_music_library, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.item_title = (TextView) convertView.findViewById(R.id.item_title);
		viewHolder.item_author = (TextView) convertView.findViewById(R.id.item_author);
		viewHolder.item_introduction = (TextView) convertView.findViewById(R.id.item_introduction);
		viewHolder.item_image = (ShapedImageView) convertView.findViewById(R.id.item_image);
		// Concatenating with an empty string gives setText a String, whatever type getMusicName
		// returns.
		viewHolder.item_title.setText("" + musicBean.get(position).getMusicName());
		viewHolder.item_author.setText(musicBean.get(position).getAuthor());
		viewHolder.item_introduction.setText(musicBean.get(position).getIntroduction());
		String imageUrl = musicBean.get(position).getImageUrl();
		// "".equals(null) is false, so a null URL passes the first test and is caught by the
		// second; both empty and null lead to the placeholder.
		if (!"".equals(imageUrl) && imageUrl != null)
			Glide.with(mContext).load(imageUrl).into(viewHolder.item_image);
		else
			viewHolder.item_image.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.no_picture));

		return convertView;
	}

}
