/*
 * Holder for one list-player video row, nested two levels deep inside classes that have no members
 * of their own. Every field except id is kept as the text it is set with, counts included. Only id
 * is converted, to an int, as it comes in. The getters and setters just copy values, with no
 * checks or defaults, so an unset field reads as null, or 0 for id.
 */
package com.example.sendcar.model;

/**
 * Student-showcase videos for the list player. Only the row type VideoDataBean.VideoListBean is
 * used; AliyunListPlayerLocalActivity fills it from queryStudentExcellenceList.
 */
public class AliyunVideoListBean {

    public static class VideoDataBean {

        public static class VideoListBean {
            /**
             * Stored as an int although setId takes text. The parse in setId is the only
             * conversion this class does.
             */
            private int id;
            private String censorStatus;
            /**
             * Counts such as this one, forwardNum and praiseNum stay strings, so callers do any
             * arithmetic or formatting themselves.
             */
            private String commentCount;
            private String coverUrl;
            private String firstFrameUrl;
            private String forwardNum;
            private String isPraise;
            private String praiseNum;
            private String status;
            private String studentName;
            private String title;
            private String userImage;
            private String videoId;
            /**
             * Separate from id: it stays text and is never parsed or compared with id, so the two
             * values can differ.
             */
            private String mExcellenceId;

            public int getId() {
                return id;
            }

            /** The id is integer text (the showcase's excellenceId). */
            public void setId(String id) {
                // The text is trimmed before parsing, so " 42 " gives 42. Null throws
                // NullPointerException. Text such as "4.2", "" or a value beyond int range throws
                // NumberFormatException, and the old id stays in place.
                this.id = Integer.parseInt(id.trim());
            }

            public void setCensorStatus(String censorStatus) {
                this.censorStatus = censorStatus;
            }

            public String getCommentCount() {
                return commentCount;
            }

            public void setCommentCount(String commentCount) {
                this.commentCount = commentCount;
            }

            public String getCoverUrl() {
                return coverUrl;
            }

            public void setCoverUrl(String coverUrl) {
                this.coverUrl = coverUrl;
            }

            public String getFirstFrameUrl() {
                return firstFrameUrl;
            }

            public void setFirstFrameUrl(String firstFrameUrl) {
                this.firstFrameUrl = firstFrameUrl;
            }

            public String getForwardNum() {
                return forwardNum;
            }

            public void setForwardNum(String forwardNum) {
                this.forwardNum = forwardNum;
            }

            public String getIsPraise() {
                return isPraise;
            }

            public void setIsPraise(String isPraise) {
                this.isPraise = isPraise;
            }

            public String getPraiseNum() {
                return praiseNum;
            }

            public void setPraiseNum(String praiseNum) {
                this.praiseNum = praiseNum;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getStudentName() {
                return studentName;
            }

            public void setStudentName(String studentName) {
                this.studentName = studentName;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUserImage() {
                return userImage;
            }

            public void setUserImage(String userImage) {
                this.userImage = userImage;
            }

            public void setVideoId(String videoId) {
                this.videoId = videoId;
            }

            public String getmExcellenceId() {
                return mExcellenceId;
            }

            public void setmExcellenceId(String mExcellenceId) {
                this.mExcellenceId = mExcellenceId;
            }
        }
    }
}
