/*
 * Feeds a RecyclerView with shop items, each a string map showing name, cover, points price,
 * redeemed count and stock. The adapter keeps its own list: replaceAll copies the entries and
 * refreshes everything, and addData and removeData change a range and notify only that range so
 * the view can animate it. Every row uses OneViewHolder, which binds a map in setData. A click on
 * a row reports its current adapter position to the listener, if one is set.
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

public class IntegralMallAdapter extends RecyclerView.Adapter<IntegralMallAdapter.BaseViewHolder> {

	/**
	 * Owned by the adapter. replaceAll and addData copy element references into it, so later
	 * changes to the caller's list do not change what is shown.
	 */
	private List<Map<String, String>> dataList = new ArrayList<>();
	private final Context content;
	private IntegralMallAdapter.OnItemClickListener mOnItemClickListener;

	public IntegralMallAdapter(Context content) {
		this.content = content;
	}

	public void replaceAll(List<Map<String, String>> list) {
		dataList.clear();
		// A null or empty list leaves the adapter empty, and the full refresh still runs so old
		// rows disappear.
		if (list != null && list.size() > 0) {
			dataList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addData(int position, List<Map<String, String>> list){
		// position must be between 0 and the current size. Inserting 3 maps at position 2 shifts
		// the old item 2 to position 5, and rows 2 to 4 are announced as inserted.
		dataList.addAll(position, list);
		notifyItemRangeInserted(position, list.size());
	}

	public void removeData(int position) {
		dataList.remove(position);
		// Items after position move down by one, and the single-item notification lets the view
		// animate just that removal.
		notifyItemRemoved(position);
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with the parent but not attached, so the item gets RecyclerView layout params
		// while the RecyclerView adds it itself.
		return new OneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_integral_mall_item, parent, false));
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		holder.setData(dataList.get(position), position);
	}

	@Override
	public int getItemCount() {
		// dataList is initialized at declaration and never reassigned here, so the zero branch is
		// not taken with this code.
		if (dataList != null) {
			return dataList.size();
		} else {
			return 0;
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public class BaseViewHolder extends RecyclerView.ViewHolder {

		public BaseViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Does nothing in the base holder; OneViewHolder overrides it to bind the map.
		 */
		void setData(Object data, int position) {

		}
	}

	private class OneViewHolder extends BaseViewHolder {
		private ShapedImageView ivImage;
		private TextView tvTitle;
		private TextView tvIntegralPrice;
		private TextView tvSell;
		private TextView tvStock;

		public OneViewHolder(View itemView) {
			super(itemView);
			ivImage = (ShapedImageView)itemView.findViewById(R.id.img_item);
			tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
			tvIntegralPrice = (TextView)itemView.findViewById(R.id.tv_integral_price);
			tvSell = (TextView)itemView.findViewById(R.id.tv_sell);
			tvStock = (TextView)itemView.findViewById(R.id.tv_stock);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (null != mOnItemClickListener) {
						// getAdapterPosition is read at click time, so it stays correct after
						// insertions or removals that happened since binding. During a pending
						// layout change it can be RecyclerView.NO_POSITION.
						mOnItemClickListener.onItemClick(getAdapterPosition());
					}
				}
			});
		}

		@Override
		void setData(Object data, int position) {
			if (data != null) {
				// Unchecked cast: every element handed to setData comes from dataList, which holds
				// only string maps.
				Map<String, String> map = (Map<String, String>) data;
				tvTitle.setText(map.get("commodityName"));
				Glide.with(content)
						.load(map.get("commodityCover"))
						.into(ivImage);
				// With integralPrice "300" this reads "300积分"; a missing key becomes "null" in the
				// concatenated labels.
				tvIntegralPrice.setText(map.get("integralPrice") + "积分");
				tvSell.setText("已兑换" + map.get("sellCount") + "件");
				tvStock.setText("库存：" + map.get("stockCount"));
			}
		}
	}
}
