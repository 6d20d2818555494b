/*
 * Shows a list of catalogue maps as text rows, each taking its label from the cataLogName key and
 * its left indent from the cataLogLevel key.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sendcar.R;

import java.util.List;
import java.util.Map;

/**
 * A score book's catalogue: one row a catalogue entry (cataLogName), indented by its cataLogLevel.
 */
public class MusicItemListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public MusicItemListAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_music_item_list, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.catalog_name);
		Map<String, String> map = list.get(position);
		name.setText(map.get("cataLogName"));
		// Any level other than the exact string "2" counts as level 1, including a null value or a
		// missing key.
		int level = "2".equals(map.get("cataLogLevel")) ? 2 : 1;
		float density = context.getResources().getDisplayMetrics().density;
		// Left padding is 16dp per level, converted to pixels: at density 2.0, level 1 gives 32 px
		// and level 2 gives 64 px. It is set on every bind so a recycled row never keeps another
		// row's indent.
		name.setPadding((int) (16 * level * density), name.getPaddingTop(), name.getPaddingRight(), name.getPaddingBottom());
		return convertView;
	}
}
