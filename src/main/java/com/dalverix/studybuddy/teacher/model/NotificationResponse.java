/*
 * Binds a notification payload parsed by Gson. The top-level "data" object holds three arrays:
 * reevaluation entries, submission entries and a bare list of assessment ids. Callers go through
 * getData() and then the list getter they need. Each getter hands back the parsed list itself, so
 * edits to it change this object. A key missing from the response leaves its field null, or 0 for
 * the int ids.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationResponse {

    public NotificationData getData() {
        return data;
    }

    @Expose
    @SerializedName("data")
    private NotificationData data;

    public static class NotificationData {

        public ArrayList<Reevaluation> getReevaluations() {
            return reevaluations;
        }

        /**
         * The JSON keys are singular while the fields are plural; the annotation string, not the
         * field name, must match the response.
         */
        @Expose
        @SerializedName("reevaluation")
        private ArrayList<Reevaluation> reevaluations;

        public ArrayList<Submission> getSubmissions() {
            return submissions;
        }

        @Expose
        @SerializedName("submission")
        private ArrayList<Submission> submissions;

        public ArrayList<Integer> getAssessments() {
            return assessments;
        }

        /**
         * Holds plain integer ids rather than objects, unlike the other two arrays; a null inside
         * the JSON array stays a null element.
         */
        @Expose
        @SerializedName("assessment")
        private ArrayList<Integer> assessments;
    }

    public static class Submission implements Serializable {

        @Expose
        @SerializedName("assessment_id")
        private int assessment_id;

        @Expose
        @SerializedName("submission_id")
        private int submission_id;

        public int getAssessmentId() {
            return assessment_id;
        }

        public int getSubmissionId() {
            return submission_id;
        }
    }

    public static class Reevaluation implements Serializable {

        @Expose
        @SerializedName("assessment_id")
        private int assessment_id;

        @Expose
        @SerializedName("reevaluation_id")
        private int reevaluation_id;

        @Expose
        @SerializedName("submission_id")
        private int submission_id;

        public int getReevaluationId() {
            return reevaluation_id;
        }

        public int getAssessmentId() {
            return assessment_id;
        }
    }
}
