package com.example.sendcar.view;

import android.widget.AbsListView;

/** Calls back when a list comes to rest with its last row shown, so the next page can be loaded. */
public class AutoLoadListener implements AbsListView.OnScrollListener {
    private final AutoLoadCallBack callBack;
    private final String moreUrl;

    public interface AutoLoadCallBack {
        void execute(String moreUrl);
    }

    public AutoLoadListener(AutoLoadCallBack callBack, String moreUrl) {
        this.callBack = callBack;
        this.moreUrl = moreUrl;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            callBack.execute(moreUrl);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
