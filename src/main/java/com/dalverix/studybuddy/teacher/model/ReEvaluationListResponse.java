/*
 * Maps a "data" list of re-evaluation submissions, each tying a user id and name to an assessment
 * id, with total and obtained marks, a re-evaluation status, group flags, a submission id and who
 * initiated it. Every field is filled by Gson from the key in its annotation, and the class offers
 * getters only.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReEvaluationListResponse {

    @SerializedName("data")
    private List<ReEvaluationSubmission> data;

    public List<ReEvaluationSubmission> getData() {
        return data;
    }

    public static class ReEvaluationSubmission {
        /**
         * The key is spelled assesment_id as in the JSON, and the field keeps the same spelling;
         * changing the annotation value would leave the field at 0.
         */
        @SerializedName("assesment_id")
        private int assesmentId;
        @SerializedName("user_id")
        private int userId;
        @SerializedName("user")
        private String user;
        /**
         * Marks are Strings, so a JSON number such as 40 arrives as "40" and comparisons need
         * parsing.
         */
        @SerializedName("total_marks")
        private String totalMarks;
        @SerializedName("marks_obtained")
        private String marksObtained;
        /**
         * Status and group fields are ints, not booleans, so JSON 0 or 1 fits but true or false
         * makes Gson throw.
         */
        @SerializedName("re_evaluation_status")
        private int reEvaluationStatus;
        @SerializedName("group_is_deleted")
        private int groupIsDeleted;
        @SerializedName("group_status")
        private int groupStatus;
        @SerializedName("student_delete_from_group")
        private int studentDeleteFromGroup;
        /**
         * The submission id is a String even though the assessment and user ids are ints.
         */
        @SerializedName("re_evaluation_submission_id")
        private String reEvaluationSubmissionId;
        @SerializedName("initiated_by")
        private String initiatedBy;

        public String getReEvaluationSubmissionId() {
            return reEvaluationSubmissionId;
        }

        public String getInitiatedBy() {
            return initiatedBy;
        }

        public int getGroupIsDeleted() {
            return groupIsDeleted;
        }

        public int getGroupStatus() {
            return groupStatus;
        }

        public int getStudentDeleteFromGroup() {
            return studentDeleteFromGroup;
        }

        public int getAssesmentId() {
            return assesmentId;
        }

        public int getUserId() {
            return userId;
        }

        public String getUser() {
            return user;
        }

        public String getTotalMarks() {
            return totalMarks;
        }

        public String getMarksObtained() {
            return marksObtained;
        }

        public int getReEvaluationStatus() {
            return reEvaluationStatus;
        }
    }
}
