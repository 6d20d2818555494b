/*
 * RecyclerView adapter for lessons, each held as a map of strings. Each row shows the cover,
 * title, author, play count and push date, plus a buy button that is hidden once "isBuy" is "Y".
 * The list changes only through replaceAll, addData and removeData, and each sends the matching
 * notify call so the view updates the right range. Taps on a row or its buy button are passed on,
 * with the adapter position, to listeners set through the two setters. If no listener is set, the
 * tap is dropped. onBindViewHolder calls the setData hook, which BaseViewHolder declares and
 * OneViewHolder fills in.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.view.ShapedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RLListAdapter extends RecyclerView.Adapter<RLListAdapter.BaseViewHolder>{

	private List<Map<String, String>> dataList = new ArrayList<>();

	/**
	 * Despite its name, this holds the Context given to the constructor. Glide uses it in setData.
	 */
	private final Context content;
	
	public RLListAdapter(Context context) {
		this.content = context;
	}

	/**
	 * Replaces all items of the list
	 */
	public void replaceAll(List<Map<String, String>> list) {
		// The caller's items are copied into the adapter's own list. A null or empty argument just
		// leaves the list cleared.
		dataList.clear();
		if(list != null && list.size() > 0){
			dataList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Inserts the given items at the position
	 */
	public void addData(int position, List<Map<String, String>> list) {
		// position must lie between 0 and the current size. For example, with 3 items, addData(3,
		// two maps) appends them and notifies positions 3 to 4.
		dataList.addAll(position, list);
		notifyItemRangeInserted(position, list.size());
	}

	/**
	 * deleting the position of data
	 */
	public void removeData(int position) {
		// This removes by index, so later items shift up one place, and notifyItemRemoved tells
		// the view which row went.
		dataList.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public RLListAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		// There is one view type, so the viewType argument is not used.
		return new OneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rl_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RLListAdapter.BaseViewHolder holder, int position) {
		holder.setData(dataList.get(position), position);
	}

	@Override
	public int getItemCount() {
		return dataList != null ? dataList.size() : 0;
	}

	private class OneViewHolder extends BaseViewHolder {

		private ShapedImageView item_img;
		private TextView item_title;
		private TextView item_author;
		private TextView item_buy_btn;
		private TextView item_views;
		private TextView item_time;

		public OneViewHolder(View itemView) {
			super(itemView);
			item_img = (ShapedImageView) itemView.findViewById(R.id.item_img);
			item_title = (TextView) itemView.findViewById(R.id.item_title);
			item_author = (TextView) itemView.findViewById(R.id.item_author);
			item_buy_btn = (TextView) itemView.findViewById(R.id.item_buy_btn);
			item_views = (TextView) itemView.findViewById(R.id.item_views);
			item_time = (TextView) itemView.findViewById(R.id.item_time);

			item_buy_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mOnItemBuyClickListenerr != null) {
						// The position is read at click time because this listener is set once per
						// holder, and inserts or removals may have moved the row since.
						mOnItemBuyClickListenerr.onItemBuyClick(getAdapterPosition());
					}
				}
			});

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(getAdapterPosition());
					}
				}
			});

		}

		@Override
		void setData(Object data, int position) {
			if (data != null) {
				Map<String, String> lesson = (Map<String, String>) data;
				item_title.setText(lesson.get("lessonName"));
				Glide.with(content).load(lesson.get("coverImg")).into(item_img);
				item_author.setText("作者: " + lesson.get("copyRight"));
				// A missing play count shows as 0. For example, "12" is shown as "12人次".
				item_views.setText((lesson.get("playCount") != null ? lesson.get("playCount") : Integer.valueOf(0)) + "人次");
				item_time.setText("时间：" + lesson.get("pushDate"));

				// Only the exact value "Y" hides the buy button. Any other value, or a missing
				// one, shows it.
				if ("Y".equals(lesson.get("isBuy"))) {
					item_buy_btn.setVisibility(View.GONE);
				} else {
					item_buy_btn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public class BaseViewHolder extends RecyclerView.ViewHolder {

		public BaseViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Does nothing by default. Subclasses override it to fill their views.
		 */
		void setData(Object data, int position){

		}
	}

	private OnItemClickListener mOnItemClickListener;
	private OnItemBuyClickListener mOnItemBuyClickListenerr;

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public interface OnItemBuyClickListener {
		void onItemBuyClick(int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public void setOnItemBuyClickListener(OnItemBuyClickListener listener) {
		this.mOnItemBuyClickListenerr = listener;
	}
}
