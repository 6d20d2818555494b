package com.example.sendcar.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;

/**
 * Photo-upload helper; only its sample-size rule is used (by CompressPicture). Not a screen.
 */
public class UploadPhotoActivity extends Activity {

    /**
     * The largest power of two that, used as inSampleSize, still leaves the decoded image at
     * least reqWidth x reqHeight. options must hold the bounds (inJustDecodeBounds pass).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
