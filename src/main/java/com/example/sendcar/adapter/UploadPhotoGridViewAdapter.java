/*
 * Grid adapter for a photo picker whose final entry, when empty, is drawn as an add tile;
 * subclasses decide what delete, add and preview do through the three abstract methods. For each
 * cell getView chooses between a Glide-loaded photo with a delete button and the add tile, then in
 * view-only mode hides both the delete button and the add tile.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.view.ShapedImageView;

import java.util.ArrayList;

public abstract class UploadPhotoGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> choiceImagePath = new ArrayList<>();
    private ArrayList<String> list;
    private boolean isOnlyShow;//是否只能查看照片

    public UploadPhotoGridViewAdapter(Context context, ArrayList<String> list, boolean isOnlyShow) {
        this.context = context;
        this.list = list;
        this.isOnlyShow = isOnlyShow;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size, including any trailing empty add entry, is the cell
        // count.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        String imgUrl = list.get(position);
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.up_photo_grid_group_item, null);
            holder.mImageView = (ShapedImageView) view.findViewById(R.id.mImageView);
            holder.mDelete = (ImageView) view.findViewById(R.id.delete_btn);
            holder.tian_jia_layout = (RelativeLayout) view.findViewById(R.id.tian_jia_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A cell shows the add tile only when it is the last one and its path is empty; for ["a",
        // "b", ""] cells 0 and 1 show photos and cell 2 the add tile, while an empty path anywhere
        // else still takes the photo branch.
        if (!TextUtils.isEmpty(imgUrl) || position != list.size()-1){
            Glide.with(context).load(imgUrl).into(holder.mImageView);
            holder.tian_jia_layout.setVisibility(View.GONE);
            holder.mDelete.setVisibility(View.VISIBLE);
            holder.mImageView.setVisibility(View.VISIBLE);
        }else {
            holder.tian_jia_layout.setVisibility(View.VISIBLE);
            holder.mDelete.setVisibility(View.GONE);
            holder.mImageView.setVisibility(View.GONE);
        }

        // Applied after the choice above, so in view-only mode a trailing empty entry shows
        // neither a photo nor an add tile.
        if (isOnlyShow){
            holder.mDelete.setVisibility(View.GONE);
            holder.tian_jia_layout.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind so the captured position matches the cell now
        // shown, not the one the recycled view held before.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage(position);
            }
        });

        holder.tian_jia_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addImage();
            }
        });

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBigPhoto(position);
            }
        });
        return view;
    }

    public class ViewHolder {
        private ShapedImageView mImageView;
        private ImageView mDelete;
        private RelativeLayout tian_jia_layout;
    }

    /**
     * 删除某一张照片
     * @param position
     */
    protected abstract void deleteImage(final int position);

    /**
     * 添加图片
     */
   protected abstract void addImage( );

    /**
     * 展开大图
     *
     * @param position
     */
    protected abstract void showBigPhoto(final int position);

}
