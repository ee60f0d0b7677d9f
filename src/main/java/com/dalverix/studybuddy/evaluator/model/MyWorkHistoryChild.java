/*
 * Maps a response made of a status flag and a list of WorkHistoryItem records, each giving the
 * amount, evaluation time, subject, marks and time taken as strings. WorkHistoryItem is also the
 * element type of the list field in EvaluatorWorkHistoryModel.Data, so changing its keys affects
 * both mappings.
 */
package com.dalverix.studybuddy.evaluator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MyWorkHistoryChild implements Serializable {

    @Expose
    @SerializedName("status")
    private boolean status;

    @Expose
    @SerializedName("data")
    private List<WorkHistoryItem> data;

    public List<WorkHistoryItem> getData() {
        return data;
    }

    public static class WorkHistoryItem implements Serializable {

        @Expose
        @SerializedName("amount")
        private String amount;

        @Expose
        @SerializedName("evaluationTime")
        private String evaluationTime;

        @Expose
        @SerializedName("subject")
        private String subject;

        @Expose
        @SerializedName("marks")
        private String marks;

        /**
         * timeTaken and evaluationTime are raw strings; their unit and format are whatever the
         * response sends, with no conversion here.
         */
        @Expose
        @SerializedName("timeTaken")
        private String timeTaken;

        public String getAmount() {
            return amount;
        }

        public String getEvaluationTime() {
            return evaluationTime;
        }

        public String getSubject() {
            return subject;
        }

        public String getMarks() {
            return marks;
        }

        public String getTimeTaken() {
            return timeTaken;
        }
    }
}
