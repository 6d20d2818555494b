/*
 * Stand-in for android-gif-drawable's GifImageView. The served AAR decodes GIFs in a native library
 * (jni/*.so, loaded through ReLinker), which cannot load on the JVM; this view shows its image as a
 * plain ImageView does, without animation.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
