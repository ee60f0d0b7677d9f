/*
 * Maps a re-evaluation list response: a status flag and a list of ReEvaluation entries, which Gson
 * fills from snake_case JSON keys into camelCase fields. Each entry carries student and assessment
 * ids, subject, institute, marks, a status code and two dates. Each date sits inside its own
 * one-field wrapper object, so callers go through getEvaluationDate().getDate() and must guard
 * against a null wrapper.
 */
package com.dalverix.studybuddy.evaluator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EvaluatorReEvaluateListDataModel implements Serializable {

    @Expose
    @SerializedName("status")
    private boolean status;
    @Expose
    @SerializedName("data")
    private List<ReEvaluation> data;

    public List<ReEvaluation> getData() {
        return data;
    }

    public static class ReEvaluation {

        @Expose
        @SerializedName("student_id")
        private int studentId;

        /**
         * The JSON key is spelled "assesment_id", and the field and getter keep that spelling;
         * changing the annotation value would stop the id from being read.
         */
        @Expose
        @SerializedName("assesment_id")
        private int assesmentId;

        @Expose
        @SerializedName("subject")
        private String subject;

        @Expose
        @SerializedName("evaluation_date")
        private EvaluationDateInfo evaluationDate;

        @Expose
        @SerializedName("submitted_date")
        private SubmittedDateInfo submittedDate;

        @Expose
        @SerializedName("re_evaluation_status")
        private int reEvaluationStatus;

        /**
         * Obtained marks arrive as a String while total marks are an int, so this value must be
         * parsed before the two can be compared.
         */
        @Expose
        @SerializedName("marks_obtained")
        private String marksObtained;

        @Expose
        @SerializedName("total_marks")
        private int totalMarks;

        @SerializedName("institute")
        @Expose
        private String institute;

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

        public int getReEvaluationStatus() {
            return reEvaluationStatus;
        }

        public String getMarksObtained() {
            return marksObtained;
        }

        public int getTotalMarks() {
            return totalMarks;
        }

        public EvaluationDateInfo getEvaluationDate() {
            return evaluationDate;
        }

        public SubmittedDateInfo getSubmittedDate() {
            return submittedDate;
        }

        public int getStudentId() {
            return studentId;
        }

        public int getAssesmentId() {
            return assesmentId;
        }

        public String getSubject() {
            return subject;
        }

        public String getInstitute() {
            return institute;
        }
    }

    /**
     * EvaluationDateInfo and SubmittedDateInfo have the same shape: each wraps a single "date"
     * string and does not parse it.
     */
    public static class EvaluationDateInfo {

        @Expose
        @SerializedName("date")
        private String date;

        public String getDate() {
            return date;
        }
    }

    public static class SubmittedDateInfo {

        @Expose
        @SerializedName("date")
        private String date;

        public String getDate() {
            return date;
        }
    }
}
