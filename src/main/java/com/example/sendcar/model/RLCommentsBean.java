/*
 * Represents one user comment on a chapter: who wrote it, when, the text and an image value.
 * parse(String) parses JSON text and passes the object to parse(JSONObject), which copies five
 * keys into a new bean. Only userName and imgContent are replaced by an empty string when JsonUtil
 * returns null.
 */
package com.example.sendcar.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

import java.io.Serializable;

/**
 * Serializable, and every field is a String read from a key of the same name.
 */
public class RLCommentsBean implements Serializable {
    private String actionDate; // 回答日期
    private String chapterId; // 章节id
    private String userName; // 用户名称
    private String userHeadImg; // 用户头像
    private String content; // 评论
    private String imgContent; // 评论Img

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImgContent() {
        return imgContent;
    }

    public void setImgContent(String imgContent) {
        this.imgContent = imgContent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A JSONException from malformed text is caught and printed, and null is returned. Any other
     * exception is not caught here.
     */
    public static RLCommentsBean parse(String json) {
        RLCommentsBean posterBean = null;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            posterBean = parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posterBean;
    }

    /**
     * Returns null for a null object, so callers handling lists must expect null entries only when
     * they pass null in.
     */
    public static RLCommentsBean parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        RLCommentsBean posterBean = new RLCommentsBean();

        // 用户头像
        posterBean.setUserHeadImg(JsonUtil.getTrimString(jsonObject, "userHeadImg"));
        // 回答日期
        posterBean.setActionDate(JsonUtil.getTrimString(jsonObject, "actionDate"));
        // 章节id
        posterBean.setChapterId(JsonUtil.getTrimString(jsonObject, "chapterId"));
        // 评论
        posterBean.setContent(JsonUtil.getTrimString(jsonObject, "content"));
        // 用户名称
        String userName = JsonUtil.getTrimString(jsonObject, "userName");
        // A null userName becomes an empty string, so the getter never returns null for a parsed
        // bean. userHeadImg, actionDate, chapterId and content get no such fallback.
        posterBean.setUserName(userName == null ? "" : userName);
        // 评论Img
        String imgContent = JsonUtil.getTrimString(jsonObject, "imgContent");
        // imgContent gets the same empty-string fallback, so a comment without an image yields ""
        // rather than null.
        posterBean.setImgContent(imgContent == null ? "" : imgContent);

        return posterBean;
    }
}
