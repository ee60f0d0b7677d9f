/*
 * Maps a work-history response: a status flag and a list of dated Data entries. Each entry holds
 * amounts, mark totals and evaluation totals as strings, plus a base-rate flag.
 */
package com.dalverix.studybuddy.evaluator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EvaluatorWorkHistoryModel implements Serializable {

    @Expose
    @SerializedName("status")
    private boolean status;

    @Expose
    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {

        @Expose
        @SerializedName("finalAmount")
        private String finalAmount;

        @Expose
        @SerializedName("totalEvaluationAmount")
        private String totalEvaluationAmount;

        @Expose
        @SerializedName("totalMarks")
        private String totalMarks;

        @Expose
        @SerializedName("totalEvaluation")
        private String totalEvaluation;

        @Expose
        @SerializedName("evaluationDate")
        private String evaluationDate;

        @SerializedName("AmountAsPerBaseRate")
        private boolean AmountAsPerBaseRate;

        public String getFinalAmount() {
            return finalAmount;
        }

        public String getTotalEvaluationAmount() {
            return totalEvaluationAmount;
        }

        public String getTotalMarks() {
            return totalMarks;
        }

        public String getTotalEvaluation() {
            return totalEvaluation;
        }

        public String getEvaluationDate() {
            return evaluationDate;
        }

        public boolean getAmountAsPerBaseRate() {
            return AmountAsPerBaseRate;
        }

        private List<MyWorkHistoryChild.WorkHistoryItem> movies;
    }
}
