package com.example.sendcar.model;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

/**
 * One piece of the music library (musicList).
 */
public class MusicBean {
    private String musicId;
    private String musicName;
    private String author;
    private String introduction;
    private String imageUrl;

    public String getMusicId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getAuthor() {
        return author;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns null for a null object. Reads the keys musicId, musicName, author, introduction and
     * imageUrl; a missing key gives "".
     */
    public static MusicBean parse(JSONObject json) {
        if (json == null) return null;
        MusicBean bean = new MusicBean();
        bean.musicId = JsonUtil.getTrimString(json, "musicId");
        bean.musicName = JsonUtil.getTrimString(json, "musicName");
        bean.author = JsonUtil.getTrimString(json, "author");
        bean.introduction = JsonUtil.getTrimString(json, "introduction");
        bean.imageUrl = JsonUtil.getTrimString(json, "imageUrl");
        return bean;
    }
}
