/*
 * Sets a ListView's height to the sum of its rows and dividers.
 */
package com.example.sendcar.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AdapterUtility {

    public static void setListViewHeightBasedOnChildren(ListView l) {
        ListAdapter adapter = l.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, l);
            // Specs of 0 mean UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0);

            height += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = l.getLayoutParams();
        int totalHeight = 0;
        totalHeight += height;
        // Three 100 px rows with 2 px dividers give 300 + 2×2 = 304, and max keeps an empty list
        // at 0.
        totalHeight += (l.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        params.height = totalHeight;
        l.setLayoutParams(params);
    }
}
