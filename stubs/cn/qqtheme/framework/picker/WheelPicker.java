/*
 * Stand-in for AndroidPicker (cn.qqtheme.framework; no registry serves it): the common part of its
 * pickers. show() opens a Dialog at the bottom of the screen: a top bar ("取消", title, "确定"; tags
 * "cancel", "title", "submit") over the picker's wheels (NumberPickers or lists, tagged by what they
 * pick). "确定" closes it and reports the selection. Styling setters are applied to the top bar and
 * labels; those meant for the wheel drawing are kept only.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * The wheels are the platform's NumberPicker, drawn by the app theme, not the library's own wheel
 * view, which paints its items itself; so the wheel look follows the theme, whatever the setters
 * below store.
 */
public abstract class WheelPicker {

    protected final Activity activity;
    private Dialog dialog;
    private TextView titleView;
    private String titleText = "";
    private int topBackgroundColor = Color.WHITE;
    private int topLineColor = Color.LTGRAY;
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private int titleTextColor = Color.BLACK;
    private int titleTextSize;
    private int labelTextColor = Color.BLACK;
    private int textSize;
    private int textColorFocus = Color.BLACK;
    private int textColorNormal = Color.GRAY;
    private int dividerColor;
    private int shadowColor;
    private int shadowAlpha;
    private float dividerRatio;
    private int topPadding;
    private boolean useWeight = true;
    private boolean canceledOnTouchOutside = true;
    protected boolean cycleDisable;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setTitleText(String text) {
        titleText = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setTitleTextSize(int sp) {
        titleTextSize = sp;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setTopBackgroundColor(int color) {
        topBackgroundColor = color;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setLabelTextColor(int color) {
        labelTextColor = color;
    }

    /**
     * Here the size reaches only the wheel labels, and only when above zero; the library's
     * setTextSize sizes the wheel items themselves.
     */
    public void setTextSize(int sp) {
        textSize = sp;
    }

    public void setTextColor(int focusColor, int normalColor) {
        textColorFocus = focusColor;
        textColorNormal = normalColor;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setDividerRatio(float ratio) {
        dividerRatio = ratio;
    }

    public void setShadowColor(int color, int alpha) {
        shadowColor = color;
        shadowAlpha = alpha;
    }

    public void setTopPadding(int px) {
        topPadding = px;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout top = new LinearLayout(activity);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(topBackgroundColor);
        TextView cancel = text("取消", cancelTextColor, "cancel");
        titleView = text(titleText, titleTextColor, "title");
        titleView.setGravity(Gravity.CENTER);
        if (titleTextSize > 0) {
            titleView.setTextSize(titleTextSize);
        }
        TextView submit = text("确定", submitTextColor, "submit");
        top.addView(cancel);
        top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        top.addView(submit);
        root.addView(top);
        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        View center = makeCenterView();
        center.setPadding(0, topPadding, 0, 0);
        root.addView(center);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit();
            }
        });
        dialog.show();
    }

    /** The wheels, built when the dialog opens. */
    protected abstract View makeCenterView();

    /** "确定": report the selection. */
    protected abstract void onSubmit();

    private TextView text(String text, int color, String tag) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setPadding(32, 24, 32, 24);
        view.setTag(tag);
        return view;
    }

    protected LinearLayout row() {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        return row;
    }

    /** A wheel of min..max shown with two digits, tagged, added to row (with its label, if any). */
    protected NumberPicker wheel(LinearLayout row, String tag, int min, int max, int value, String label) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setTag(tag);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return two(value);
            }
        });
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setRange(wheel, min, max);
        wheel.setValue(value);
        row.addView(wheel, useWeight ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (label != null) {
            TextView labelView = new TextView(activity);
            labelView.setText(label);
            labelView.setTextColor(labelTextColor);
            if (textSize > 0) {
                labelView.setTextSize(textSize);
            }
            row.addView(labelView);
        }
        return wheel;
    }

    /** Sets a wheel's range, keeping its value inside it. */
    protected void setRange(NumberPicker wheel, int min, int max) {
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setWrapSelectorWheel(!cycleDisable);
    }

    protected static String two(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
