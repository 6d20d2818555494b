/* Stand-in for the Herewhite whiteboard SDK (no registry serves it); see WhiteSdk. */
package com.herewhite.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The board surface: a plain view here (nothing is drawn). */
public class WhiteBroadView extends View {
    public WhiteBroadView(Context context) {
        super(context);
    }

    public WhiteBroadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
