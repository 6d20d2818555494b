/* Stand-in for SmartRefreshLayout v1's OnLoadMoreListener (no registry serves v1 beside support 28). */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
