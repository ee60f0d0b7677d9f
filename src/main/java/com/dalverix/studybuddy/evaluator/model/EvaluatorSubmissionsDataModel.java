/*
 * Maps an assessment's submissions response, where "data" is a wrapper holding one Assessment and
 * a list of Submissions, all filled by Gson from snake_case keys. Callers reach the list through
 * getData().getSubmissions() and the assessment creator through
 * getData().getAssessment().getCreatedBy(), checking each level for null. On Assessment,
 * getCreatedBy is the single accessor.
 */
package com.dalverix.studybuddy.evaluator.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EvaluatorSubmissionsDataModel implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private SubmissionsWrapper data;

    public SubmissionsWrapper getData() {
        return data;
    }


    /**
     * Either part can be null on its own if its key is absent from "data".
     */
    public static class SubmissionsWrapper {
        @SerializedName("assessment")
        private Assessment assessment;
        @SerializedName("submissions")
        private List<Submissions> submissions;


        public List<Submissions> getSubmissions() {
            return submissions;
        }

        public Assessment getAssessment() {
            return assessment;
        }
    }


    public static class Assessment implements Serializable {

        @SerializedName("id")
        private int id;

        @SerializedName("assessment_type")
        private String assessment_type;

        @SerializedName("name")
        private String name;

        @SerializedName("chapter_numbers")
        private String chapter_numbers;

        @SerializedName("marks")
        private int marks;

        /**
         * The schedule bounds and the created and updated dates stay raw strings, and no date
         * parsing happens here.
         */
        @SerializedName("schedule_from")
        private String schedule_from;

        @SerializedName("schedule_to")
        private String schedule_to;

        @SerializedName("created_by")
        private int created_by;

        @SerializedName("created_date")
        private String created_date;

        @SerializedName("updated_by")
        private int updated_by;

        @SerializedName("updated_date")
        private String updated_date;

        /**
         * This int "status" belongs to the assessment itself. It is separate from the boolean
         * response status above and from the String status inside each submission.
         */
        @SerializedName("status")
        private int status;

        public int getCreatedBy() {
            return created_by;
        }

    }


    public static class Submissions implements Serializable {

        @SerializedName("submission_id")
        private int submission_id;

        @SerializedName("assesment_id")
        private int assesment_id;

        /**
         * user_id is a String here while the other ids are ints, so compare it with equals.
         */
        @SerializedName("user_id")
        private String user_id;

        @SerializedName("user")
        private String user;

        @SerializedName("group_name")
        private String group_name;

        @SerializedName("group_id")
        private int group_id;

        @SerializedName("submitted_date")
        private String submitted_date;

        /**
         * Both dates are raw strings, and each is null when its key is missing.
         */
        @SerializedName("evaluation_date")
        private String evaluation_date;

        @SerializedName("evaluator")
        private String evaluator;

        @SerializedName("total_marks")
        private int total_marks;

        /**
         * marks_obtained is a String while total_marks is an int, so parse it before comparing the
         * two.
         */
        @SerializedName("marks_obtained")
        private String marks_obtained;

        /**
         * evaluation_status and status are both free-form strings; this class defines no constants
         * for their values.
         */
        @SerializedName("evaluation_status")
        private String evaluation_status;

        @SerializedName("status")
        private String status;

        /**
         * Read as a boolean, and getEditedBy returns that flag unchanged.
         */
        @SerializedName("edited_by")
        private boolean edited_by;

        @SerializedName("created_by")
        private String created_by;

        @SerializedName("initiated_by")
        private String initiated_by;

        @SerializedName("created_date")
        private String created_date;

        @SerializedName("institute_id")
        private int institute_id;

        /**
         * If this key is absent the field stays false, so isActive reports the submission as
         * inactive.
         */
        @SerializedName("is_active")
        private boolean is_active;

        public boolean getEditedBy() {
            return edited_by;
        }

        public int getSubmissionId() {
            return submission_id;
        }

        public int getAssesmentId() {
            return assesment_id;
        }

        public String getUserId() {
            return user_id;
        }

        public String getSubmittedDate() {
            return submitted_date;
        }

        public String getInitiatedBy() {
            return initiated_by;
        }

        public String getEvaluationDate() {
            return evaluation_date;
        }

        public int getTotalMarks() {
            return total_marks;
        }

        public String getMarksObtained() {
            return marks_obtained;
        }

        public String getEvaluationStatus() {
            return evaluation_status;
        }

        public boolean isActive() {
            return is_active;
        }
    }
}
