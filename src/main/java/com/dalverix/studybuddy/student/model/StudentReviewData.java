/*
 * Gson model wrapping a status flag and a single detail object whose only field is the obtained
 * marks.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A student's result before re-evaluation (QuestionPaperReEvaluation/oldResult).
 */
public class StudentReviewData implements Serializable {
    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private ReviewDetail data;

    public ReviewDetail getData() {
        return data;
    }

    public static class ReviewDetail implements Serializable {
        /**
         * Text as sent; parse it before arithmetic.
         */
        @SerializedName("obtained_marks")
        private String obtainedMarks;

        public String getObtainedMarks() {
            return obtainedMarks;
        }
    }
}
