/*
 * Fills grid cells with MusicBean entries, each showing the music name and an image loaded by
 * Glide. Inflated cells are recycled through a ViewHolder kept in the view tag. A blank image URL
 * loads a null model, so a recycled cell does not keep the previous entry's picture.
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
import com.example.sendcar.model.MusicBean;
import com.example.sendcar.utils.StringUtil;

import java.util.List;

/**
 * 音乐列表适配器
 */
public class HomeMusicGridViewAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context context = null;
    /**
     * 展示数据
     */
    public List<MusicBean> list;

    public HomeMusicGridViewAdapter(Context context, List<MusicBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The public list is read directly, so changes to it take effect after the grid is
        // notified.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the MusicBean.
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
                    R.layout.home_music_gridview_item_layout, null);
            holder = new ViewHolder();
            holder.vedio_text = (TextView) convertView.findViewById(R.id.vedio_text);
            holder.vedio_img = (ImageView) convertView.findViewById(R.id.vedio_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StringUtil.getWidth(context);
        // A list that is empty when getView runs leaves the cell unbound.
        if (list.size() > 0) {
            MusicBean bean = list.get(position);
            holder.vedio_text.setText(bean.getMusicName());
            if (!StringUtil.isBlank(bean.getImageUrl())) {
                Glide.with(context)
                        .load(bean.getImageUrl())
                        .into(holder.vedio_img);
            } else {
                // The cast selects Glide's String overload for the null model, which clears the
                // target instead of keeping the old image.
                Glide.with(context)
                        .load((String) null)
                        .into(holder.vedio_img);
            }
        }
        return convertView;
    }

    /**
     * 通过 Holder 来 管理（关联）控件
     */
    class ViewHolder {
        ImageView vedio_img; // 视频图片
        TextView vedio_text; // 视频标题
    }
}
