/*
 * Fills grid cells for function entries, each a string map read by the keys "text", "imageUrl" and
 * "code". Inflated cells are recycled through a ViewHolder kept in the view tag. A task-list
 * marker is shown only on a cell whose code is "ZY", and only when the adapter was built with
 * isStuTaskList equal to "Y". Every other cell hides it.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.utils.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 功能列表适配器
 */
public class HomeFunctionGridViewAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context = null;
	/** 展示数据 */
	public List<Map<String, String>> list;
	/** 任务清单 */
	private String isStuTaskList = "";

	/**
	 * isStuTaskList is fixed here and read on each bind, so changing the marker state means
	 * building a new adapter.
	 */
	public HomeFunctionGridViewAdapter(Context context,
			List<Map<String, String>> list, String isStuTaskList) {
		this.context = context;
		this.list = list;
		this.isStuTaskList = isStuTaskList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.home_function_gridview_item_layout, null);
			holder = new ViewHolder();
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.image_url = (ImageView) convertView.findViewById(R.id.image_url);
			holder.menu_flag = (TextView) convertView.findViewById(R.id.menu_flag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.size() > 0) {
			Map<String, String> map = list.get(position);
			// A map without "text" sets null, which shows as an empty cell title.
			holder.title_tv.setText(map.get("text"));
			if(!StringUtil.isBlank(map.get("imageUrl"))) {
				
				Glide.with(context)
				.load(map.get("imageUrl"))
				.into(holder.image_url);
			} else {
				// Loading a null model through Glide replaces any image left from the recycled
				// cell instead of keeping it.
				Glide.with(context)
				.load((String) null)
				.into(holder.image_url);
			}
			// Every map must contain "code"; a map without it makes equals run on null and throws
			// a NullPointerException.
			if (map.get("code").equals("ZY")) {
				// Written with the constant first, so a null isStuTaskList simply hides the
				// marker.
				if ("Y".equals(isStuTaskList)) {
					holder.menu_flag.setVisibility(View.VISIBLE);
				} else {

					holder.menu_flag.setVisibility(View.GONE);
				}

			} else {
				// The marker is set to GONE explicitly because a recycled "ZY" cell may still have
				// it visible.
				holder.menu_flag.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}
	
	/** 通过 Holder 来 管理（关联）控件 */
	class ViewHolder {
		ImageView image_url; // 功能图片
		TextView title_tv; // 功能标题
		TextView menu_flag; // 任务清单
	}
}
