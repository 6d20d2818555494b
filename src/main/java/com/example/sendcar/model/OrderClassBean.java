/*
 * Holds one scheduled lesson read from a server JSON object, adding lesson fields to what it
 * inherits from ClassBean. parse(String) turns text into a fastjson JSONObject and hands it to
 * parse(JSONObject). That method copies keys through JsonUtil into a new bean and derives
 * lessonDate and classTitle from the "planDate", "fromTime" and "musicTypeName" keys. Several
 * fields are filled from keys whose names differ from the field names. makeInfoId is never filled
 * by parse, so it is only set through its setter.
 */
package com.example.sendcar.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

import java.io.Serializable;

/**
 * All fields declared here are Strings, so the only conversions done in this class are the time
 * formatting and title building inside parse.
 */
public class OrderClassBean extends ClassBean implements Serializable {
    /**
     * Filled by parse from the JSON key "id", not from a key named "classesId".
     */
    private String classesId; // 课程id
    private String classTitle; // 课程标题
    private String teacherId; // 教师ID
    private String musicTypeId; // 曲种id
    private String musicTypeName; // 曲种name
    /**
     * Read from the "teacherPhoto" key.
     */
    private String teacherImg; // 教师头像
    private String teacherIntoDate; // 教师入室时间
    private String studentIntoDate; // 学生入室时间
    /**
     * Read from the "sts" key.
     */
    private String classesSts; // 课程状态
    /**
     * Not read directly from JSON: parse builds it from planDate plus the zero-padded hour and
     * minute taken from fromTime.
     */
    private String lessonDate; // 上课时间
    private String lastName; // 学生名称
    private String studentId; // 学生ID
    private String zoomId; // 正式课时Id

    /**
     * parse leaves this untouched; only setMakeInfoId gives it a value.
     */
    private String makeInfoId;
    // 课程类型
    private String classesType;
    /**
     * Stored as the raw string from the "classesVideoUrl" key; medalType, read from its own key,
     * goes with it.
     */
    private String classesVideoUrl; // 老师点评视频
    private String medalType; // 老师点评视频类型
    private String studentName; // 学生name
    private String prepareImgArray; // 上课前准备图片
    private String prepareSts; // 预习状态

    public String getMakeInfoId() {
        return makeInfoId;
    }

    public void setMakeInfoId(String makeInfoId) {
        this.makeInfoId = makeInfoId;
    }

    public String getClassesSts() {
        return classesSts;
    }

    public void setClassesSts(String classesSts) {
        this.classesSts = classesSts;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getLessonDate() {
        return lessonDate;
    }

    public void setLessonDate(String lessonDate) {
        this.lessonDate = lessonDate;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getClassesId() {
        return classesId;
    }

    public void setClassesId(String classesId) {
        this.classesId = classesId;
    }

    public String getClassTitle() {
        return classTitle;
    }

    public void setClassTitle(String classTitle) {
        this.classTitle = classTitle;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getMusicTypeId() {
        return musicTypeId;
    }

    public void setMusicTypeId(String musicTypeId) {
        this.musicTypeId = musicTypeId;
    }

    public String getMusicTypeName() {
        return musicTypeName;
    }

    public void setMusicTypeName(String musicTypeName) {
        this.musicTypeName = musicTypeName;
    }

    public String getTeacherImg() {
        return teacherImg;
    }

    public void setTeacherImg(String teacherImg) {
        this.teacherImg = teacherImg;
    }

    public String getStudentIntoDate() {
        return studentIntoDate;
    }

    public String getPrepareSts() {
        return prepareSts;
    }

    public void setPrepareSts(String prepareSts) {
        this.prepareSts = prepareSts;
    }

    public void setStudentIntoDate(String studentIntoDate) {
        this.studentIntoDate = studentIntoDate;
    }

    public String getTeacherIntoDate() {
        return teacherIntoDate;
    }

    public void setTeacherIntoDate(String teacherIntoDate) {
        this.teacherIntoDate = teacherIntoDate;
    }

    public String getClassesVideoUrl() {
        return classesVideoUrl;
    }

    public void setClassesVideoUrl(String classesVideoUrl) {
        this.classesVideoUrl = classesVideoUrl;
    }

    public String getMedalType() {
        return medalType;
    }

    public void setMedalType(String medalType) {
        this.medalType = medalType;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getPrepareImgArray() {
        return prepareImgArray;
    }

    public void setPrepareImgArray(String prepareImgArray) {
        this.prepareImgArray = prepareImgArray;
    }

    /**
     * Returns null when the text is not valid JSON, because the JSONException is caught and only
     * its stack trace is printed. Other runtime exceptions are not caught and reach the caller.
     */
    public static OrderClassBean parse(String json) {
        OrderClassBean posterBean = null;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            // If parseObject yields null, parse(JSONObject) returns null at its first check, so
            // the caller still gets null rather than an empty bean.
            posterBean = parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posterBean;
    }

    /**
     * Builds a fresh bean on every call and fills it key by key; nothing is cached or shared
     * between calls.
     */
    public static OrderClassBean parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        OrderClassBean orderClassBean = new OrderClassBean();

        orderClassBean.setStudentId(JsonUtil.getTrimString(jsonObject, "studentId"));
        orderClassBean.setLastName(JsonUtil.getTrimString(jsonObject, "lastName"));
        orderClassBean.setClassesId(JsonUtil.getTrimString(jsonObject, "id"));

        // fromTime 为当天的分钟数
        int minute = JsonUtil.getInt(jsonObject, "fromTime") % 60;
        // Integer division and remainder split fromTime, so 605 gives hour 10 and minute 5. Hours
        // are not wrapped at 24, so 1500 gives hour 25.
        int hour = JsonUtil.getInt(jsonObject, "fromTime") / 60;

        // Only values below 10 get a leading zero: minute 5 becomes "05", while 45 stays "45".
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        // The same padding applies to the hour, so hour 9 becomes "09" and 14 stays "14".
        String hourStr = hour < 10 ? "0" + hour : "" + hour;

        // The result is "<planDate> HH:mm:00", for example planDate plus " 09:05:00". The class title
        // below starts with this same string, so a format change here also changes the title.
        String lessonDate = JsonUtil.getTrimString(jsonObject, "planDate") + " " + hourStr + ":" + minuteStr + ":00";
        // 上课时间
        orderClassBean.setLessonDate(lessonDate);
        // 课程标题
        orderClassBean.setClassTitle(lessonDate + JsonUtil.getTrimString(jsonObject, "musicTypeName") + "课");
        // 老师Id
        orderClassBean.setTeacherId(JsonUtil.getTrimString(jsonObject, "teacherId"));
        // 曲种
        orderClassBean.setMusicTypeId(JsonUtil.getTrimString(jsonObject, "musicTypeId"));
        // 曲种
        orderClassBean.setMusicTypeName(JsonUtil.getTrimString(jsonObject, "musicTypeName"));
        // 老师头像
        orderClassBean.setTeacherImg(JsonUtil.getTrimString(jsonObject, "teacherPhoto"));
        // 老师入室时间
        orderClassBean.setTeacherIntoDate(JsonUtil.getTrimString(jsonObject, "teacherIntoDate"));
        // 学生入室时间
        orderClassBean.setStudentIntoDate(JsonUtil.getTrimString(jsonObject, "studentIntoDate"));

        // 课程状态
        orderClassBean.setClassesSts(JsonUtil.getTrimString(jsonObject, "sts"));
        // 正式课时Id
        orderClassBean.setZoomId(JsonUtil.getTrimString(jsonObject, "zoomId"));
        // 课程类型
        orderClassBean.setClassesType(JsonUtil.getTrimString(jsonObject, "minute"));
        // 老师点评视频链接地址
        orderClassBean.setClassesVideoUrl(JsonUtil.getTrimString(jsonObject, "classesVideoUrl"));
        // 老师点评视频类型
        orderClassBean.setMedalType(JsonUtil.getTrimString(jsonObject, "medalType"));
        // 学生姓名
        orderClassBean.setStudentName(JsonUtil.getTrimString(jsonObject, "studentName"));
        // 预习老师准备图片
        orderClassBean.setPrepareImgArray(JsonUtil.getTrimString(jsonObject, "prepareImgArray"));
        // Fields inherited from ClassBean and makeInfoId are not touched here. classesType holds
        // whatever the "minute" key carried.
        return orderClassBean;
    }

    public String getZoomId() {
        return zoomId;
    }

    public void setZoomId(String zoomId) {
        this.zoomId = zoomId;
    }

    /**
     * Holds the value parse copied from the JSON key "minute".
     */
    public String getClassesType() {
        return classesType;
    }

    public void setClassesType(String classesType) {
        this.classesType = classesType;
    }
}
