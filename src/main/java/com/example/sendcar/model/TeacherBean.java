/*
 * Holds one teacher's profile as plain strings and builds it from a JSON response. The text
 * overload of parse turns the response into a fastjson JSONObject and hands it to the object
 * overload. The object overload creates a new bean and fills every field through its setter,
 * reading one JSON key each through JsonUtil.getTrimString. The getters and setters only read and
 * write their own field, so a bean can also be filled by hand in any order.
 */
package com.example.sendcar.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

import java.io.Serializable;

//教师
@SuppressWarnings("serial")
public class TeacherBean implements Serializable {
    /////////////////////////////非功能性变量/////////////////////////////
    private String teacherId;//教师ID
    private String teacherUrl;    //教师照片url
    private String teacherName;    //教师姓名
    private String teacherType;    //教师类型（专业技术）
    private String teacherTel;    //教师联系电话

    /**
     * Counts and durations are kept as text exactly as the JSON gives them, so a caller that needs
     * arithmetic has to convert them itself.
     */
    private String classOverNum;//结课数
    /**
     * parse fills this field from the JSON key "classDuration", not from a key matching the field
     * name.
     */
    private String classaAddNum;//开课数
    /**
     * parse fills this field from the JSON key "teacherClassAvg".
     */
    private String classAvg;//平均上课时长
    private String seniority ;//入职年限
    private String graduateUniversity ;//毕业院校
    private String teachSpecialty ;//教学专长
    private String experience ;//经历


    /////////////////////////////功能性变量/////////////////////////////
    private String teacherInfo;//教师简介
    private String teacherLevel;//教师等级
    private String teacherSex;    //教师性别

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherUrl() {
        return teacherUrl;
    }

    public void setTeacherUrl(String teacherUrl) {
        this.teacherUrl = teacherUrl;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(String teacherType) {
        this.teacherType = teacherType;
    }

    public String getTeacherTel() {
        return teacherTel;
    }

    public void setTeacherTel(String teacherTel) {
        this.teacherTel = teacherTel;
    }

    public String getClassOverNum() {
        return classOverNum;
    }

    public void setClassOverNum(String classOverNum) {
        this.classOverNum = classOverNum;
    }

    public String getClassaAddNum() {
        return classaAddNum;
    }

    public void setClassaAddNum(String classaAddNum) {
        this.classaAddNum = classaAddNum;
    }

    public String getTeacherInfo() {
        return teacherInfo;
    }

    public String getTeacherLevel() {
        return teacherLevel;
    }

    public void setTeacherLevel(String teacherLevel) {
        this.teacherLevel = teacherLevel;
    }

    public String getTeacherSex() {
        return teacherSex;
    }

    public void setTeacherSex(String teacherSex) {
        this.teacherSex = teacherSex;
    }

    public void setTeacherInfo(String teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    public String getClassAvg() {
        return classAvg;
    }

    public void setClassAvg(String classAvg) {
        this.classAvg = classAvg;
    }

    public String getSeniority() {
        return seniority;
    }

    public void setSeniority(String seniority) {
        this.seniority = seniority;
    }

    public String getGraduateUniversity() {
        return graduateUniversity;
    }

    public void setGraduateUniversity(String graduateUniversity) {
        this.graduateUniversity = graduateUniversity;
    }

    public String getTeachSpecialty() {
        return teachSpecialty;
    }

    public void setTeachSpecialty(String teachSpecialty) {
        this.teachSpecialty = teachSpecialty;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    /**
     * Entry point for raw response text; it returns null when parsing fails, so callers must check
     * for null before using the bean.
     */
    public static TeacherBean parse(String respJson) {
        try {
            JSONObject respJO = JSON.parseObject(respJson);
            // Parsing of the fields is delegated, so both overloads apply one key mapping; a null
            // JSONObject from parseObject reaches the null check there.
            TeacherBean parseBean = parse(respJO);
            return parseBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Also usable directly when a teacher object is nested inside a larger JSON response that has
     * already been parsed.
     */
    public static TeacherBean parse(JSONObject jo) {
        // A missing object gives null rather than a bean with empty fields, which keeps the null
        // contract of the text overload.
        if (jo == null) {
            return null;
        }
        TeacherBean teacherBean = new TeacherBean();

        // Each key is read on its own, so a key missing from the JSON affects only its own field
        // and not the others.
        teacherBean.setTeacherId(JsonUtil.getTrimString(jo, "teacherId"));
        teacherBean.setTeacherUrl(JsonUtil.getTrimString(jo, "teacherUrl"));
        teacherBean.setTeacherName(JsonUtil.getTrimString(jo, "teacherName"));
        teacherBean.setTeacherType(JsonUtil.getTrimString(jo, "teacherType"));
        teacherBean.setTeacherTel(JsonUtil.getTrimString(jo, "teacherTel"));
        teacherBean.setClassOverNum(JsonUtil.getTrimString(jo, "classOverNum"));
        // Mapping rule: JSON "classDuration" fills classaAddNum (getClassaAddNum), so renaming
        // either side here changes what that getter returns.
        teacherBean.setClassaAddNum(JsonUtil.getTrimString(jo, "classDuration"));
        teacherBean.setTeacherInfo(JsonUtil.getTrimString(jo, "teacherInfo"));
        teacherBean.setTeacherLevel(JsonUtil.getTrimString(jo, "teacherLevel"));
        teacherBean.setTeacherSex(JsonUtil.getTrimString(jo, "teacherSex"));
        // Mapping rule: JSON "teacherClassAvg" fills classAvg.
        teacherBean.setClassAvg(JsonUtil.getTrimString(jo, "teacherClassAvg"));
        teacherBean.setSeniority(JsonUtil.getTrimString(jo, "seniority"));
        teacherBean.setGraduateUniversity(JsonUtil.getTrimString(jo, "graduateUniversity"));
        teacherBean.setTeachSpecialty(JsonUtil.getTrimString(jo, "teachSpecialty"));
        teacherBean.setExperience(JsonUtil.getTrimString(jo, "experience"));
        return teacherBean;
    }
}
