/*
 * Holds one page of recharge records: page count, page number, page size and the list of entries
 * on that page. The outer class has only getters and setters; the nested ResultContentBean.parse
 * builds a single list entry from one JSONObject.
 */
package com.example.sendcar.model;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

import java.util.List;

public class FindRechargeBean {

    private int pagCount;
    private int pagNo;
    private int pageSize;
    /**
     * Entries for this page; the class has no parser of its own, so the list is whatever a caller
     * passes to setResultContent.
     */
    private List<ResultContentBean> resultContent;

    public int getPagCount() {
        return pagCount;
    }

    public void setPagCount(int pagCount) {
        this.pagCount = pagCount;
    }

    public int getPagNo() {
        return pagNo;
    }

    public void setPagNo(int pagNo) {
        this.pagNo = pagNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<ResultContentBean> getResultContent() {
        return resultContent;
    }

    public void setResultContent(List<ResultContentBean> resultContent) {
        this.resultContent = resultContent;
    }

    /**
     * One recharge record with two amounts, actualMoney and displayMoney, kept apart as doubles.
     */
    public static class ResultContentBean {

        private double actualMoney;
        /**
         * Read with getLong and held as a number; no conversion to a date is done here.
         */
        private long createDate;
        private double displayMoney;
        private String id;
        private String mealName;
        private String remarks;

        /**
         * Returns null for null input; unlike ArticleBean and ClassBean, it reads id, mealName and
         * remarks with getString rather than getTrimString.
         */
        public static ResultContentBean parse(JSONObject json) {
            if (json == null) return null;
            ResultContentBean info = new ResultContentBean();
            // Amounts are doubles, so values such as 0.1 are stored as binary approximations.
            info.setActualMoney(JsonUtil.getDouble(json, "actualMoney"));
            info.setCreateDate(JsonUtil.getLong(json, "createDate"));
            info.setDisplayMoney(JsonUtil.getDouble(json, "displayMoney"));
            info.setId(JsonUtil.getString(json, "id"));
            info.setMealName(JsonUtil.getString(json, "mealName"));
            info.setRemarks(JsonUtil.getString(json, "remarks"));
            return info;
        }

        public double getActualMoney() {
            return actualMoney;
        }

        public void setActualMoney(double actualMoney) {
            this.actualMoney = actualMoney;
        }

        public long getCreateDate() {
            return createDate;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public double getDisplayMoney() {
            return displayMoney;
        }

        public void setDisplayMoney(double displayMoney) {
            this.displayMoney = displayMoney;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMealName() {
            return mealName;
        }

        public void setMealName(String mealName) {
            this.mealName = mealName;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }
    }
}
