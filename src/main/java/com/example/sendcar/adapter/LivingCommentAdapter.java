/*
 * Shows live-room chat lines, one text view per comment, built from the name and comment_content
 * fields of each fastjson object. A span colours the commenter's name yellow, while the separator
 * and the message keep the view's own colour.
 */
package com.example.sendcar.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;

import java.util.ArrayList;

public class LivingCommentAdapter extends BaseAdapter{

	private Activity activity;
	private ArrayList<JSONObject> list;
	public LivingCommentAdapter(Activity activity,ArrayList<JSONObject> list ) {
		this.activity = activity;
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
		ViewHolder holder = null;
		// The holder keeps the single text view, so recycled rows skip the lookup.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.living_comment_item, null);
			holder.comment_text = (TextView) convertView.findViewById(R.id.comment_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		String name = jsonObject.getString("name");
		String comment_content = jsonObject.getString("comment_content");
		SpannableString stringBuilder = new SpannableString(name+":"+comment_content);
		// 评论者名称高亮
		stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FADC52")), 0, name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.comment_text.setText(stringBuilder);
		
		return convertView;
	}

	public class ViewHolder{
		TextView comment_text;
	}

}
