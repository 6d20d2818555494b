/*
 * Holds one selected comment option: the name of the parent comment item and the name of the child
 * option chosen under it. parse(String) parses JSON text and delegates to parse(JSONObject), which
 * copies the two keys of the same names into a new bean.
 */
package com.example.sendcar.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

/**
 * Not Serializable; instances are plain pairs of Strings.
 */
public class SprResultSelectComBean {

    // 父级备注项名称
    private String parentCommentName;

    // 子级选中项名称
    private String selectCommentConfigName;

    public String getParentCommentName() {
        return parentCommentName;
    }

    public void setParentCommentName(String parentCommentName) {
        this.parentCommentName = parentCommentName;
    }

    public String getSelectCommentConfigName() {
        return selectCommentConfigName;
    }

    public void setSelectCommentConfigName(String selectCommentConfigName) {
        this.selectCommentConfigName = selectCommentConfigName;
    }

    /**
     * Malformed text gives null after the JSONException's stack trace is printed; other exceptions
     * propagate.
     */
    public static SprResultSelectComBean parse(String json) {
        SprResultSelectComBean posterBean = null;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            posterBean = parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posterBean;
    }

    /**
     * Returns null for a null object, otherwise a new bean with both names taken as JsonUtil
     * returns them.
     */
    public static SprResultSelectComBean parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        SprResultSelectComBean posterBean = new SprResultSelectComBean();
        // 父级备注项名称
        posterBean.setParentCommentName(JsonUtil.getTrimString(jsonObject, "parentCommentName"));
        // 子级选中项名称
        posterBean.setSelectCommentConfigName(JsonUtil.getTrimString(jsonObject, "selectCommentConfigName"));
        // No fallback is applied, so either name may be whatever JsonUtil returned for a missing
        // key.
        return posterBean;
    }
}
