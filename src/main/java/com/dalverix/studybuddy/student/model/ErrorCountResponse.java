/*
 * Gson model of a status flag and a list of per-type answer counts; the type code, count and marks
 * deducted come straight from the response.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Answer counts of one assessment by type (1 correct, 2 partially correct, 3 incorrect) with the
 * marks deducted for each (assessment/getStudentPerformanceSummary).
 */
public class ErrorCountResponse implements Serializable {
    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<ErrorCount> errors;

    public List<ErrorCount> getErrors() {
        return errors;
    }

    public static class ErrorCount implements Serializable {
        @SerializedName("type")
        private int type;

        @SerializedName("count")
        private int count;

        @SerializedName("marks_deducted")
        private String markDeducted;

        public int getType() {
            return type;
        }

        public int getCount() {
            return count;
        }

        public String getMarkDeducted() {
            return markDeducted;
        }
    }
}
