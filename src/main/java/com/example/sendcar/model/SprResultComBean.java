/*
 * Holds one name and value pair from a teacher's comment details. parse(String) parses JSON text
 * and passes the object to parse(JSONObject), which copies the "commentDetailName" and
 * "commentDetailValue" keys into a new bean. Both values stay as the strings JsonUtil returns.
 */
package com.example.sendcar.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

/**
 * Unlike several other beans here, this one is not Serializable.
 */
public class SprResultComBean {
    private String commentDetailName;
    private String commentDetailValue;

    public String getCommentDetailName() {
        return commentDetailName;
    }

    public void setCommentDetailName(String commentDetailName) {
        this.commentDetailName = commentDetailName;
    }

    public String getCommentDetailValue() {
        return commentDetailValue;
    }

    public void setCommentDetailValue(String commentDetailValue) {
        this.commentDetailValue = commentDetailValue;
    }

    /**
     * Returns null when the text is malformed JSON; the JSONException is caught and only printed.
     */
    public static SprResultComBean parse(String json) {
        SprResultComBean posterBean = null;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            posterBean = parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posterBean;
    }

    /**
     * Returns null for a null object; each call otherwise creates an independent bean.
     */
    public static SprResultComBean parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        SprResultComBean posterBean = new SprResultComBean();

        // 点评详情名称
        posterBean.setCommentDetailName(JsonUtil.getTrimString(jsonObject, "commentDetailName"));
        // 点评详情值
        posterBean.setCommentDetailValue(JsonUtil.getTrimString(jsonObject, "commentDetailValue"));
        // No default is applied, so either field is exactly what JsonUtil returned for its key.
        return posterBean;
    }
}
