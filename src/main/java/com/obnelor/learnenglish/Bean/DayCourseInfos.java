/*
 * Serializable wrapper holding a list of CourseInfo entries; the setter stores the caller's list
 * itself, so outside changes show through.
 */
package com.obnelor.learnenglish.Bean;

import java.io.Serializable;
import java.util.List;

public class DayCourseInfos implements Serializable{

    private List<CourseInfo> dayCourseInfos;


    public List<CourseInfo> getDayCourseInfos() {
        return dayCourseInfos;
    }

    public void setDayCourseInfos(List<CourseInfo> dayCourseInfos) {
        this.dayCourseInfos = dayCourseInfos;
    }
}
