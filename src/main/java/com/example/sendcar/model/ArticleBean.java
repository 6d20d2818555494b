/*
 * Holds one article's content URL, id, title, description, push time and image, and builds it from
 * JSON. parse(String) turns text into a fastjson JSONObject and hands it to parse(JSONObject),
 * which reads each key through JsonUtil.getTrimString into a new bean. If fastjson throws a
 * JSONException, the text overload prints the trace and returns null. The object overload returns
 * null for a null object.
 */
package com.example.sendcar.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

import java.io.Serializable;

public class ArticleBean implements Serializable {
    private String articleContentUrl;// 文章内容的URL(用于文章的具体内容显示)
    private String articleID;
    private String articleTitle;
    private String articleDesc;
    /**
     * When parse builds the bean, a null pushDate is stored as an empty string instead.
     */
    private String articlePushTime;

    private String articleImage;


    public String getArticlePushTime() {
        return articlePushTime;
    }

    public void setArticlePushTime(String articlePushTime) {
        this.articlePushTime = articlePushTime;
    }

    public String getArticleImage() {
        return articleImage;
    }

    public void setArticleImage(String articleImage) {
        this.articleImage = articleImage;
    }

    public String getArticleContentUrl() {
        return articleContentUrl;
    }

    public void setArticleContentUrl(String articleContentUrl) {
        this.articleContentUrl = articleContentUrl;
    }

    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleDesc() {
        return articleDesc;
    }

    public void setArticleDesc(String articleDesc) {
        this.articleDesc = articleDesc;
    }

    /**
     * Errors are not rethrown: a JSONException is printed and the caller gets null, so results
     * must be checked.
     */
    public static ArticleBean parse(String content) {
        try {
            JSONObject json = JSON.parseObject(content);
            return parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * img, contentUrl, id and title are stored exactly as getTrimString returns them and may be
     * null; only desc and pushDate get an empty-string fallback.
     */
    public static ArticleBean parse(JSONObject json) {
        if (json == null) return null;
        ArticleBean articleBean = new ArticleBean();
        articleBean.setArticleImage(JsonUtil.getTrimString(json, "img"));
        articleBean.setArticleContentUrl(JsonUtil.getTrimString(json, "contentUrl"));
        articleBean.setArticleID(JsonUtil.getTrimString(json, "id"));
        articleBean.setArticleTitle(JsonUtil.getTrimString(json, "title"));
        String desc = JsonUtil.getTrimString(json, "desc");
        if (desc == null) {
            desc = "";
        }
        articleBean.setArticleDesc(desc);

        String pushDate = JsonUtil.getTrimString(json, "pushDate");
        if (pushDate == null) {
            pushDate = "";
        }
        articleBean.setArticlePushTime(pushDate);
        return articleBean;
    }
}
