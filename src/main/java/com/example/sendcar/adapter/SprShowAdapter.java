/*
 * Binds a list of SprResultMusicBean records to rows built from item_spr_show, with one row per
 * record. Each bind copies the record's afterMusicUrlList strings into a nested MyGridView and
 * shows the chapter name. It then fills up to six comment rows from getSelectCommentList and two
 * extra rows from the first two objects of getMupSelectCommentList. It ends with the teacher line
 * and the joined comment details. Views are looked up once per inflated row and cached in a
 * ViewHolder kept as the view tag, so every text and visibility must be reset on each bind because
 * rows are recycled.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.model.SprResultMusicBean;
import com.example.sendcar.model.SprResultSelectComBean;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class SprShowAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference from the constructor, so the count and the rows follow later changes made
	 * to the caller's list.
	 */
	private List<SprResultMusicBean> musicShowList;
	/**
	 * Shared by every row and fixed at construction.
	 */
	private String teacherName;
	
	public SprShowAdapter(Context context, List<SprResultMusicBean> list, String teacherName){
		this.mContext = context;
		this.musicShowList = list;
		this.teacherName = teacherName;
	}

	@Override
	public int getCount() {
		return musicShowList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicShowList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_spr_show, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_music_title = (TextView) convertView.findViewById(R.id.tv_music_title);
			viewHolder.mGridView = (MyGridView) convertView.findViewById(R.id.spr_mgridview);
			viewHolder.tv_layout_1 = (LinearLayout) convertView.findViewById(R.id.tv_layout_1);
			viewHolder.tv_layout_2 = (LinearLayout) convertView.findViewById(R.id.tv_layout_2);
			viewHolder.tv_layout_3 = (LinearLayout) convertView.findViewById(R.id.tv_layout_3);
			viewHolder.tv_layout_4 = (LinearLayout) convertView.findViewById(R.id.tv_layout_4);
			viewHolder.tv_layout_5 = (LinearLayout) convertView.findViewById(R.id.tv_layout_5);
			viewHolder.tv_layout_6 = (LinearLayout) convertView.findViewById(R.id.tv_layout_6);
			viewHolder.tv_layout_7= (LinearLayout) convertView.findViewById(R.id.tv_layout_7);
			viewHolder.tv_layout_8 = (LinearLayout) convertView.findViewById(R.id.tv_layout_8);
			viewHolder.tv_title_1 = (TextView) convertView.findViewById(R.id.tv_title_1);
			viewHolder.tv_content_1 = (TextView) convertView.findViewById(R.id.tv_content_1);
			viewHolder.tv_title_2 = (TextView) convertView.findViewById(R.id.tv_title_2);
			viewHolder.tv_content_2 = (TextView) convertView.findViewById(R.id.tv_content_2);
			viewHolder.tv_title_3 = (TextView) convertView.findViewById(R.id.tv_title_3);
			viewHolder.tv_content_3 = (TextView) convertView.findViewById(R.id.tv_content_3);
			viewHolder.tv_title_4 = (TextView) convertView.findViewById(R.id.tv_title_4);
			viewHolder.tv_content_4 = (TextView) convertView.findViewById(R.id.tv_content_4);
			viewHolder.tv_title_5 = (TextView) convertView.findViewById(R.id.tv_title_5);
			viewHolder.tv_content_5 = (TextView) convertView.findViewById(R.id.tv_content_5);
			viewHolder.tv_title_6 = (TextView) convertView.findViewById(R.id.tv_title_6);
			viewHolder.tv_content_6 = (TextView) convertView.findViewById(R.id.tv_content_6);
			viewHolder.tv_title_7 = (TextView) convertView.findViewById(R.id.tv_title_7);
			viewHolder.tv_content_7 = (TextView) convertView.findViewById(R.id.tv_content_7);
			viewHolder.tv_title_8 = (TextView) convertView.findViewById(R.id.tv_title_8);
			viewHolder.tv_content_8 = (TextView) convertView.findViewById(R.id.tv_content_8);
			viewHolder.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
			viewHolder.said_1 = (TextView) convertView.findViewById(R.id.said_1);
			// The holder is stored as the tag so the else branch can fetch it for a recycled view
			// instead of calling findViewById again.
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rebuilt on every bind. Each URL entry is cast to String, so a non-string entry throws
		// ClassCastException. A fresh MyGridViewAdapter replaces the one left on a recycled row.
		List<String> gridlist = new ArrayList<String>();
		JSONArray jsonArray = musicShowList.get(position).getAfterMusicUrlList();
		for (int i = 0; i < jsonArray.size(); i++) {
			gridlist.add((String)jsonArray.get(i));
		}
		viewHolder.mGridView.setAdapter(new MyGridViewAdapter(mContext, gridlist));
		
		// Set to empty text when blank so that a recycled row does not keep the previous record's
		// chapter title.
		if(!StringUtil.isBlank(musicShowList.get(position).getPlMusicChapterName())){
				viewHolder.tv_music_title.setText(musicShowList.get(position).getPlMusicChapterName());
			}else {
				viewHolder.tv_music_title.setText("");
			}
		
		// Rows 1 to 6 show entries 0 to 5 of getSelectCommentList. The block for "more than k"
		// shows row k+1 and hides every higher row, so the last block that runs decides the final
		// visibility. Example: with 3 entries the blocks for more than 0, 1 and 2 run. They leave
		// rows 1 to 3 visible and rows 4 to 8 hidden until rows 7 and 8 are decided at the end.
		if(musicShowList.get(position).getSelectCommentList().size() > 0){
			viewHolder.tv_layout_1.setVisibility(View.VISIBLE);
			viewHolder.tv_layout_2.setVisibility(View.GONE);
			viewHolder.tv_layout_3.setVisibility(View.GONE);
			viewHolder.tv_layout_4.setVisibility(View.GONE);
			viewHolder.tv_layout_5.setVisibility(View.GONE);
			viewHolder.tv_layout_6.setVisibility(View.GONE);
			viewHolder.tv_layout_7.setVisibility(View.GONE);
			viewHolder.tv_layout_8.setVisibility(View.GONE);
			// Titles get a full-width colon appended. Blank titles and contents become empty text
			// so a recycled row is cleared.
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(0).getParentCommentName())){
				viewHolder.tv_title_1.setText(musicShowList.get(position).getSelectCommentList().get(0).getParentCommentName()+"：");
			}else {
				viewHolder.tv_title_1.setText("");
			}
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(0).getSelectCommentConfigName())){
				viewHolder.tv_content_1.setText(musicShowList.get(position).getSelectCommentList().get(0).getSelectCommentConfigName());
			}else {
				viewHolder.tv_content_1.setText("");
			}
		}else {
			// With no entries, rows 1 to 6 are hidden. Rows 7 and 8 are left to the size check
			// further down, which shows them when the count is zero.
			viewHolder.tv_layout_1.setVisibility(View.GONE);
			viewHolder.tv_layout_2.setVisibility(View.GONE);
			viewHolder.tv_layout_3.setVisibility(View.GONE);
			viewHolder.tv_layout_4.setVisibility(View.GONE);
			viewHolder.tv_layout_5.setVisibility(View.GONE);
			viewHolder.tv_layout_6.setVisibility(View.GONE);
		}
		if(musicShowList.get(position).getSelectCommentList().size() > 1){
			viewHolder.tv_layout_2.setVisibility(View.VISIBLE);
			viewHolder.tv_layout_3.setVisibility(View.GONE);
			viewHolder.tv_layout_4.setVisibility(View.GONE);
			viewHolder.tv_layout_5.setVisibility(View.GONE);
			viewHolder.tv_layout_6.setVisibility(View.GONE);
			viewHolder.tv_layout_7.setVisibility(View.GONE);
			viewHolder.tv_layout_8.setVisibility(View.GONE);
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(1).getParentCommentName())){
				viewHolder.tv_title_2.setText(musicShowList.get(position).getSelectCommentList().get(1).getParentCommentName()+"：");
			}else {
				viewHolder.tv_title_2.setText("");
			}
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(1).getSelectCommentConfigName())){
				viewHolder.tv_content_2.setText(musicShowList.get(position).getSelectCommentList().get(1).getSelectCommentConfigName());
			}else {
				viewHolder.tv_content_2.setText("");
			}
		}
		if(musicShowList.get(position).getSelectCommentList().size() > 2){
			viewHolder.tv_layout_3.setVisibility(View.VISIBLE);
			viewHolder.tv_layout_4.setVisibility(View.GONE);
			viewHolder.tv_layout_5.setVisibility(View.GONE);
			viewHolder.tv_layout_6.setVisibility(View.GONE);
			viewHolder.tv_layout_7.setVisibility(View.GONE);
			viewHolder.tv_layout_8.setVisibility(View.GONE);
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(2).getParentCommentName())){
				viewHolder.tv_title_3.setText(musicShowList.get(position).getSelectCommentList().get(2).getParentCommentName()+"：");
			}else {
				viewHolder.tv_title_3.setText("");
			}
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(2).getSelectCommentConfigName())){
				viewHolder.tv_content_3.setText(musicShowList.get(position).getSelectCommentList().get(2).getSelectCommentConfigName());
			}else {
				viewHolder.tv_content_3.setText("");
			}
		}
		if(musicShowList.get(position).getSelectCommentList().size() > 3){
			viewHolder.tv_layout_4.setVisibility(View.VISIBLE);
			viewHolder.tv_layout_5.setVisibility(View.GONE);
			viewHolder.tv_layout_6.setVisibility(View.GONE);
			viewHolder.tv_layout_7.setVisibility(View.GONE);
			viewHolder.tv_layout_8.setVisibility(View.GONE);
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(3).getParentCommentName())){
				viewHolder.tv_title_4.setText(musicShowList.get(position).getSelectCommentList().get(3).getParentCommentName()+"：");
			}else {
				viewHolder.tv_title_4.setText("");
			}
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(3).getSelectCommentConfigName())){
				viewHolder.tv_content_4.setText(musicShowList.get(position).getSelectCommentList().get(3).getSelectCommentConfigName());
			}else {
				viewHolder.tv_content_4.setText("");
			}
		}
		if(musicShowList.get(position).getSelectCommentList().size() > 4){
			viewHolder.tv_layout_5.setVisibility(View.VISIBLE);
			viewHolder.tv_layout_6.setVisibility(View.GONE);
			viewHolder.tv_layout_7.setVisibility(View.GONE);
			viewHolder.tv_layout_8.setVisibility(View.GONE);
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(4).getParentCommentName())){
				viewHolder.tv_title_5.setText(musicShowList.get(position).getSelectCommentList().get(4).getParentCommentName()+"：");
			}else {
				viewHolder.tv_title_5.setText("");
			}
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(4).getSelectCommentConfigName())){
				viewHolder.tv_content_5.setText(musicShowList.get(position).getSelectCommentList().get(4).getSelectCommentConfigName());
			}else {
				viewHolder.tv_content_5.setText("");
			}
		}
		// Six or more entries show rows 5 and 6, filled from entries 4 and 5. Row 5 is written
		// again with the same values the previous block set. Entries after index 5 are never
		// displayed.
		if(musicShowList.get(position).getSelectCommentList().size() > 5){
			viewHolder.tv_layout_5.setVisibility(View.VISIBLE);
			viewHolder.tv_layout_6.setVisibility(View.VISIBLE);
			viewHolder.tv_layout_7.setVisibility(View.GONE);
			viewHolder.tv_layout_8.setVisibility(View.GONE);
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(4).getParentCommentName())){
				viewHolder.tv_title_5.setText(musicShowList.get(position).getSelectCommentList().get(4).getParentCommentName()+"：");
			}else {
				viewHolder.tv_title_5.setText("");
			}
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(4).getSelectCommentConfigName())){
				viewHolder.tv_content_5.setText(musicShowList.get(position).getSelectCommentList().get(4).getSelectCommentConfigName());
			}else {
				viewHolder.tv_content_5.setText("");
			}
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(5).getParentCommentName())){
				viewHolder.tv_title_6.setText(musicShowList.get(position).getSelectCommentList().get(5).getParentCommentName()+"：");
			}else {
				viewHolder.tv_title_6.setText("");
			}
			if(!StringUtil.isBlank(musicShowList.get(position).getSelectCommentList().get(5).getSelectCommentConfigName())){
				viewHolder.tv_content_6.setText(musicShowList.get(position).getSelectCommentList().get(5).getSelectCommentConfigName());
			}else {
				viewHolder.tv_content_6.setText("");
			}
		}
		
		
	
		// Rows 7 and 8 are hidden only when there are exactly four select comments. For every
		// other count, zero included, they are shown and read entries 0 and 1 of
		// getMupSelectCommentList, so that list needs at least two entries whenever the count is
		// not four.
		if(musicShowList.get(position).getSelectCommentList().size() == 4){
			viewHolder.tv_layout_7.setVisibility(View.GONE);
			viewHolder.tv_layout_8.setVisibility(View.GONE);
		}else {
			viewHolder.tv_layout_7.setVisibility(View.VISIBLE);
			viewHolder.tv_layout_8.setVisibility(View.VISIBLE);
			// A blank name clears title 7.
			if(!StringUtil.isBlank(musicShowList.get(position).getMupSelectCommentList().get(0).getString("parentCommentName"))){
				viewHolder.tv_title_7.setText(musicShowList.get(position).getMupSelectCommentList().get(0).getString("parentCommentName")+"：");
			}else {
				viewHolder.tv_title_7.setText("");
			}
			// Row 7's content is the selectCommentConfigName of each object in the nested
			// mupSelectCommentList array, joined by single spaces. Example: names A, B and C give
			// "A B C". A missing array leaves the content empty.
			JSONObject jsonObject = musicShowList.get(position).getMupSelectCommentList().get(0);
			if(jsonObject!=null&&jsonObject.size()>=0){
				JSONArray commentArray = jsonObject.getJSONArray("mupSelectCommentList");
				String mupSelectCommentList = "";
				if(commentArray!=null){
					for(int i = 0; i<commentArray.size();i++){
						// Each element is cast to JSONObject, so the array must hold objects.
						JSONObject object = (JSONObject) commentArray.get(i);
						if(i ==0){
							mupSelectCommentList = object.getString("selectCommentConfigName");
						}else {
							mupSelectCommentList +=" "+object.getString("selectCommentConfigName");
						}
					}
				}
				viewHolder.tv_content_7.setText(mupSelectCommentList);
			}
			
			// Title 8 is set without a blank check, so under Java string concatenation a null name
			// shows as the text null before the colon.
			viewHolder.tv_title_8.setText(musicShowList.get(position).getMupSelectCommentList().get(1).getString("parentCommentName")+"：");
			// The jsonArray variable is reused because the URL array was already copied for the
			// grid. Row 8's content is joined by spaces in the same way as row 7's.
			jsonArray = musicShowList.get(position).getMupSelectCommentList().get(1).getJSONArray("mupSelectCommentList");
			String mupSelectCommentList = "";
			if(jsonArray!=null){
				for(int i = 0; i<jsonArray.size();i++){
					JSONObject object2 = (JSONObject) jsonArray.get(i);
					if(i ==0){
						mupSelectCommentList = object2.getString("selectCommentConfigName");
					}else {
						mupSelectCommentList +=" "+object2.getString("selectCommentConfigName");
					}
				}
			}
			viewHolder.tv_content_8.setText(mupSelectCommentList);
			
		}
		// A fixed suffix follows the teacher name. A null name shows as the text null.
		viewHolder.teacher_name.setText(teacherName+"老师说");
		// Comment detail lines are joined with newlines into one text, so ["x", "y"] shows x and y
		// on two lines. An empty list leaves the text empty, which clears a recycled row.
		String re = "";
		for(int i = 0; i<musicShowList.get(position).getCommentDetails().size(); i++){
			if(i==0){
				re = musicShowList.get(position).getCommentDetails().get(i);
			}else {
				re += "\n"+musicShowList.get(position).getCommentDetails().get(i);
			}
		}
		viewHolder.said_1.setText(re);
		return convertView;
	}

	/**
	 * Cached view references for one inflated row. Rows 1 to 8 each pair a layout that controls
	 * visibility with a title text and a content text.
	 */
	static class ViewHolder{
		TextView tv_music_title;
		MyGridView mGridView;
		LinearLayout tv_layout_1;
		LinearLayout tv_layout_2;
		LinearLayout tv_layout_3;
		LinearLayout tv_layout_4;
		LinearLayout tv_layout_5;
		LinearLayout tv_layout_6;
		LinearLayout tv_layout_7;
		LinearLayout tv_layout_8;
		
		TextView tv_title_1;
		TextView tv_content_1;
		
		TextView tv_title_2;
		TextView tv_content_2;
		
		TextView tv_title_3;
		TextView tv_content_3;
		
		TextView tv_title_4;
		TextView tv_content_4;
		
		TextView tv_title_5;
		TextView tv_content_5;
		
		TextView tv_title_6;
		TextView tv_content_6;
		
		TextView tv_title_7;
		TextView tv_content_7;
		
		TextView tv_title_8;
		TextView tv_content_8;
		
		TextView teacher_name;
		TextView said_1;
		
	}
}
