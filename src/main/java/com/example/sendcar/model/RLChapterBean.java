/*
 * Carries one course chapter as sent by the server: its name, description, media addresses,
 * prices, counters, purchase and limit flags, and its open and close times. parse(String) parses
 * JSON text and delegates to parse(JSONObject), which copies each key through JsonUtil into a new
 * bean. Several JSON keys differ from the field names, such as "id", "coverImg", "fineCount" and
 * "timeOutFlag", so renaming either side breaks the mapping. Every value stays a String, including
 * prices and counts. parse sets every field except chapterCreateDate.
 */
package com.example.sendcar.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

import java.io.Serializable;

/**
 * Serializable with String-only fields, so a whole chapter can be written out as one object.
 */
public class RLChapterBean implements Serializable {
    private String chapterId; // 章节id
    private String chapterName; // 章节名称
    private String chapterDesc; // 章节描述
    private String chapterCoverImg; // 封面路径地址
    private String chapterContentUrl; // 章节内容地址
    /**
     * Kept as the text from the "price" key. Nothing here converts it to a number, so callers must
     * parse it before doing arithmetic.
     */
    private String chapterPrice; // 章节价格
    /**
     * Read from the "linePrice" key and kept separate from chapterPrice; the two are never
     * compared or combined in this class.
     */
    private String chapterLinePrice; // 章节线上价格
    /**
     * The three counters come from the "playCount", "fineCount" and "shareCount" keys and stay
     * strings.
     */
    private String chapterPlay; // 章节播放次数
    private String chapterFine; // 章节点赞次数
    private String chapterShare; // 章节分享次数
    private String chapterStatus; // 章节状态
    /**
     * No JSON key feeds this field in parse, so it stays null unless setChapterCreateDate is
     * called.
     */
    private String chapterCreateDate; // 创建时间
    private String chapterMinute; // 章节分钟数
    /**
     * Copied from the "isBuy" key as a string; this class does not interpret the value as true or
     * false.
     */
    private String chapterBuy; // 是否购买
    private String chapterSort; // 章节排序
    /**
     * Copied from the JSON key "timeOutFlag", which is spelled differently from this field.
     */
    private String timeOutFlage; // 限购状态
    /**
     * The open and close times come from the "beginDate" and "endDate" keys, even though the
     * fields end in Time.
     */
    private String beginTime; // 开课时间
    private String endTime; // 闭课时间

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTimeOutFlage() {
        return timeOutFlage;
    }

    public void setTimeOutFlage(String timeOutFlage) {
        this.timeOutFlage = timeOutFlage;
    }

    public String getChapterSort() {
        return chapterSort;
    }

    public void setChapterSort(String chapterSort) {
        this.chapterSort = chapterSort;
    }

    public String getChapterBuy() {
        return chapterBuy;
    }

    public void setChapterBuy(String chapterBuy) {
        this.chapterBuy = chapterBuy;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterDesc() {
        return chapterDesc;
    }

    public void setChapterDesc(String chapterDesc) {
        this.chapterDesc = chapterDesc;
    }

    public String getChapterCoverImg() {
        return chapterCoverImg;
    }

    public void setChapterCoverImg(String chapterCoverImg) {
        this.chapterCoverImg = chapterCoverImg;
    }

    public String getChapterContentUrl() {
        return chapterContentUrl;
    }

    public void setChapterContentUrl(String chapterContentUrl) {
        this.chapterContentUrl = chapterContentUrl;
    }

    public String getChapterPrice() {
        return chapterPrice;
    }

    public void setChapterPrice(String chapterPrice) {
        this.chapterPrice = chapterPrice;
    }

    public String getChapterLinePrice() {
        return chapterLinePrice;
    }

    public void setChapterLinePrice(String chapterLinePrice) {
        this.chapterLinePrice = chapterLinePrice;
    }

    public String getChapterPlay() {
        return chapterPlay;
    }

    public void setChapterPlay(String chapterPlay) {
        this.chapterPlay = chapterPlay;
    }

    public String getChapterFine() {
        return chapterFine;
    }

    public void setChapterFine(String chapterFine) {
        this.chapterFine = chapterFine;
    }

    public String getChapterShare() {
        return chapterShare;
    }

    public void setChapterShare(String chapterShare) {
        this.chapterShare = chapterShare;
    }

    public String getChapterStatus() {
        return chapterStatus;
    }

    public void setChapterStatus(String chapterStatus) {
        this.chapterStatus = chapterStatus;
    }

    public String getChapterMinute() {
        return chapterMinute;
    }

    public void setChapterMinute(String chapterMinute) {
        this.chapterMinute = chapterMinute;
    }

    public String getChapterCreateDate() {
        return chapterCreateDate;
    }

    public void setChapterCreateDate(String chapterCreateDate) {
        this.chapterCreateDate = chapterCreateDate;
    }

    /**
     * Returns null for text that fails with a JSONException, which is caught and printed. Other
     * exceptions propagate to the caller.
     */
    public static RLChapterBean parse(String json) {
        RLChapterBean posterBean = null;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            posterBean = parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posterBean;
    }

    /**
     * Returns null for a null object; otherwise it makes a new bean on each call.
     */
    public static RLChapterBean parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        RLChapterBean posterBean = new RLChapterBean();

        // 章节id
        posterBean.setChapterId(JsonUtil.getTrimString(jsonObject, "id"));
        // 章节名称
        posterBean.setChapterName(JsonUtil.getTrimString(jsonObject, "chapterName"));
        // 章节描述
        posterBean.setChapterDesc(JsonUtil.getTrimString(jsonObject, "chapterDesc"));
        // 封面路径地址
        posterBean.setChapterCoverImg(JsonUtil.getTrimString(jsonObject, "coverImg"));
        // 章节内容地址
        posterBean.setChapterContentUrl(JsonUtil.getTrimString(jsonObject, "contentUrl"));
        // 章节点赞次数
        posterBean.setChapterFine(JsonUtil.getTrimString(jsonObject, "fineCount"));
        // 章节播放次数
        posterBean.setChapterPlay(JsonUtil.getTrimString(jsonObject, "playCount"));
        // 章节分享次数
        posterBean.setChapterShare(JsonUtil.getTrimString(jsonObject, "shareCount"));
        // 章节线上价格
        posterBean.setChapterLinePrice(JsonUtil.getTrimString(jsonObject, "linePrice"));
        // 章节价格
        posterBean.setChapterPrice(JsonUtil.getTrimString(jsonObject, "price"));
        // 章节状态
        posterBean.setChapterStatus(JsonUtil.getTrimString(jsonObject, "status"));
        // 章节分钟数
        posterBean.setChapterMinute(JsonUtil.getTrimString(jsonObject, "minute"));
        // 是否购买
        posterBean.setChapterBuy(JsonUtil.getTrimString(jsonObject, "isBuy"));
        // 章节排序
        posterBean.setChapterSort(JsonUtil.getTrimString(jsonObject, "sort"));
        // 章节限购状态
        posterBean.setTimeOutFlage(JsonUtil.getTrimString(jsonObject, "timeOutFlag"));
        // The JSON keys end in "Date" while the setters end in "Time"; both ends of this mapping
        // must change together.
        posterBean.setBeginTime(JsonUtil.getTrimString(jsonObject, "beginDate"));
        posterBean.setEndTime(JsonUtil.getTrimString(jsonObject, "endDate"));
        // Every field except chapterCreateDate has now been assigned, though each value is
        // whatever JsonUtil returned for its key.
        return posterBean;
    }
}
