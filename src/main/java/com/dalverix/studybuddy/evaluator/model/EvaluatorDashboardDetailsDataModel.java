/*
 * Maps a JSON response made of a boolean status and one nested statistics object into Java fields,
 * using Gson's @SerializedName keys. Callers reach the statistics through getData() and then the
 * nested getters. Money, paper counts and average time arrive as strings, so callers parse them
 * before any arithmetic, while the two time limits are longs in seconds.
 */
package com.dalverix.studybuddy.evaluator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EvaluatorDashboardDetailsDataModel implements Serializable {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("data")
    @Expose
    private DashboardStats data;

    public DashboardStats getData() {
        return data;
    }

    public static class DashboardStats {

        @SerializedName("amount")
        @Expose
        private String amount;

        @SerializedName("totalEarned")
        @Expose
        private String totalEarned;

        @SerializedName("papers")
        @Expose
        private String papers;

        @SerializedName("availablePapers")
        @Expose
        private String availablePapers;

        @SerializedName("totalEvaluated")
        private String totalEvaluated;

        @SerializedName("perQuestionTimeInSeconds")
        @Expose
        private long perQuestionTimeInSeconds;

        @SerializedName("perSessionTimeInSeconds")
        private long perSessionTimeInSeconds;

        @SerializedName("averageTimeTaken")
        @Expose
        private String averageTimeTaken;

        public String getAmount() {
            return amount;
        }

        public String getPapers() {
            return papers;
        }

        public String getAverageTimeTaken() {
            return averageTimeTaken;
        }

        public String getTotalEarned() {
            return totalEarned;
        }

        public String getAvailablePapers() {
            return availablePapers;
        }

        public String getTotalEvaluated() {
            return totalEvaluated;
        }

        public long getPerQuestionTimeInSeconds() {
            return perQuestionTimeInSeconds;
        }

        public long getPerSessionTimeInSeconds() {
            return perSessionTimeInSeconds;
        }
    }
}
