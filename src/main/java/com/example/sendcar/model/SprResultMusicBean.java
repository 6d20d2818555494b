/*
 * Gathers a practice result: the original recording address, the reviewed recordings, the chapter
 * name, a reviewed flag and the teacher's comment lines. parse(String) parses JSON text and passes
 * the object to parse(JSONObject). That method fills five fields and turns the "commentDetails"
 * array into a list of strings. selectCommentList and mupSelectCommentList start as empty lists
 * and are never filled by parse.
 */
package com.example.sendcar.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * afterMusicUrlList is kept as the fastjson JSONArray itself, while commentDetails is copied into
 * a plain List of String.
 */
public class SprResultMusicBean {

    // 是否点评
    private String isPractise;

    // 初样文件链接
    private String beforeMusicUrl;

    // 点评后文件
    private JSONArray afterMusicUrlList;

    // 老师点评
    private List<String> commentDetails;

    // 选择的点评
    private List<SprResultSelectComBean> selectCommentList = new ArrayList<>();

    // 老师点评mup
    private List<JSONObject> mupSelectCommentList = new ArrayList<>();

    // 章节名称
    private String plMusicChapterName;

    public String getIsPractise() {
        return isPractise;
    }

    public void setIsPractise(String isPractise) {
        this.isPractise = isPractise;
    }

    public String getBeforeMusicUrl() {
        return beforeMusicUrl;
    }

    public void setBeforeMusicUrl(String beforeMusicUrl) {
        this.beforeMusicUrl = beforeMusicUrl;
    }

    /**
     * Returns the stored array object itself, so changes made through it also show in this bean.
     */
    public JSONArray getAfterMusicUrlList() {
        return afterMusicUrlList;
    }

    public void setAfterMusicUrlList(JSONArray afterMusicUrlList) {
        this.afterMusicUrlList = afterMusicUrlList;
    }

    public String getPlMusicChapterName() {
        return plMusicChapterName;
    }

    public void setPlMusicChapterName(String plMusicChapterName) {
        this.plMusicChapterName = plMusicChapterName;
    }

    public List<String> getCommentDetails() {
        return commentDetails;
    }

    public void setCommentDetails(List<String> commentDetails) {
        this.commentDetails = commentDetails;
    }

    /**
     * Starts as an empty list; parse never adds to it, so it only gains entries through the setter
     * or the returned list.
     */
    public List<SprResultSelectComBean> getSelectCommentList() {
        return selectCommentList;
    }

    public void setSelectCommentList(List<SprResultSelectComBean> selectCommentList) {
        this.selectCommentList = selectCommentList;
    }

    public List<JSONObject> getMupSelectCommentList() {
        return mupSelectCommentList;
    }

    public void setMupSelectCommentList(List<JSONObject> mupSelectCommentList) {
        this.mupSelectCommentList = mupSelectCommentList;
    }

    /**
     * A JSONException from bad text is caught and printed, and null is returned. Exceptions thrown
     * inside parse(JSONObject) are not caught.
     */
    public static SprResultMusicBean parse(String json) {
        SprResultMusicBean posterBean = null;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            posterBean = parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posterBean;
    }

    public static SprResultMusicBean parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        SprResultMusicBean posterBean = new SprResultMusicBean();
        // 初样文件
        posterBean.setBeforeMusicUrl(JsonUtil.getTrimString(jsonObject, "beforeMusicUrl"));
        // 点评后文件
        posterBean.setAfterMusicUrlList(JsonUtil.getJSONArray(jsonObject, "afterMusicUrlList"));
        // 章节名称
        posterBean.setPlMusicChapterName(JsonUtil.getTrimString(jsonObject, "plMusicChapterName"));

        // This array drives the loop below through its size() call.
        JSONArray commentDetails = JsonUtil.getJSONArray(jsonObject, "commentDetails");
        // 是否点评, 为空时默认 Y
        String isPractise = JsonUtil.getTrimString(jsonObject, "isPractise");
        // TextUtils.isEmpty is true for both null and "", so a missing key and an empty value both
        // end up as "Y".
        if (TextUtils.isEmpty(isPractise)) {
            isPractise = "Y";
        }
        posterBean.setIsPractise(isPractise);

        // Copies into a new ArrayList, so the bean's list does not depend on the JSON array after
        // parse returns.
        List<String> commentList = new ArrayList<>();
        for (int i = 0; i < commentDetails.size(); i++) {
            // Each element is cast to String, so the array must hold strings; any other element
            // type throws ClassCastException.
            commentList.add((String) commentDetails.get(i));
        }
        posterBean.setCommentDetails(commentList);
        return posterBean;
    }
}
