/*
 * Wraps the catalog entry type that Gson fills from the server's video catalog array; entries are
 * built only by Gson and read only through getters.
 */
package com.obnelor.learnenglish.Bean;

/**
 * Holds the catalog entry type. The catalog JSON is an array of VideoInfo.
 */
public class XinWen_toutiao {

    /**
     * One catalog video: HomeFragment passes each of these five fields on as an intent extra when
     * the video is opened.
     */
    public static class VideoInfo {
        private String name;
        private String engname;
        private String pinyinname;
        private String section; // number of sections
        private String introduction;

        public String getName() {
            return name;
        }

        public String getEngname() {
            return engname;
        }

        public String getPinyinname() {
            return pinyinname;
        }

        /**
         * Stays a string; HomeFragment forwards it unparsed as the videoSection extra.
         */
        public String getSection() {
            return section;
        }

        public String getIntroduction() {
            return introduction;
        }
    }
}
