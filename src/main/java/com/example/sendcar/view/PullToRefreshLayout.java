/*
 * Moves its first child, with a header above it and a footer below it, by tracking vertical drags
 * in dispatchTouchEvent. pullDownY (zero or more) and pullUpY (zero or less) hold the offset, and
 * onLayout places all three views from their sum. A drag past the header or footer height enters a
 * release state. Lifting the finger there switches to refreshing or loading and calls the
 * listener. refreshFinish or loadmoreFinish then show the result before finish() snaps everything
 * back. A pull starts only where the PullableListView reports it is at its top or end.
 */
package com.example.sendcar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.sendcar.R;

/**
 * Wraps one PullableListView: pulling it down past the header refreshes, pulling it up past the
 * footer loads more. The listener is told on release; the screen ends the gesture with
 * refreshFinish / loadmoreFinish and SUCCEED or FAIL.
 */
public class PullToRefreshLayout extends ViewGroup {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * Only INIT and the two release states accept new drags; DONE holds the result text until
     * finish() resets it.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;
    /** Finger travel per pixel the content moves. */
    private static final float PULL_RATIO = 2f;
    /**
     * How long the result text stays before both offsets reset.
     */
    private static final int RESULT_SHOW_MS = 500;

    private int state = INIT;
    private OnRefreshListener mListener;
    private boolean canLoadMore = true;
    private View headView;
    private View loadView;
    private View content;
    private TextView refreshStateText;
    private TextView loadStateText;
    private float pullDownY;
    private float pullUpY;
    private float lastY;
    private boolean pulling;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setloadStateTextViewGone(boolean gone) {
        loadStateText.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void refreshFinish(int refreshResult) {
        // Ignored unless a refresh is running, so a late or repeated call does nothing.
        if (state == REFRESHING) {
            refreshStateText.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
            finish();
        }
    }

    public void loadmoreFinish(int loadResult) {
        if (state == LOADING) {
            loadStateText.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
            finish();
        }
    }

    private void finish() {
        // DONE blocks new drags during the delay. The runnable then zeroes both offsets and
        // returns to INIT, whose text reset overwrites the result.
        state = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                pullDownY = 0;
                pullUpY = 0;
                changeState(INIT);
                requestLayout();
            }
        }, RESULT_SHOW_MS);
    }

    private void changeState(int newState) {
        state = newState;
        // DONE has no case, so the result text set by the finish methods stays on screen.
        switch (state) {
            case INIT:
                refreshStateText.setText("下拉刷新");
                loadStateText.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                refreshStateText.setText("释放立即刷新");
                break;
            case REFRESHING:
                refreshStateText.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                loadStateText.setText("释放立即加载");
                break;
            case LOADING:
                loadStateText.setText("正在加载...");
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the single child declared in XML; the header and footer are added
        // after it, at indices 1 and 2.
        content = getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        headView = inflater.inflate(R.layout.view_refresh_head, this, false);
        loadView = inflater.inflate(R.layout.view_load_more, this, false);
        addView(headView);
        addView(loadView);
        refreshStateText = (TextView) headView.findViewById(R.id.ptr_refresh_state);
        loadStateText = (TextView) loadView.findViewById(R.id.ptr_load_state);
        changeState(INIT);
    }

    private boolean canPullDown() {
        return content instanceof PullableListView && ((PullableListView) content).canPullDown();
    }

    private boolean canPullUp() {
        return canLoadMore && content instanceof PullableListView && ((PullableListView) content).canPullUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger travel is halved: a 240 px drag moves the content 120 px, just enough for
                // a 120 px header.
                float dy = (ev.getY() - lastY) / PULL_RATIO;
                lastY = ev.getY();
                // While refreshing, loading or showing a result, moves go straight to the list.
                if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) {
                    break;
                }
                // An existing downward offset keeps the drag on this branch even when the finger
                // reverses, until it reaches zero. A new pull-down starts only if no pull-up is
                // active, so at most one offset is ever non-zero.
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && canPullDown())) {
                    pullDownY = Math.max(0, pullDownY + dy);
                    changeState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                } else if (pullUpY < 0 || (dy < 0 && canPullUp())) {
                    // Clamped at zero so an upward pull never turns into a downward one; crossing
                    // the footer height switches to RELEASE_TO_LOAD.
                    pullUpY = Math.min(0, pullUpY + dy);
                    changeState(-pullUpY >= loadView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
                } else {
                    break;
                }
                requestLayout();
                // The cancel is sent once per gesture; later moves are consumed here and never
                // reach the list.
                if (!pulling) {
                    pulling = true;
                    // the list stops tracking this gesture (no click, no scroll)
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE_TO_REFRESH) {
                    // The offset snaps to exactly the header height, so the header stays fully in
                    // view while the listener works.
                    pullDownY = headView.getMeasuredHeight();
                    changeState(REFRESHING);
                    requestLayout();
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    pullUpY = -loadView.getMeasuredHeight();
                    changeState(LOADING);
                    requestLayout();
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else if (state == INIT && (pullDownY != 0 || pullUpY != 0)) {
                    pullDownY = 0;
                    pullUpY = 0;
                    requestLayout();
                }
                // The children already received a cancel, so the up event is kept from them.
                if (pulling) {
                    pulling = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is measured with the layout's own specs; the header and footer heights
            // become the pull thresholds.
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        // Take pullDownY 60 and a 120 px header: the header spans -60 to 60 and the content starts
        // at 60. At rest, the header sits just above the top and the footer just below the
        // content.
        int offset = (int) (pullDownY + pullUpY);
        int contentBottom = offset + content.getMeasuredHeight();
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        content.layout(0, offset, width, contentBottom);
        loadView.layout(0, contentBottom, width, contentBottom + loadView.getMeasuredHeight());
    }
}
