/*
 * Holds one homework answer for a drill: the answer id, the author's name and avatar, the date,
 * and text, image and video answer parts. parse(String) parses JSON text and delegates to
 * parse(JSONObject), which copies each key through JsonUtil into a new bean. The date may come
 * from either of two keys.
 */
package com.example.sendcar.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

import java.io.Serializable;

/**
 * Serializable; all seven fields are Strings.
 */
public class RLDrillBean implements Serializable {
    /**
     * Read from the "answerId" key.
     */
    private String answerId; // 作业id
    private String actionDate; // 回答日期
    private String userHeadImg; // 用户头像img
    private String userName; // 用户名称
    /**
     * The text, image and video parts are stored as separate raw strings from their own keys;
     * nothing here splits or decodes them.
     */
    private String wordsAnswer; // 作业文字
    private String imgAnswer; // 作业图片
    private String videoAnswer; // 作业视频

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public String getWordsAnswer() {
        return wordsAnswer;
    }

    public void setWordsAnswer(String wordsAnswer) {
        this.wordsAnswer = wordsAnswer;
    }

    public String getImgAnswer() {
        return imgAnswer;
    }

    public void setImgAnswer(String imgAnswer) {
        this.imgAnswer = imgAnswer;
    }

    public String getVideoAnswer() {
        return videoAnswer;
    }

    public void setVideoAnswer(String videoAnswer) {
        this.videoAnswer = videoAnswer;
    }

    /**
     * Malformed text gives null after the JSONException's stack trace is printed. Other exceptions
     * still propagate.
     */
    public static RLDrillBean parse(String json) {
        RLDrillBean posterBean = null;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            posterBean = parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posterBean;
    }

    /**
     * Returns null for a null object. actionDate is read from the server's "createDate", or from
     * "actionDate" in a drill the list hands on as the bean's own JSON. No field gets an empty-string
     * fallback, so each may be null.
     */
    public static RLDrillBean parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        RLDrillBean posterBean = new RLDrillBean();

        // 用户头像
        posterBean.setUserHeadImg(JsonUtil.getTrimString(jsonObject, "userHeadImg"));
        // 用户名称
        posterBean.setUserName(JsonUtil.getTrimString(jsonObject, "userName"));
        // 作业id
        posterBean.setAnswerId(JsonUtil.getTrimString(jsonObject, "answerId"));
        // 作业文字
        posterBean.setWordsAnswer(JsonUtil.getTrimString(jsonObject, "wordsAnswer"));
        // 作业图片
        posterBean.setImgAnswer(JsonUtil.getTrimString(jsonObject, "imgAnswer"));
        // 作业视频
        posterBean.setVideoAnswer(JsonUtil.getTrimString(jsonObject, "videoAnswer"));
        // 回答日期
        posterBean.setActionDate(jsonObject.containsKey("createDate") ? JsonUtil.getTrimString(jsonObject, "createDate")
                : JsonUtil.getTrimString(jsonObject, "actionDate"));
        // containsKey only checks that the key is present, so a "createDate" key holding null or
        // blank text still wins, and any "actionDate" in the same object is ignored.
        return posterBean;
    }
}
