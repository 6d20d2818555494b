/*
 * Custom view that turns horizontal touches into an integer progress clamped to 0..max and draws
 * it. Every change passes through changeProgress, which clamps the value, skips unchanged values,
 * redraws and calls onProgressChanged. setProgress adds a getProgressOnFinally call with fromUser
 * false, and lifting the finger adds getProgressOnActionUp and getProgressOnFinally with fromUser
 * true. The float arguments always carry the same integer value.
 */
package com.example.sendcar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar drawn as a track with a thumb and a bubble showing the value above it. Range 0..max;
 * android:max and android:progress set it from XML.
 */
public class BubbleSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int max;
    private int progress;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Indices follow this array's order: 0 is max (default 100) and 1 is progress (default 0,
        // clamped to 0..max).
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.progress});
        max = a.getInt(0, 100);
        progress = Math.max(0, Math.min(max, a.getInt(1, 0)));
        a.recycle();
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        if (changeProgress(progress, false) && listener != null) {
            listener.getProgressOnFinally(this, this.progress, this.progress, false);
        }
    }

    private boolean changeProgress(int newProgress, boolean fromUser) {
        newProgress = Math.max(0, Math.min(max, newProgress));
        // An unchanged value returns false, with no redraw and no callback.
        if (newProgress == progress) {
            return false;
        }
        progress = newProgress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, progress, fromUser);
        }
        return true;
    }

    private float trackLeft() {
        // The track starts 12dp in from the left padding; onTouchEvent and onDraw share these
        // bounds, so touch and drawing line up.
        return getPaddingLeft() + 12 * density;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - 12 * density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Every event, including move and cancel, repositions the thumb. Example: a track from 20
        // to 320px (width 300) touched at x 170 gives fraction 0.5, so with max 100 progress
        // becomes 50; touches past either end clamp to 0 or max.
        float width = trackRight() - trackLeft();
        // A zero or negative track width, when the view is narrower than the insets, skips the
        // update.
        if (width > 0) {
            float fraction = (event.getX() - trackLeft()) / width;
            changeProgress(Math.round(fraction * max), true);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Both end-of-gesture callbacks fire on release even when the value did not
                // change.
                if (listener != null) {
                    listener.getProgressOnActionUp(this, progress, progress);
                    listener.getProgressOnFinally(this, progress, progress, true);
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent. Height asks for 56dp, because the bubble's top sits 53dp above
        // the bottom (14 + 26 + 13).
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft(), right = trackRight();
        float y = getHeight() - 14 * density;
        // A max of 0 puts the thumb at the left end instead of dividing by zero.
        float x = max > 0 ? left + (right - left) * progress / max : left;
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(0xFF2E7D32);
        canvas.drawLine(left, y, x, y, paint);
        canvas.drawCircle(x, y, 9 * density, paint);
        float bubbleY = y - 26 * density;
        canvas.drawCircle(x, bubbleY, 13 * density, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // The 4dp drop roughly centres the digits vertically in the bubble.
        canvas.drawText(String.valueOf(progress), x, bubbleY + 4 * density, paint);
    }
}
