package com.example.sendcar.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.view.ShapedImageView;

import java.util.List;
import java.util.Map;

/**
 * 课程列表
 */
public abstract class LessonListAdapter extends BaseAdapter {
    private Context mContext = null;
    
    private List<Map<String, String>> mList1 = null;


    public LessonListAdapter(Context context, List<Map<String, String>> list){
        this.mContext = context;
        this.mList1 = list;
        
    }
 
    public int getCount() {
        return mList1.size();
    }
 
    public Object getItem(int arg0) {
        return mList1.get(arg0);
 
    }
 
    public long getItemId(int arg0) {
        return arg0;
 
    }
    
    /**
     * Points the adapter at mList; nothing is redrawn until notifyDataSetChanged is called.
     */
    public void replaceAll(List<Map<String, String>> mList,
            List<Map<String, String>> list2) {
        this.mList1 = mList;
        
    }




    static class ViewHolder{
    	RelativeLayout video_item_1;
        ShapedImageView item_image;
        TextView title_tv;
        TextView authorName_tv;
        TextView watch_count_text;
        TextView chapter_count_text;
        TextView price;
        TextView line_price;
        
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;  
        // New rows get an empty holder tagged on the view, and recycled rows take theirs back from
        // the tag; the lookups below fill its fields in both cases.
        if (convertView == null) {  
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_lesson_list_item, null);  
            viewHolder = new ViewHolder();  
            convertView.setTag(viewHolder);  
        } else {  
            viewHolder = (ViewHolder)convertView.getTag(); 
        }  
        viewHolder.video_item_1 =(RelativeLayout) convertView.findViewById(R.id.video_item_1);
        viewHolder.item_image=(ShapedImageView) convertView.findViewById(R.id.item_img);
        viewHolder.title_tv=(TextView) convertView.findViewById(R.id.title);
        viewHolder.authorName_tv=(TextView) convertView.findViewById(R.id.author_name);
        viewHolder.watch_count_text=(TextView) convertView.findViewById(R.id.watch_cout_text);
        viewHolder.chapter_count_text=(TextView) convertView.findViewById(R.id.chapter_count_text);
        viewHolder.price=(TextView) convertView.findViewById(R.id.price);
        viewHolder.line_price=(TextView) convertView.findViewById(R.id.line_price);
        // When the entry is out of range or null, this check leaves a recycled row showing its
        // earlier content instead of throwing.
        if (mList1.size()>position 
        		&&mList1.get(position)!=null) {
			Glide.with(mContext).load(mList1.get(position).get("coverImg")).into(viewHolder.item_image);
			viewHolder.title_tv.setText(mList1.get(position).get("lessonName"));
			viewHolder.authorName_tv.setText(mList1.get(position).get("copyRight"));
			viewHolder.watch_count_text.setText(mList1.get(position).get("playCount"));
			// A missing chapter count shows as zero: with no chapterCount key the text is 共0章,
			// while "12" gives 共12章.
			String chapter_count="";
			if (mList1.get(position).get("chapterCount")==null) {
				chapter_count="0";
			}else{
				chapter_count=mList1.get(position).get("chapterCount");
			}
			viewHolder.chapter_count_text.setText("共"+chapter_count+"章");
			viewHolder.price.setText("¥"+mList1.get(position).get("price"));
			viewHolder.line_price.setText("¥"+mList1.get(position).get("linePrice"));
			// setFlags replaces every paint flag, so anti-aliasing is passed together with
			// strike-through to keep it.
			viewHolder.line_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		}
        
        // The listener is set on every bind, so a recycled card reports the position it now shows
        // and not the one it was first inflated for.
        viewHolder.video_item_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLessonDetail(position);
			}
		});
            
        return convertView;
    }


    /**
     * Called with the tapped row's index into the backing list; the subclass decides what happens
     * next.
     */
    protected abstract void showLessonDetail(int position);

}
