/* Stand-in for SmartRefreshLayout v1's OnRefreshListener (no registry serves v1 beside support 28). */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
