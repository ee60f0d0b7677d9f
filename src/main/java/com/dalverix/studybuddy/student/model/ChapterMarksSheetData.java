/*
 * Maps a JSON array of mark rows through Gson; obtained and maximum marks are kept as text, while
 * the per-question mark is an int.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class ChapterMarksSheetData implements Serializable {

    public List<Data> getData() {
        return data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<Data> data;

    public static class Data implements Serializable {

        public String getObtainedMarks() {
            return obtained_marks;
        }

        public String getMaxMarks() {
            return max_marks;
        }

        public int getQMarks() {
            return q_marks;
        }

        @SerializedName("obtained_marks")
        private String obtained_marks;

        @SerializedName("max_marks")
        private String max_marks;

        /**
         * Primitive int, so an absent value reads as 0, and a fractional mark such as 0.5 makes
         * the whole parse fail.
         */
        @SerializedName("q_marks")
        private int q_marks;

    }
}
