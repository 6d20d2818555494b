/* Stand-in for AndroidPicker's ConvertUtils (cn.qqtheme.framework; no registry serves it): dp to px. */
package cn.qqtheme.framework.util;

import android.content.Context;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static int toPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
