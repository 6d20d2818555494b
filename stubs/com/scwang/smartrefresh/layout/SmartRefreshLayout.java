/*
 * Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout; no registry serves v1 beside
 * support 28): a FrameLayout around one content view (its first child). Pulling the content down
 * while it is at its top, or up while it is at its bottom (load more enabled), by more than 60dp and
 * letting go starts a refresh / load-more, as do autoRefresh() / autoLoadMore(). The listener is
 * called at once; no new one starts until the caller has called finishRefresh() / finishLoadMore().
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * No header or footer view is drawn here; during a drag the content only shifts by half the
 * finger's travel, whereas the library pulls a header or footer into view.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int touchSlop;
    private final float trigger;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int drag; // 1 pulling down, -1 pulling up, 0 none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 60 * context.getResources().getDisplayMetrics().density;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public boolean autoRefresh() {
        if (refreshing || loading) {
            return false;
        }
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    public boolean autoLoadMore() {
        if (refreshing || loading || !enableLoadMore) {
            return false;
        }
        loading = true;
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        return true;
    }

    /**
     * Only clears the flag, at once; the library also animates its header back into hiding.
     */
    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    /**
     * Only clears the flag, at once; the library also animates its footer back into hiding.
     */
    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            drag = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            detectDrag(ev.getY() - downY);
        }
        return drag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                detectDrag(dy);
                if (drag != 0 && content != null) {
                    content.setTranslationY(drag > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) {
                    content.setTranslationY(0);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (drag > 0 && dy / 2 >= trigger) {
                        autoRefresh();
                    } else if (drag < 0 && -dy / 2 >= trigger) {
                        autoLoadMore();
                    }
                }
                drag = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void detectDrag(float dy) {
        if (drag != 0 || refreshing || loading) {
            return;
        }
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
            drag = 1;
        } else if (dy < -touchSlop && enableLoadMore && (content == null || !content.canScrollVertically(1))) {
            drag = -1;
        }
    }
}
