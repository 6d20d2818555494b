/*
 * Lists a set of strings as numbered rows. Each row shows only "语音 " and its 1-based position,
 * never the string itself, which stays available through getItem.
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

/**
 * The teacher's voice messages on a homework record: one row an audio URL, shown as "语音 n".
 */
public class TaskTeaMsgListViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public TaskTeaMsgListViewAdapter(Context context, List<String> list) {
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
        // Rows are labelled by position alone, so the third item reads "语音 3" and a recycled row
        // needs only its label rewritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_tea_msg, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tea_msg_text)).setText("语音 " + (position + 1));
        return convertView;
    }
}
