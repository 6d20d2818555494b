/*
 * Shows one image from the "imageUrl" extra in a zoomable PhotoView; tapping the photo finishes
 * the activity and returns to the caller.
 */
package com.example.sendcar.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One full-screen, zoomable image ("imageUrl": a URL or a local file path). A tap closes it.
 */
public class BigImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        PhotoView photoView = (PhotoView) findViewById(R.id.big_image_view);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
        // Glide loads the URL or path into the PhotoView; dontAnimate skips Glide's fade-in, so
        // the final image is set directly.
        Glide.with(this).load(getIntent().getStringExtra("imageUrl")).dontAnimate().into(photoView);
    }
}
