/*
 * Two callbacks a view uses to ask for more data or a full reload.
 */
package com.example.sendcar.listener;

public interface OnRefreshDataListener {
    void onLoadMore();

    void onRefresh();
}
