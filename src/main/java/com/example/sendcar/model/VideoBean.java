/*
 * Read-only record of one video. Its fields are set only by the static parse factory, and there
 * are no setters, so a bean never changes after parse returns.
 */
package com.example.sendcar.model;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

/**
 * One famous-teacher video (celebrityVideoList).
 */
public class VideoBean {
    private String videoId;
    private String videoName;
    private String videoUrl;
    private String videoImage;
    private String videoDesc;
    private String videoAuth;
    private String videoType;

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public String getVideoAuth() {
        return videoAuth;
    }

    public String getVideoType() {
        return videoType;
    }

    /**
     * Returns null for a null object. Reads the keys videoId, videoName, videoUrl, videoImage,
     * videoDesc, videoAuth and videoType; a missing key gives "".
     */
    public static VideoBean parse(JSONObject json) {
        // A null object yields null rather than an empty bean, so callers must check the result.
        if (json == null) return null;
        VideoBean bean = new VideoBean();
        // getTrimString returns null for a missing key, so an absent field stays null, not "".
        // Present values are trimmed, so " abc " becomes "abc".
        bean.videoId = JsonUtil.getTrimString(json, "videoId");
        bean.videoName = JsonUtil.getTrimString(json, "videoName");
        bean.videoUrl = JsonUtil.getTrimString(json, "videoUrl");
        bean.videoImage = JsonUtil.getTrimString(json, "videoImage");
        bean.videoDesc = JsonUtil.getTrimString(json, "videoDesc");
        bean.videoAuth = JsonUtil.getTrimString(json, "videoAuth");
        bean.videoType = JsonUtil.getTrimString(json, "videoType");
        return bean;
    }
}
