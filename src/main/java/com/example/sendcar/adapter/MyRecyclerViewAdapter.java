/*
 * Fills a RecyclerView grid with images that Glide loads from a list of URL strings, one per cell.
 * Each cell is made square when it is created: its height is set to the screen width divided by
 * the layout manager's span count. A tap on the image goes to the listener set through
 * setmOnItemClickListener, with the tapped view and the holder's current adapter position.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;

import java.util.ArrayList;

/**
 * Image grid of a score entry: one cell an image URL, as wide as one column of the layout manager;
 * a tap reports the cell's view and position.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
    private ArrayList<String> list;
    private Context context;
    private GridLayoutManager layoutManager;
    /**
     * Optional; taps are dropped while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public MyRecyclerViewAdapter(ArrayList<String> list, Context context, GridLayoutManager layoutManager) {
        this.list = list;
        this.context = context;
        this.layoutManager = layoutManager;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_image, parent, false);
        // The screen width, not the parent width, is divided, with integer division: 1080 px over
        // 3 spans gives 360 px cells. The span count is read for each new holder, so a later
        // change affects only cells created afterwards.
        int side = context.getResources().getDisplayMetrics().widthPixels / layoutManager.getSpanCount();
        view.getLayoutParams().height = side;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Glide.with(context).load(list.get(position)).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so it stays right after items move; it can be NO_POSITION (-1) while a
                    // change is pending.
                    mOnItemClickListener.onClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.recycler_img);
        }
    }
}
