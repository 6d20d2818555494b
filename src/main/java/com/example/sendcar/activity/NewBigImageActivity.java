/*
 * Shows a list of image URLs full screen in a swipeable pager, one zoomable PhotoView per page
 * loaded by Glide, with an "n/total" counter kept in step by the page-change listener. The counter
 * and the adapter both read the urls field, so it is filled before either is set up. On open, the
 * pager jumps straight to the start page and, when a tap point is known for that index, the whole
 * pager scales up from that point.
 */
package com.example.sendcar.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen, zoomable images ("urls"), swiped page by page, opening at "position". "xyMap" holds
 * for each index the screen point the image was tapped from; the first page grows out of it.
 * A tap on an image closes the screen.
 */
public class NewBigImageActivity extends AppCompatActivity {
    private ArrayList<String> urls;
    private TextView indexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_big_image);
        urls = getIntent().getStringArrayListExtra("urls");
        // Without this fallback, getCount and showIndex would dereference null when the caller
        // sends no urls extra.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);
        // Unchecked cast of whatever Serializable the caller put under xyMap; a missing extra
        // gives null, which is handled below.
        HashMap<Integer, float[]> xyMap = (HashMap<Integer, float[]>) getIntent().getSerializableExtra("xyMap");

        indexText = (TextView) findViewById(R.id.big_image_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.big_image_pager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Passing false skips the smooth scroll. showIndex is then called directly so the counter
        // is right even for start page 0, where no page change happens and the listener does not
        // fire.
        viewPager.setCurrentItem(position, false);
        showIndex(position);

        float[] xy = xyMap != null ? xyMap.get(position) : null;
        if (xy != null) {
            // Scales from 20% to full size on both axes, pivoting at the tap point in the pager's
            // own pixels. For example, xy {100, 400} makes the page grow out of point (100, 400)
            // over 250 ms.
            ScaleAnimation grow = new ScaleAnimation(0.2f, 1f, 0.2f, 1f,
                    Animation.ABSOLUTE, xy[0], Animation.ABSOLUTE, xy[1]);
            grow.setDuration(250);
            viewPager.startAnimation(grow);
        }
    }

    private void showIndex(int position) {
        indexText.setText((position + 1) + "/" + urls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity
            // comparison is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built for each page; destroyItem removes pages the pager drops, so
            // views are never reused.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });
            // dontAnimate stops Glide from cross-fading the image into the PhotoView.
            Glide.with(NewBigImageActivity.this).load(urls.get(position)).dontAnimate().into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
