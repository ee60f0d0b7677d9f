/*
 * Gson model for two re-evaluation flags, whether one is available and whether one already exists,
 * read through getters.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

public class ReEvaluationResponse {

    @SerializedName("data")
    private ReEvaluationStatus data;

    public ReEvaluationStatus getData() {
        return data;
    }

    public static class ReEvaluationStatus {

        @SerializedName("reEvaluationAvailable")
        private boolean reEvaluationAvailable;

        @SerializedName("reEvaluationExist")
        private boolean reEvaluationExist;

        /**
         * Both flags read false when their key is missing, so an absent flag looks the same as an
         * explicit false.
         */
        public boolean isReEvaluationAvailable() {
            return reEvaluationAvailable;
        }

        public boolean isReEvaluationExist() {
            return reEvaluationExist;
        }

    }

}
