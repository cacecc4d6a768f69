/*
 * Holder of four display strings for one video row, set once in the constructor and only read
 * back. The constructor takes time first and section last, unlike the field order.
 */
package com.obnelor.learnenglish.Bean;

public class ViewBean {
    String section;
    String videoName;
    String time;
    String videoNamePinyin;

    public ViewBean(String time, String videoName, String pinyin, String section) {
        this.time = time;
        this.videoName = videoName;
        this.section = section;
        this.videoNamePinyin = pinyin;
    }

    public String getSection(){
        return section;
    }

    public String getTime() {
        return time;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoNamePinyin(){
        return videoNamePinyin;
    }
}
