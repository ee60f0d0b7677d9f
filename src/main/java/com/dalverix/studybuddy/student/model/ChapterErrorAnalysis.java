/*
 * Maps a JSON array of error rows through Gson; each row holds counts and marks as text, and the
 * getters return three of them unparsed.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class ChapterErrorAnalysis implements Serializable {

    public List<Data> getData() {
        return data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<Data> data;

    public static class Data implements Serializable {

        @SerializedName("ErrDescription")
        private String ErrDescription;

        public String getNoofErrors() {
            return noof_errors;
        }

        public String getMarksDeducted() {
            return marks_deducted;
        }

        public String getErrorType() {
            return error_type;
        }

        /**
         * Counts are Strings, so "3" must be parsed before rows are added together; a missing key
         * gives null, which parsing would reject.
         */
        @SerializedName("noof_errors")
        private String noof_errors;

        @SerializedName("marks_deducted")
        private String marks_deducted;

        @SerializedName("error_type")
        private String error_type;

        @SerializedName("TotalMarksDeducted")
        private String TotalMarksDeducted;

        @SerializedName("TotalMarksScored")
        private String TotalMarksScored;

        @SerializedName("totalRecords")
        private int totalRecords;

    }
}
