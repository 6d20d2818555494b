/* Stand-in for SmartRefreshLayout v1's RefreshLayout (no registry serves v1 beside support 28): what a listener may call back. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
