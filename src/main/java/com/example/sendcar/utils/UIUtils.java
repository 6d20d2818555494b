/*
 * Converts dp to pixels and shows short toasts, both through the context from
 * GoldMedalCocah.getContext().
 */
package com.example.sendcar.utils;

import android.widget.Toast;

import com.example.sendcar.tic.GoldMedalCocah;

public class UIUtils {

    public static int dip2px(float dp) {
        float density = GoldMedalCocah.getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
        return (int) (dp * density + 0.5f);
    }

    public static void showToast(String text) {
        Toast.makeText(GoldMedalCocah.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
