/*
 * Read-only, serializable record of one lesson's day, section and two name forms; with no setters,
 * Gson's reflection fills its fields.
 */
package com.obnelor.learnenglish.Bean;

import java.io.Serializable;

public class CourseInfo implements Serializable{
    private int day;//天
    private int section;//节
    private String nameChn;//汉字名称
    private String namePinyin;//拼音名

    public int getDay(){
        return day;
    }

    public String getNameChn(){
        return nameChn;
    }

    public String getNamePinyin(){
        return namePinyin;
    }

    public int getSection(){return section;}
}
