/*
 * Hosts a vertical RecyclerView inside a SwipeRefreshLayout and moves a single VideoView into
 * whichever page is fully on screen. Scroll and layout events both call settle, which compares the
 * first completely visible position with currentPosition and drives pagerListener. Release stops
 * and detaches the player. Select attaches the player, finds the URL through correlationTable
 * (position to vid) and vidUrls (vid to URL), starts playback unless the screen is in the
 * background, and asks for more data on the last page. setData resets currentPosition to -1, so
 * the next settle starts again from page 0.
 */
package com.example.sendcar.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.example.sendcar.R;
import com.example.sendcar.adapter.AliyunRecyclerViewAdapter;
import com.example.sendcar.listener.OnViewPagerListener;
import com.example.sendcar.model.AliyunVideoListBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vertical list of video pages, one page a screen, over AliyunRecyclerViewAdapter. The page that
 * settles on screen plays its video; reaching the last page asks for more, pulling down on the
 * first asks for a refresh.
 */
public class AliyunListPlayerView extends FrameLayout {

    public interface OnRefreshDataListener extends com.example.sendcar.listener.OnRefreshDataListener {
    }

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private AliyunRecyclerViewAdapter adapter;
    private VideoView videoView;
    private OnRefreshDataListener onRefreshDataListener;
    /**
     * Maps position to vid; it can be replaced through setCorrelationTable and is read on every
     * page selection.
     */
    private SparseArray<String> correlationTable = new SparseArray<>();
    /** vid → video URL */
    private Map<String, String> vidUrls = new HashMap<>();
    private List<AliyunVideoListBean.VideoDataBean.VideoListBean> videoList;
    /**
     * -1 means no page has been selected since creation or since the last setData.
     */
    private int currentPosition = -1;
    /**
     * Set by setOnBackground; while it is true, a selected page loads but does not start.
     */
    private boolean onBackground;

    public AliyunListPlayerView(Context context) {
        this(context, null);
    }

    public AliyunListPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One player is shared by all pages; it is moved from one item view to the next rather
        // than duplicated.
        videoView = new VideoView(context);
        adapter = new AliyunRecyclerViewAdapter(context) {
            @Override
            public void comment(int position) {
                recyclerView.scrollToPosition(position);
            }
        };
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Snaps each fling to exactly one page, so a page ends up completely visible and settle
        // can select it.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires repeatedly during a drag; settle ignores every call where the fully
                // visible page has not changed.
                settle();
            }
        });
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshDataListener != null) {
                    onRefreshDataListener.onRefresh();
                }
            }
        });
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Catches the first page after setData or after the first layout, when no scroll event
        // happens.
        settle();
    }

    /** Selects the page that fills the screen when it is another than the current one. */
    private void settle() {
        // Mid-scroll, when no item is fully shown, this is NO_POSITION and the current page keeps
        // playing.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION || position == currentPosition) {
            return;
        }
        if (currentPosition == -1) {
            // The first selection always goes to page 0 through onInitComplete, whatever position
            // holds.
            pagerListener.onInitComplete();
        } else {
            // Example: moving from page 2 to page 3 releases page 2 with isNext true, then selects
            // page 3, which is flagged as the bottom when the adapter holds 4 items.
            pagerListener.onPageRelease(position > currentPosition, currentPosition, layoutManager.findViewByPosition(currentPosition));
            currentPosition = position;
            pagerListener.onPageSelected(position, position == adapter.getItemCount() - 1, layoutManager.findViewByPosition(position));
        }
    }

    private OnViewPagerListener pagerListener = new OnViewPagerListener() {
        @Override
        public void onInitComplete() {
            currentPosition = 0;
            onPageSelected(0, adapter.getItemCount() == 1, layoutManager.findViewByPosition(0));
        }

        @Override
        public void onPageRelease(boolean isNext, int position, View itemView) {
            videoView.stopPlayback();
            // A view can have only one parent, so the player is detached before it is added to the
            // next page.
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
        }

        @Override
        public void onPageSelected(int position, boolean isBottom, View itemView) {
            // With no item view, the path is still set and played, but the player is not attached
            // to a page.
            if (itemView != null) {
                ((ViewGroup) itemView.findViewById(R.id.list_player_root)).addView(videoView,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            // Lookup chain: position to vid in correlationTable, then vid to URL in vidUrls; with
            // no entry, the item's cover URL is passed as the path.
            String url = vidUrls.get(correlationTable.get(position));
            videoView.setVideoPath(url != null ? url : videoList.get(position).getCoverUrl());
            if (!onBackground) {
                videoView.start();
            }
            // Selecting the last page asks the listener for the next batch.
            if (isBottom && onRefreshDataListener != null) {
                onRefreshDataListener.onLoadMore();
            }
        }
    };

    /** Replaces the pages; the first one plays once laid out. */
    public void setData(List<AliyunVideoListBean.VideoDataBean.VideoListBean> list) {
        // Stops any pull-to-refresh spinner.
        refreshLayout.setRefreshing(false);
        if (currentPosition != -1) {
            // Stops the player and detaches it from the outgoing page before the list is replaced.
            pagerListener.onPageRelease(false, currentPosition, null);
        }
        currentPosition = -1;
        videoList = list;
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        // Returns to the top; the layout that follows calls settle, which selects page 0.
        recyclerView.scrollToPosition(0);
    }

    public void addMoreData(List<AliyunVideoListBean.VideoDataBean.VideoListBean> list) {
        adapter.addMoreData(list);
    }

    /** Registers the URL a vid stands for (the correlation table maps positions to vids). */
    public void addVid(String url, String vid) {
        vidUrls.put(vid, url);
    }

    public SparseArray<String> getCorrelationTable() {
        return correlationTable;
    }

    public void setCorrelationTable(SparseArray<String> correlationTable) {
        this.correlationTable = correlationTable;
    }

    public void setOnRefreshDataListener(OnRefreshDataListener listener) {
        onRefreshDataListener = listener;
    }

    /** Pauses playback while the screen is in the background and resumes it when back. */
    public void setOnBackground(boolean isOnBackground) {
        onBackground = isOnBackground;
        if (isOnBackground) {
            videoView.pause();
        } else if (currentPosition != -1) {
            videoView.start();
        }
    }

    public void destroy() {
        videoView.stopPlayback();
        // Clears the registered URLs; the correlation table is left as it is.
        vidUrls.clear();
    }
}
