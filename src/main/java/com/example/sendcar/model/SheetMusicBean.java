/*
 * Plain holder for one sheet-music page: a score id, an image address and a flag string. All three
 * start as empty strings, and the class does no JSON parsing of its own.
 */
package com.example.sendcar.model;

public class SheetMusicBean {
    // 乐谱id
    private String musicScoreId;

    // 乐谱图片地址
    private String musicImgUrl;

    // 标记是否是老师合奏
    private String isSelf = "";

    /**
     * A new bean returns empty strings rather than null from every getter until a setter changes a
     * value; isSelf gets the same default where it is declared.
     */
    public SheetMusicBean() {
        musicScoreId = "";
        musicImgUrl = "";
    }

    public String getMusicScoreId() {
        return musicScoreId;
    }

    public void setMusicScoreId(String musicScoreId) {
        this.musicScoreId = musicScoreId;
    }

    public String getMusicImgUrl() {
        return musicImgUrl;
    }

    public void setMusicImgUrl(String musicImgUrl) {
        this.musicImgUrl = musicImgUrl;
    }

    public String getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(String isSelf) {
        this.isSelf = isSelf;
    }
}
