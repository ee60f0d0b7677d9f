/*
 * Unwraps a single reEvaluationEndDate string from the "data" object; data and the date are both
 * null when absent, and the string is returned as sent, with no date parsing.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

public class ReEvaluationDateResponse {

    @SerializedName("data")
    private ReEvaluationDate data;

    public ReEvaluationDate getData() {
        return data;
    }

    public static class ReEvaluationDate {

        @SerializedName("reEvaluationEndDate")
        private String reEvaluationEndDate;

        public String getReEvaluationEndDate() {
            return reEvaluationEndDate;
        }
    }
}
