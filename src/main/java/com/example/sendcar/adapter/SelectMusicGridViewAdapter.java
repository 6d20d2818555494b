/*
 * A grid that lets the user pick up to count image paths. Each cell shows the image and a check
 * icon. Tapping the icon adds or removes the path in choiceImagePath and passes the whole list to
 * the ImagePath hook, and tapping the image calls showBigPhoto. isCheck runs parallel to list by
 * index and keeps each cell's checked state, so recycled cells redraw correctly from it.
 * setNotifyDataChange stores selectPic and redraws the whole grid.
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

public abstract class SelectMusicGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	private int count;
	private ArrayList<String> choiceImagePath = new ArrayList<>();//保存点击选中的图片
	/**
	 * This is filled with false at construction, one entry per path, so it must match the list's
	 * size.
	 */
	private ArrayList<Boolean> isCheck;
	private int selectPic = -1;

	public SelectMusicGridViewAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
		isCheck = new ArrayList<>();
		for (int j = 0; j < list.size(); j++) {
			isCheck.add(false);
		}
	}
	
	/**
	 * The two-argument constructor leaves count at 0. Then the click handler's size == count
	 * branch rejects every new pick with the toast.
	 */
	public SelectMusicGridViewAdapter(Context context, ArrayList<String> list, int count) {
		this.context = context;
		this.list = list;
		this.count = count;
		isCheck = new ArrayList<>();
		for (int j = 0; j < list.size(); j++) {
			isCheck.add(false);
		}
	}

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
	
	public class ViewHolder {

		private ImageView mImageView;
		private ImageView mCheckBox;
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		String path = list.get(position);

		if (convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_gridview_item, null);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.mImageView);
			holder.mCheckBox = (ImageView) convertView.findViewById(R.id.mCheckBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with count 3 and 2 picked, an unchecked cell becomes checked,
				// making 3. At 3, only unchecking works, and any other tap shows the limit toast.
				if (choiceImagePath.size()<count) {
					if (isCheck.get(position)) {
						/*选中照片，点击取消选中照片*/
						holder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
						isCheck.set(position,false);
						// The path is removed by value, not by index, so the first matching path
						// is the one taken out.
						choiceImagePath.remove(list.get(position).toString());
						ImagePath(choiceImagePath);
					} else {
						/*非选中照片，点击选中照片*/
						holder.mCheckBox.setImageResource(R.drawable.ic_photo_check);
						isCheck.set(position,true);
						choiceImagePath.add(list.get(position).toString());
						ImagePath(choiceImagePath);
					}
				}else if (choiceImagePath.size()==count) {
					if (isCheck.get(position)){
						/*选中照片，点击取消选中照片*/
						holder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
						isCheck.set(position,false);
						choiceImagePath.remove(list.get(position).toString());
						ImagePath(choiceImagePath);
					}else {
						/*非选中照片，点击且为选中照片时Toast显示“最多选取**张图片”*/
						Toast.makeText(context, "最多选取"+count+"张图片", Toast.LENGTH_SHORT).show();
						isCheck.set(position,false);
						holder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
					}
				}else {
					Toast.makeText(context, "最多选取"+count+"张图片", Toast.LENGTH_SHORT).show();
					isCheck.set(position,false);
					holder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
				}
			}
		});

		Glide.with(context).load(path).into(holder.mImageView);

		// The icon is redrawn from isCheck on each bind because a recycled view may still show
		// another cell's state.
		if (isCheck.get(position)){
			holder.mCheckBox.setImageResource(R.drawable.ic_photo_check);
		} else {
			holder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
		}

		// Image taps are kept apart from selection and only report the position to the subclass.
		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBigPhoto(position);
			}
		});

		return convertView;
	}
	
	protected abstract void showBigPhoto(int position);
	
	protected abstract void ImagePath(ArrayList<String> choiceImagePath);

}
