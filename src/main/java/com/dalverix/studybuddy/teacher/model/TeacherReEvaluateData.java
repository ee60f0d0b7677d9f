/*
 * Maps a response with a status flag and a "data" list of per-question entries for re-evaluation,
 * each addressed by main, sub and child question number and carrying the evaluation id, obtained
 * marks, the student's remark and an acceptance value. isAccepted is the only field with a setter,
 * so it is the one value that can change after parsing.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeacherReEvaluateData implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private List<ReEvaluateEntry> data;

    public List<ReEvaluateEntry> getData() {
        return data;
    }

    public static class ReEvaluateEntry {
        @SerializedName("qp_evaluation_id")
        private int qpEvaluationId;
        @SerializedName("main_question_number")
        private int mainQuestionNumber;
        @SerializedName("sub_question_number")
        private String subQuestionNumber;
        @SerializedName("child_question_number")
        private int childQuestionNumber;
        /**
         * obtainedMarks is a float, so a JSON 2.5 becomes 2.5f, and a quoted "2.5" also parses.
         */
        @SerializedName("obtained_marks")
        private float obtainedMarks;
        @SerializedName("student_remark")
        private String studentRemark;
        /**
         * isAccepted is a String, not a boolean; setIsAccepted replaces it with whatever text the
         * caller passes.
         */
        @SerializedName("is_accepted")
        private String isAccepted;

        public int getQpEvaluationId() {
            return qpEvaluationId;
        }

        public int getMainQuestionNumber() {
            return mainQuestionNumber;
        }

        public String getSubQuestionNumber() {
            return subQuestionNumber;
        }

        public int getChildQuestionNumber() {
            return childQuestionNumber;
        }

        public float getObtainedMarks() {
            return obtainedMarks;
        }

        public String getStudentRemark() {
            return studentRemark;
        }

        public String getIsAccepted() {
            return isAccepted;
        }

        public void setIsAccepted(String isAccepted) {
            this.isAccepted = isAccepted;
        }
    }
}
