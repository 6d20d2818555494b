/*
 * Callbacks for a pager: setup finished, a page's view released, and a page selected.
 */
package com.example.sendcar.listener;

import android.view.View;

/**
 * 页面切换状态监听
 */
public interface OnViewPagerListener {
    void onInitComplete();
    void onPageRelease(boolean isNext,int position,View itemView);
    void onPageSelected(int position, boolean isBottom, View itemView);
}
