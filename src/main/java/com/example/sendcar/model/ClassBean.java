/*
 * Models one booked lesson from a JSON record, keeping its raw fields and adding three derived
 * ones: bookDate, classTitle and classesId. parse(String) turns text into a fastjson JSONObject
 * and passes it to parse(JSONObject), which copies each key through JsonUtil. It then splits
 * fromTime, a count of minutes, into hours and minutes and builds bookDate as planDate plus
 * HH:mm:00. classTitle is built from that same bookDate string, so it has to be computed after it.
 */
package com.example.sendcar.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

import java.io.Serializable;

public class ClassBean implements Serializable {

    private String lastName;
    private String minuteId;//课程时间
    private String minuteName;//课程时间
    private String shopName;//分店
    private String type;
    private String planDate;//预约时间
    private int minute;//课程时长
    private String studentId;
    private String companyId;//总公司ID

    private String sts;
    private String stsDate;
    private String studentName;//学生名字

    /**
     * Minutes as an int; parse turns 545 into hour 9 and minute 5 for bookDate.
     */
    private int fromTime;
    /**
     * Copied as an int only; no derived string uses it.
     */
    private int toTime;
    private String planId;
    private String id;
    private String classRoomName;//哪个教室的课程
    private String musicTypeId;//课种的ID
    private String musicTypeName;//课种名称

    /**
     * Not a JSON key: parse derives it from planDate and fromTime.
     */
    private String bookDate;
    /**
     * Derived: bookDate, seconds included, followed directly by musicTypeName and 课.
     */
    private String classTitle;
    private String teacherPhoto;
    private String teacherName;


    private String zoomId;
    private String teacherId;


    /**
     * parse fills this from the id key, the same key as id, so both hold the same value.
     */
    private String classesId;


    /**
     * Read from prepareSts as a trimmed string; parse does not interpret it.
     */
    private String prepareSts;

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getClassTitle() {
        return classTitle;
    }

    public void setClassTitle(String classTitle) {
        this.classTitle = classTitle;
    }

    public String getPrepareSts() {
        return prepareSts;
    }

    public void setPrepareSts(String prepareSts) {
        this.prepareSts = prepareSts;
    }

    public String getClassesId() {
        return classesId;
    }

    public void setClassesId(String classesId) {
        this.classesId = classesId;
    }

    public String getZoomId() {
        return zoomId;
    }

    public void setZoomId(String zoomId) {
        this.zoomId = zoomId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherPhoto() {
        return teacherPhoto;
    }

    public void setTeacherPhoto(String teacherPhoto) {
        this.teacherPhoto = teacherPhoto;
    }

    public String getBookDate() {
        return bookDate;
    }

    public void setBookDate(String bookDate) {
        this.bookDate = bookDate;
    }

    public int getToTime() {
        return toTime;
    }

    public void setToTime(int toTime) {
        this.toTime = toTime;
    }

    public String getMinuteId() {
        return minuteId;
    }

    public void setMinuteId(String minuteId) {
        this.minuteId = minuteId;
    }

    public String getMinuteName() {
        return minuteName;
    }

    public void setMinuteName(String minuteName) {
        this.minuteName = minuteName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlanDate() {
        return planDate;
    }

    public void setPlanDate(String planDate) {
        this.planDate = planDate;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getSts() {
        return sts;
    }

    public void setSts(String sts) {
        this.sts = sts;
    }

    public String getStsDate() {
        return stsDate;
    }

    public void setStsDate(String stsDate) {
        this.stsDate = stsDate;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getFromTime() {
        return fromTime;
    }

    public void setFromTime(int fromTime) {
        this.fromTime = fromTime;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassRoomName() {
        return classRoomName;
    }

    public void setClassRoomName(String classRoomName) {
        this.classRoomName = classRoomName;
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


    /**
     * On a JSONException the trace is printed and null is returned; nothing is rethrown.
     */
    public static ClassBean parse(String content) {
        try {
            JSONObject json = JSON.parseObject(content);
            return parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a null object; otherwise every field is read with JsonUtil, so a missing
     * key yields whatever getTrimString or getInt give back for it.
     */
    public static ClassBean parse(JSONObject json) {
        if (json == null) return null;

        ClassBean classBean = new ClassBean();


        classBean.setLastName(JsonUtil.getTrimString(json, "lastName"));
        classBean.setMinuteId(JsonUtil.getTrimString(json, "minuteId"));
        classBean.setMinuteName(JsonUtil.getTrimString(json, "minuteName"));
        classBean.setShopName(JsonUtil.getTrimString(json, "shopName"));
        classBean.setType(JsonUtil.getTrimString(json, "type"));
        // planDate is kept as raw text and is also the date part of bookDate and classTitle.
        classBean.setPlanDate(JsonUtil.getTrimString(json, "planDate"));

        // minute, fromTime and toTime are read as ints through getInt; the rest are trimmed
        // strings.
        classBean.setMinute(JsonUtil.getInt(json, "minute"));
        classBean.setStudentId(JsonUtil.getTrimString(json, "studentId"));
        classBean.setCompanyId(JsonUtil.getTrimString(json, "companyId"));
        classBean.setSts(JsonUtil.getTrimString(json, "sts"));
        classBean.setStsDate(JsonUtil.getTrimString(json, "stsDate"));
        classBean.setStudentName(JsonUtil.getTrimString(json, "studentName"));
        classBean.setFromTime(JsonUtil.getInt(json, "fromTime"));
        classBean.setPlanId(JsonUtil.getTrimString(json, "planId"));
        classBean.setId(JsonUtil.getTrimString(json, "id"));
        classBean.setClassRoomName(JsonUtil.getTrimString(json, "classRoomName"));
        classBean.setMusicTypeId(JsonUtil.getTrimString(json, "musicTypeId"));
        classBean.setMusicTypeName(JsonUtil.getTrimString(json, "musicTypeName"));
        classBean.setToTime(JsonUtil.getInt(json, "toTime"));

        // fromTime is read again from the JSON rather than from the bean; 545 gives min 5 and hour
        // 9.
        int min = (JsonUtil.getInt(json, "fromTime")) % 60;// 得到分，fromTime 为分钟
        int hour = (JsonUtil.getInt(json, "fromTime")) / 60; // 得到时，fromTime 为分钟


        // Both strings are assigned on every path of the two if-else blocks below, so they need no
        // initial value.
        String minString;
        String hourString;

        // Pad minutes to two digits: 5 becomes 05, while 45 stays 45.
        if (min < 10) {
            minString = "0" + min;
        } else {
            minString = "" + min;
        }

        // Hours are padded the same way but not capped, so a fromTime of 1440 or more prints an
        // hour of 24 or above.
        if (hour < 10) {
            hourString = "0" + hour;
        } else {
            hourString = hour + "";
        }

        // planDate is joined as returned; if getTrimString gives null, string concatenation writes
        // the text null, so fromTime 545 would give null 09:05:00.
        String bookDate = JsonUtil.getTrimString(json, "planDate") + " " + hourString + ":" + minString + ":00";
        classBean.setBookDate(bookDate);
        classBean.setTeacherId(JsonUtil.getTrimString(json, "teacherId"));
        // The title concatenates bookDate, musicTypeName and 课 with no separators; a null
        // musicTypeName appears as the text null.
        classBean.setClassTitle(bookDate + JsonUtil.getTrimString(json, "musicTypeName") + "课");

        classBean.setTeacherPhoto(JsonUtil.getTrimString(json, "teacherPhoto"));
        classBean.setTeacherName(JsonUtil.getTrimString(json, "teacherName"));


        classBean.setZoomId(JsonUtil.getTrimString(json, "zoomId"));
        // This reads the same id key as setId, so classesId duplicates id.
        classBean.setClassesId(JsonUtil.getTrimString(json, "id"));
        classBean.setPrepareSts(JsonUtil.getTrimString(json, "prepareSts"));


        return classBean;
    }
}
