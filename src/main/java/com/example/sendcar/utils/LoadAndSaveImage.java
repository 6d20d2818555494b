/*
 * Each constructor call starts its own thread, which fetches the bitmap through load and posts it
 * to the view on the main thread. load checks the cache file first when save is set, downloads
 * otherwise, and writes the downloaded bytes to the cache only once they decode. Without save, the
 * cache is neither read nor written. createVideoThumbnail stands apart from this and blocks its
 * caller.
 */
package com.example.sendcar.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.example.sendcar.view.ShapedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads the image at a URL into a ShapedImageView off the main thread. With save, the image is
 * kept in the app's cache directory and later loads of the same URL read it from there.
 */
public class LoadAndSaveImage {

    public LoadAndSaveImage(final Activity activity, final String url, final ShapedImageView view, final boolean save) {
        // A blank url starts no thread and leaves the view as it is.
        if (StringUtil.isBlank(url)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache file name is "img_" plus the url's MD5 hex, so each url maps to
                // exactly one file whatever characters it contains.
                final Bitmap bitmap = load(new File(activity.getCacheDir(), "img_" + Md5Builder.getMd5(url)), url, save);
                // On any failure the view keeps its current image.
                if (bitmap == null) return;
                // Views may only be touched on the main thread, so the result is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(File cacheFile, String url, boolean save) {
        // A cache file that no longer decodes falls through to a fresh download, which then
        // overwrites it.
        if (save && cacheFile.exists()) {
            Bitmap cached = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            if (cached != null) return cached;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
            in.close();
            // The bytes are buffered so that exactly the downloaded data can be cached, and only
            // after it has decoded as an image.
            byte[] data = bytes.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null && save) {
                FileOutputStream out = new FileOutputStream(cacheFile);
                try {
                    out.write(data);
                    out.close();
                } catch (Exception e) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                    // The partial file is deleted so a later load cannot find it. Rethrowing makes
                    // the outer catch return null even though the image decoded.
                    cacheFile.delete();
                    throw e;
                }
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** A frame of the video at path or http(s) URL, or null when none can be read. Blocks. */
    public static Bitmap createVideoThumbnail(String url) {
        if (StringUtil.isBlank(url)) return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Also matches https. Network sources use the header-map overload with no headers.
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Failures from release are swallowed so they cannot replace the returned frame.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
