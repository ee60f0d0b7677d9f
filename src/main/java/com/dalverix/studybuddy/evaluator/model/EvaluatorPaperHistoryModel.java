/*
 * Maps a response made of a status flag and a list of paper-history entries, each holding a total
 * paper count and marks. Both values stay strings, so callers parse them before any arithmetic.
 */
package com.dalverix.studybuddy.evaluator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EvaluatorPaperHistoryModel implements Serializable {

    @Expose
    @SerializedName("status")
    private boolean status;

    @Expose
    @SerializedName("data")
    private List<PaperHistory> data;

    public List<PaperHistory> getData() {
        return data;
    }

    public static class PaperHistory {

        @Expose
        @SerializedName("totalPapers")
        private String totalPapers;

        @Expose
        @SerializedName("marks")
        private String marks;

        public String getTotalPapers() {
            return totalPapers;
        }

        public String getMarks() {
            return marks;
        }
    }
}
