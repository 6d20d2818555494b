/*
 * Wraps a list of group classes, each a ManyPersonClassesListBean carrying its teachers as
 * TeacherListBean entries. Each nested bean has a static parse that builds it from one JSONObject.
 * Each also implements Parcelable, writing its fields in writeToParcel and reading them back in a
 * Parcel constructor in the same order. ManyPersonClassesListBean.parse derives a start time and a
 * title from planDate and fromTime, but it does not set teacherList, which is only set through
 * setTeacherList.
 */
package com.example.sendcar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder with no parse method and not Parcelable; only the nested beans are.
 */
public class MoreClassroomBean {

    private List<ManyPersonClassesListBean> manyPersonClassesList;

    public List<ManyPersonClassesListBean> getManyPersonClassesList() {
        return manyPersonClassesList;
    }

    public void setManyPersonClassesList(List<ManyPersonClassesListBean> manyPersonClassesList) {
        this.manyPersonClassesList = manyPersonClassesList;
    }

    public static class ManyPersonClassesListBean implements Parcelable {

        private String classesName;// 课种类型

        private String beginTime;//时间
        private String classesTitle;

        /**
         * parse fills this from the minute key, as text.
         */
        private String classesType;
        private String musicImgUrl;
        /**
         * Text copy of the studentCount key; studentCount below holds the same key as an int.
         */
        private String personCount;
        private String plManyClassesId;
        private String sts;
        private int studentCount;
        /**
         * Left null by parse; only setTeacherList assigns it.
         */
        private List<TeacherListBean> teacherList;

        /**
         * Returns null for a null object; otherwise every field except teacherList is filled from
         * the JSON.
         */
        public static ManyPersonClassesListBean parse(JSONObject json) {
            if (json == null) return null;
            ManyPersonClassesListBean ManyPersonClass = new ManyPersonClassesListBean();


            // fromTime is a count of minutes and is read twice; min and hour feed both beginTime
            // and classesTitle.
            int min = (JsonUtil.getInt(json, "fromTime")) % 60;// 得到分，fromTime 为分钟
            int hour = (JsonUtil.getInt(json, "fromTime")) / 60; // 得到时，fromTime 为分钟

            // As in ClassBean, each part is padded to two digits: fromTime 545 gives "<planDate>
            // 09:05:00".
            String hourMin = (hour < 10 ? "0" + hour : "" + hour) + ":" + (min < 10 ? "0" + min : "" + min);
            // planDate comes from getTrimString here and in the title, while musicTypeName in the
            // title comes from getString; a null from either is written as the text null.
            ManyPersonClass.setBeginTime(JsonUtil.getTrimString(json, "planDate") + " " + hourMin + ":" + "00");
            // The title has no seconds and no separator before the course name: "<planDate>
            // 09:05", then musicTypeName, then 课.
            ManyPersonClass.setClassesTitle(JsonUtil.getTrimString(json, "planDate") + " " + hourMin + JsonUtil.getString(json, "musicTypeName") + "课");

            ManyPersonClass.setClassesType(JsonUtil.getString(json, "minute"));

            ManyPersonClass.setMusicImgUrl(JsonUtil.getString(json, "musicImgUrl"));

            ManyPersonClass.setPersonCount(JsonUtil.getString(json, "studentCount"));

            ManyPersonClass.setPlManyClassesId(JsonUtil.getString(json, "id"));

            ManyPersonClass.setSts(JsonUtil.getString(json, "sts"));

            ManyPersonClass.setStudentCount(JsonUtil.getInt(json, "studentCount"));

            // classesName repeats musicTypeName, which is also embedded in classesTitle.
            ManyPersonClass.setClassesName(JsonUtil.getString(json, "musicTypeName"));

            return ManyPersonClass;
        }

        public String getClassesName() {
            return classesName;
        }

        public void setClassesName(String classesName) {
            this.classesName = classesName;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getClassesTitle() {
            return classesTitle;
        }

        public void setClassesTitle(String classesTitle) {
            this.classesTitle = classesTitle;
        }

        public String getClassesType() {
            return classesType;
        }

        public void setClassesType(String classesType) {
            this.classesType = classesType;
        }

        public String getMusicImgUrl() {
            return musicImgUrl;
        }

        public void setMusicImgUrl(String musicImgUrl) {
            this.musicImgUrl = musicImgUrl;
        }

        public String getPersonCount() {
            return personCount;
        }

        public void setPersonCount(String personCount) {
            this.personCount = personCount;
        }

        public String getPlManyClassesId() {
            return plManyClassesId;
        }

        public void setPlManyClassesId(String plManyClassesId) {
            this.plManyClassesId = plManyClassesId;
        }

        public String getSts() {
            return sts;
        }

        public void setSts(String sts) {
            this.sts = sts;
        }

        public int getStudentCount() {
            return studentCount;
        }

        public void setStudentCount(int studentCount) {
            this.studentCount = studentCount;
        }

        public List<TeacherListBean> getTeacherList() {
            return teacherList;
        }

        public void setTeacherList(List<TeacherListBean> teacherList) {
            this.teacherList = teacherList;
        }

        /**
         * One teacher of a group class; parse maps teacherId, teacherPhoto and teacherName onto
         * userId, userImage and userName.
         */
        public static class TeacherListBean implements Parcelable {

            private String isSpeaker;
            private String userId;
            private String userImage;
            private String userName;


            public static TeacherListBean parse(JSONObject json) {
                if (json == null) return null;
                TeacherListBean info = new TeacherListBean();
                // isSpeaker is always Y after parse, whatever the JSON holds.
                info.setIsSpeaker("Y");
                info.setUserId(JsonUtil.getString(json, "teacherId"));
                info.setUserImage(JsonUtil.getString(json, "teacherPhoto"));
                info.setUserName(JsonUtil.getString(json, "teacherName"));
                return info;
            }


            public String getIsSpeaker() {
                return isSpeaker;
            }

            public void setIsSpeaker(String isSpeaker) {
                this.isSpeaker = isSpeaker;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getUserImage() {
                return userImage;
            }

            public void setUserImage(String userImage) {
                this.userImage = userImage;
            }

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            /**
             * 0 means the written contents hold no special objects such as file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes four strings in the order the Parcel constructor reads them; changing one
             * order without the other shifts every later field.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.isSpeaker);
                dest.writeString(this.userId);
                dest.writeString(this.userImage);
                dest.writeString(this.userName);
            }

            /**
             * Used by parse; the Parcel constructor is protected and reached through CREATOR.
             */
            public TeacherListBean() {
            }

            /**
             * Used by CREATOR; reads fields in writeToParcel's order.
             */
            protected TeacherListBean(Parcel in) {
                this.isSpeaker = in.readString();
                this.userId = in.readString();
                this.userImage = in.readString();
                this.userName = in.readString();
            }

            /**
             * Android looks up this static CREATOR field to rebuild TeacherListBean objects,
             * including the ones inside a parent's teacherList.
             */
            public static final Creator<TeacherListBean> CREATOR = new Creator<TeacherListBean>() {
                @Override
                public TeacherListBean createFromParcel(Parcel source) {
                    return new TeacherListBean(source);
                }

                @Override
                public TeacherListBean[] newArray(int size) {
                    return new TeacherListBean[size];
                }
            };
        }

        /**
         * Public no-argument constructor used by parse; the Parcel one is protected.
         */
        public ManyPersonClassesListBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes eight strings, then studentCount as an int, then teacherList; the Parcel
         * constructor must read them back in this exact order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.classesName);
            dest.writeString(this.beginTime);
            dest.writeString(this.classesTitle);
            dest.writeString(this.classesType);
            dest.writeString(this.musicImgUrl);
            dest.writeString(this.personCount);
            dest.writeString(this.plManyClassesId);
            dest.writeString(this.sts);
            dest.writeInt(this.studentCount);
            // writeList writes each element as a Parcelable, so every element must be one;
            // TeacherListBean is.
            dest.writeList(this.teacherList);
        }

        /**
         * Reverse of writeToParcel, field for field.
         */
        protected ManyPersonClassesListBean(Parcel in) {
            this.classesName = in.readString();
            this.beginTime = in.readString();
            this.classesTitle = in.readString();
            this.classesType = in.readString();
            this.musicImgUrl = in.readString();
            this.personCount = in.readString();
            this.plManyClassesId = in.readString();
            this.sts = in.readString();
            this.studentCount = in.readInt();
            // readList adds into an existing list, so a new one is made first; TeacherListBean's
            // class loader lets it find that class's CREATOR.
            this.teacherList = new ArrayList<TeacherListBean>();
            in.readList(this.teacherList, TeacherListBean.class.getClassLoader());
        }

        /**
         * CREATOR through which Android rebuilds ManyPersonClassesListBean from a Parcel.
         */
        public static final Creator<ManyPersonClassesListBean> CREATOR = new Creator<ManyPersonClassesListBean>() {
            @Override
            public ManyPersonClassesListBean createFromParcel(Parcel source) {
                return new ManyPersonClassesListBean(source);
            }

            @Override
            public ManyPersonClassesListBean[] newArray(int size) {
                return new ManyPersonClassesListBean[size];
            }
        };
    }
}
