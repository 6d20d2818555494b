package com.example.sendcar.model;

/**
 * Desc 视频播放源类型
 */
public enum VideoSourceType {
    TYPE_URL,//直接url
    TYPE_STS,//令牌
    TYPE_LIVE,//直播地址
    /**
     * Marks a video source that should not be displayed.
     */
    TYPE_ERROR_NOT_SHOW//错误视频,不显示
}
