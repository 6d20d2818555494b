package com.example.sendcar.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sendcar.R;

/**
 * Title bar: left image button, centred title, right image button and right text.
 * The left button goes back until the screen sets its own listener.
 */
public class TitleBarView extends RelativeLayout {
    private ImageView leftButton;
    private ImageView rightButton;
    private TextView titleText;
    private TextView rightText;
    private View bottomLine;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        // The app colour under the white title; a screen may set its own.
        setBackgroundResource(R.color.common);
        leftButton = (ImageView) findViewById(R.id.titlebar_imagebutton_left);
        rightButton = (ImageView) findViewById(R.id.titlebar_imagebutton_right);
        titleText = (TextView) findViewById(R.id.titlebar_textview_title);
        rightText = (TextView) findViewById(R.id.titlebar_textview_right);
        bottomLine = findViewById(R.id.titlebar_line);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    /**
     * @param leftVisibility      visibility of the left (back) button
     * @param rightVisibility     visibility of the right image button
     * @param rightTextVisibility visibility of the right text
     * @param titleBold           draws the title in bold
     */
    public void setTitleBar(String title, int leftVisibility, int rightVisibility, int rightTextVisibility,
                            boolean titleBold) {
        setTitleBar(title, leftVisibility, rightVisibility, rightTextVisibility, View.GONE, titleBold);
    }

    /**
     * @param lineVisibility visibility of the thin line under the bar
     */
    public void setTitleBar(String title, int leftVisibility, int rightVisibility, int rightTextVisibility,
                            int lineVisibility, boolean titleBold) {
        titleText.setText(title);
        titleText.getPaint().setFakeBoldText(titleBold);
        leftButton.setVisibility(leftVisibility);
        rightButton.setVisibility(rightVisibility);
        rightText.setVisibility(rightTextVisibility);
        bottomLine.setVisibility(lineVisibility);
    }

    public ImageView getTitleLeftButton() {
        return leftButton;
    }

    public ImageView getTitleRightButton() {
        return rightButton;
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public TextView getTitleRightTextView() {
        return rightText;
    }

    public void setTitleBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setTitleRightButtonImg(int resId) {
        rightButton.setImageResource(resId);
    }

    public void setTitleRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setTitleRightText(String text) {
        rightText.setText(text);
    }

    public void setTitleRightTextViewVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    /** Selecting the bar lets a long title scroll (marquee). */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        titleText.setSelected(selected);
    }
}
