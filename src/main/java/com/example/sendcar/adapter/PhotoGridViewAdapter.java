/*
 * Shows each entry of a JSON array as an image in a grid cell, loading it with Glide into cells
 * that are reused through a ViewHolder kept in the view's tag.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.utils.StringUtil;

public class PhotoGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray jsonArray;

    public PhotoGridViewAdapter(Context context, JSONArray jsonArray) {
        this.mContext = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the array element, so getItem yields an Integer index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated only when none is offered for reuse; the holder stored as its tag
        // saves the lookup of the ImageView on later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.student_photo_grid_item_layout, null);
            holder.photo_img = (ImageView) convertView.findViewById(R.id.photo_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The entry goes to Glide as stored; toString() serves only for the blank test.
        if (jsonArray.size()>0) {
            // Blank entries load nothing, so a recycled cell is cleared instead of keeping
            // the image it showed before.
            if(!StringUtil.isBlank(jsonArray.get(position).toString()))
                Glide.with(mContext).load(jsonArray.get(position)).into(holder.photo_img);
            else
                Glide.with(mContext).load((String) null).into(holder.photo_img);
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView photo_img;
    }
}
