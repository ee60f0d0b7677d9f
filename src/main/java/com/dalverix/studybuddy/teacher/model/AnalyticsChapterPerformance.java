/*
 * Maps a JSON reply into Gson objects: a status flag and a list of per-chapter entries, each with
 * an id, name, number and obtained percent that are read back only through getters.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnalyticsChapterPerformance implements Serializable {
    @Expose
    @SerializedName("data")
    private List<Data> data;
    @Expose
    @SerializedName("status")
    private boolean status;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        @Expose
        @SerializedName("chapterId")
        private int chapterId;

        @Expose
        @SerializedName("chapterName")
        private String chapterName;
        /**
         * Kept as a String, so Gson stores a numeric JSON value such as 72.5 as the text "72.5";
         * callers must parse it before doing arithmetic or comparing.
         */
        @Expose
        @SerializedName("obtainedPercent")
        private String obtainedPercent;
        @Expose
        @SerializedName("chapterNo")
        private int chapterNo;

        public String getObtainedPercent() {
            return obtainedPercent;
        }

        public String getChapterName() {
            return chapterName;
        }

        public int getChapterNo() {
            return chapterNo;
        }
    }
}
