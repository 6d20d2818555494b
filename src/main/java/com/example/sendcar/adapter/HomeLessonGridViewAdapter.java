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
 * 乐韵专区课程
 */

public abstract class HomeLessonGridViewAdapter extends BaseAdapter {

    private Context mContext;

    private List<Map<String, String>> mList1;

    public HomeLessonGridViewAdapter(Context context, List<Map<String, String>> list) {
        mContext = context;
        mList1 = list;
    }

    @Override
    public int getCount() {
        return mList1.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the lesson map itself.
        return mList1.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the reference is swapped and no change notification is sent, so the grid shows the new
     * list only after notifyDataSetChanged is called on this adapter.
     */
    public void replaceAll(List<Map<String, String>> list, List<Map<String, String>> lists) {
    	mList1 = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.layout_lesson_list_item, null);
            holder = new ViewHolder();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These lookups run on every bind, not only after inflation, so the holder always points
        // at the current view's children.
        holder.video_item_1 = (RelativeLayout) convertView.findViewById(R.id.video_item_1);
        holder.item_image = (ShapedImageView) convertView.findViewById(R.id.item_img);
        holder.title_tv = (TextView) convertView.findViewById(R.id.title);
        holder.authorName_tv = (TextView) convertView.findViewById(R.id.author_name);
        holder.watch_count_text = (TextView) convertView.findViewById(R.id.watch_cout_text);
        holder.chapter_count_text = (TextView) convertView.findViewById(R.id.chapter_count_text);
        holder.price = (TextView) convertView.findViewById(R.id.price);
        holder.line_price = (TextView) convertView.findViewById(R.id.line_price);
        // Rows past the end of the list or with a null map skip binding and keep whatever text and
        // image their recycled view already had.
        if(mList1.size()>position && mList1.get(position)!=null) {
        	
        	Glide.with(mContext).load(mList1.get(position).get("coverImg")).into(holder.item_image);
        	holder.title_tv.setText(mList1.get(position).get("lessonName"));
        	holder.authorName_tv.setText(mList1.get(position).get("copyRight"));
        	holder.watch_count_text.setText(mList1.get(position).get("playCount"));
        	// With chapterCount "12" this reads "共12章"; a missing key gives "共null章". The same
        	// concatenation applies to both prices.
        	holder.chapter_count_text.setText("共"+mList1.get(position).get("chapterCount")+"章");
        	holder.price.setText("¥"+mList1.get(position).get("price"));
        	holder.line_price.setText("¥"+mList1.get(position).get("linePrice"));
        	// setFlags replaces all of the paint's flags with strike-through plus anti-aliasing,
        	// so the list price is always drawn struck out.
        	holder.line_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        }


        // Re-registered on every bind so the captured position belongs to this row rather than the
        // recycled view's earlier position.
        holder.video_item_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	showLessonDetail(position);
            }
        });


        return convertView;
    }

    /**
	 * 显示课程详细信息
	 * 
	 * @param position
	 */
    protected abstract void showLessonDetail(int position);

	/** 通过 Holder 来 管理（关联）控件 */
    static class ViewHolder {
        RelativeLayout video_item_1;
        ShapedImageView item_image;
        TextView title_tv;
        TextView authorName_tv;
        TextView watch_count_text;
        TextView chapter_count_text; //章
        TextView price ;
        TextView line_price ;
    }

}
