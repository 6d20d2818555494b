/*
 * Drives a photo-picker grid in which each cell loads an image path with Glide and has a check
 * icon that toggles selection, up to count picks. Selection state is kept twice: isCheck holds a
 * flag for each position, and choiceImagePath holds the chosen paths in pick order. After every
 * change the whole path list is handed to ImagePath. A tap on the picture itself calls
 * showBigPhoto for a preview; a subclass supplies both callbacks.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;

import java.util.ArrayList;

public abstract class MusicGridViewAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private Context context;

	private int selectPic = -1;

	/**
	 * Filled with false once for each path present at construction, so its indices match those of
	 * list.
	 */
	private ArrayList<Boolean> isCheck;// 记录位置是否被选中

	/**
	 * Maximum number of picks; the two-argument constructor leaves it at 0, and then every tap on
	 * an unticked cell shows the limit toast.
	 */
	private int count;

	public MusicGridViewAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
		isCheck = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isCheck.add(false);
		}
	}

	public MusicGridViewAdapter(Context context, ArrayList<String> list, int count) {
		this.context = context;
		this.list = list;
		this.count = count;
		isCheck = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isCheck.add(false);
		}
	}

	/**
	 * Chosen paths in the order they were ticked; ImagePath gets this same instance each time, so
	 * the subclass also sees later changes.
	 */
	private ArrayList<String> choiceImagePath = new ArrayList<String>();

	/**
	 * Records the index, then asks the attached view to redraw every cell.
	 */
	public void setNotifyDataChange(int selectPic) {
		this.selectPic = selectPic;
		super.notifyDataSetChanged();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_gridview_item, null);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.mImageView);
			viewHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.mCheckBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {// CheckBox设置选中事件
			@Override
			public void onClick(View v) {
				// Below the limit a tap toggles: a ticked cell is unticked and its path removed,
				// and an unticked cell is ticked and its path appended. With count 3 and two
				// picks, ticking a new cell brings the selection to three.
				if (choiceImagePath.size() < count) {
					if (isCheck.get(position)) {
						viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
						isCheck.set(position, false);

						choiceImagePath.remove(list.get(position).toString());

						ImagePath(choiceImagePath);

					} else {
						viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_check);
						isCheck.set(position, true);

						choiceImagePath.add(list.get(position).toString());
						ImagePath(choiceImagePath);
					}
				} else {
					// At the limit only unticking works: with count 3 and three picks, a tap on a
					// fourth cell shows the 最多选取3张图片 toast and leaves it unticked, while a tap on
					// a picked cell removes it and drops the size to two.
					if (choiceImagePath.size() == count) {
						if (!isCheck.get(position)) {
							Toast.makeText(context, "最多选取" + count + "张图片", Toast.LENGTH_SHORT).show();
							isCheck.set(position, false);
							viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
						} else {
							viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
							isCheck.set(position, false);

							choiceImagePath.remove(list.get(position).toString());

							ImagePath(choiceImagePath);
						}

					} else {
						Toast.makeText(context, "最多选取" + count + "张图片", Toast.LENGTH_SHORT).show();
						isCheck.set(position, false);
						viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
					}
				}
			}
		});
		Glide.with(context).load(path).into(viewHolder.mImageView);
		// The icon is reset from isCheck on every bind, because a recycled cell still shows the
		// previous position's state.
		if (isCheck.get(position)) {// 通过isChek的true,false,确定CheckBox图片
			viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_check);
		} else {
			viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
		}
		viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {// 点击图片放大预览
					@Override
					public void onClick(View v) {
						showBigPhoto(position);
					}
				});
		return convertView;
	}

	public class ViewHolder {
		private ImageView mImageView;
		private ImageView mCheckBox;
	}

	/**
	 * Called after each add or remove with the current selection.
	 */
	protected abstract void ImagePath(ArrayList<String> choiceImagePath2);

	protected abstract void showBigPhoto(int position);
}
