package com.example.sendcar.listener;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    //   400毫秒内，判定为点击双击事件
    private static final long DOUBLE_TIME = 400;
    //   最后一次点击时间
    private long lastClickTime;

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime belongs to this instance only. Resetting it to 0 makes a third
        // quick click start a new pair.
        if (currentTime - lastClickTime < DOUBLE_TIME) {
            lastClickTime = 0;
            onDoubleClick(view);
        } else {
            lastClickTime = currentTime;
        }
    }

    public abstract void onDoubleClick(View v);
}
