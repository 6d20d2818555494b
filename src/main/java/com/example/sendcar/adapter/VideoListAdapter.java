/*
 * Shows videos two per row: row n takes its left cell from the first list and its right cell, if
 * present, from the second list at the same index. Tapping a cell packs that video's fields into a
 * Bundle and opens VideoActivity. getRoundedCornerBitmap masks a bitmap to rounded corners, and
 * DownLoader uses it to set a rounded thumbnail made on a background thread.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.model.VideoBean;
import com.example.sendcar.utils.LoadAndSaveImage;
import com.example.sendcar.videoplary.VideoActivity;
import com.example.sendcar.view.ShapedImageView;

import java.util.List;

/**
 * 视频列表适配器
 */
public class VideoListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * mList1 decides the row count, and items of mList2 past mList1's size are never shown; with 3
     * and 2 items, three rows appear and the third row's right cell is hidden.
     */
    private List<VideoBean> mList1, mList2;

    public VideoListAdapter(Context context, List<VideoBean> list1, List<VideoBean> list2) {
        mContext = context;
        mList1 = list1;
        mList2 = list2;
    }

    @Override
    public int getCount() {
        return mList1.size();
    }

    @Override
    public Object getItem(int position) {
        return mList1.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, null);
            holder = new ViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Views are looked up again on every bind, whether the row is new or recycled; the holder
        // only carries them within this call.
        holder.video_item_1 = (RelativeLayout) view.findViewById(R.id.video_item_1);
        holder.video_img_1 = (ShapedImageView) view.findViewById(R.id.video_image1);
        holder.video_img_chose_1 = (ImageView) view.findViewById(R.id.video_image1);
        holder.video_name_1 = (TextView) view.findViewById(R.id.video_name1);
        holder.video_num_1 = (TextView) view.findViewById(R.id.video_num1);

        holder.video_item_2 = (RelativeLayout) view.findViewById(R.id.video_item_2);
        holder.video_img_2 = (ShapedImageView) view.findViewById(R.id.video_image2);
        holder.video_img_chose_2 = (ImageView) view.findViewById(R.id.video_image2);
        holder.video_name_2 = (TextView) view.findViewById(R.id.video_name2);
        holder.video_num_2 = (TextView) view.findViewById(R.id.video_num2);


        Glide.with(mContext).load(mList1.get(position).getVideoImage()).into(holder.video_img_1);
        holder.video_name_1.setText(mList1.get(position).getVideoName());
        // The right cell is hidden with INVISIBLE rather than GONE, so it still takes up its space
        // in the row when mList2 has no entry at this index or holds null there.
        if (position < mList2.size() && mList2.get(position) != null) {
            holder.video_item_2.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(mList2.get(position).getVideoImage()).into(holder.video_img_2);
            holder.video_name_2.setText(mList2.get(position).getVideoName());
        } else {
            holder.video_item_2.setVisibility(View.INVISIBLE);
        }

        // The list is read at the bound position when the tap happens, and the Bundle carries the
        // video's name, URL, description, author, type, id and image under fixed keys that
        // VideoActivity reads.
        holder.video_item_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, VideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoName", mList1.get(position).getVideoName());
                bundle.putString("videoUrl", mList1.get(position).getVideoUrl());
                bundle.putString("videoDesc", mList1.get(position).getVideoDesc());
                bundle.putString("videoAuth", mList1.get(position).getVideoAuth());
                bundle.putString("videoType", mList1.get(position).getVideoType());
                bundle.putString("videoId", mList1.get(position).getVideoId());
                bundle.putString("videoImage", mList1.get(position).getVideoImage());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // Same as the left cell but from mList2; this listener is set even when the right cell is
        // hidden.
        holder.video_item_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, VideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoName", mList2.get(position).getVideoName());
                bundle.putString("videoUrl", mList2.get(position).getVideoUrl());
                bundle.putString("videoDesc", mList2.get(position).getVideoDesc());
                bundle.putString("videoAuth", mList2.get(position).getVideoAuth());
                bundle.putString("videoType", mList2.get(position).getVideoType());
                bundle.putString("videoId", mList2.get(position).getVideoId());
                bundle.putString("videoImage", mList2.get(position).getVideoImage());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    static class ViewHolder {
        RelativeLayout video_item_1, video_item_2;
        ShapedImageView video_img_1, video_img_2;
        ImageView video_img_chose_1, video_img_chose_2;
        TextView video_name_1, video_name_2;
        TextView video_num_1, video_num_2;

    }

    /**
     * Returns a new ARGB_8888 copy of the bitmap whose corners, of radius pixels, are transparent:
     * the canvas is cleared, an opaque rounded rectangle is drawn as a mask, and the source is
     * drawn with SRC_IN so it survives only where the mask was painted. The input bitmap is left
     * unchanged and must be non-null.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
        Bitmap output = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);

        // Starts fully transparent so everything outside the rounded rectangle stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this colour matters as a mask; SRC_IN replaces the colour with the
        // source pixels.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Makes a video thumbnail on a background thread and, once done, sets it on the given view
     * rounded with a 10 px radius.
     */
    class DownLoader extends AsyncTask<String, Void, Bitmap> {
        ImageView videImg;


        public DownLoader(ImageView img) {
            videImg = img;
        }

        protected Bitmap doInBackground(String... arg0) {

            return LoadAndSaveImage.createVideoThumbnail(arg0[0]);
        }

        /**
         * Runs on the main thread; the result goes straight to getRoundedCornerBitmap, which reads
         * its size.
         */
        protected void onPostExecute(Bitmap result) {
            //设置圆角缩略图
            videImg.setImageBitmap(getRoundedCornerBitmap(result, 10));
        }
    }
}
