/*
 * Gson model of one assessment's error analysis: a status flag and a list of error entries, each
 * mapping the response's snake_case keys onto named fields.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Errors found in one assessment by error type, with their count and the marks deducted
 * (assessment/getStudentAssessmentAnalytics).
 */
public class AssessmentAnalytics implements Serializable {
    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<ErrorItem> errorItems;

    public List<ErrorItem> getErrorItems() {
        return errorItems;
    }

    public static class ErrorItem implements Serializable {
        @SerializedName("noof_errors")
        private int errorCount;

        @SerializedName("marks_deducted")
        private String marksDeducted;

        @SerializedName("error_type")
        private String errorType;

        /**
         * Lets an entry be built in code as well as by Gson.
         */
        public ErrorItem(int errorCount, String marksDeducted, String errorType) {
            this.errorCount = errorCount;
            this.marksDeducted = marksDeducted;
            this.errorType = errorType;
        }

        public int getErrorCount() {
            return errorCount;
        }

        public String getMarksDeducted() {
            return marksDeducted;
        }

        public String getErrorType() {
            return errorType;
        }
    }
}
