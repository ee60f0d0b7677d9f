/*
 * Gson model for a list of per-question evaluation results, read through getters only. A question
 * is located by main, sub and child numbers, with the sub number kept as a string and the other
 * two as ints.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class AnswerEvaluationResponse {

    @SerializedName("data")
    private List<AnswerEvaluation> data;

    public List<AnswerEvaluation> getData() {
        return data;
    }

    public static class AnswerEvaluation {

        @SerializedName("main_question_number")
        private int mainQuestionNumber;

        @SerializedName("sub_question_number")
        private String subQuestionNumber;

        @SerializedName("child_question_number")
        private int childQuestionNumber;

        /**
         * Marks arrive as a string, so callers must parse them before doing arithmetic.
         */
        @SerializedName("obtained_marks")
        private String obtainedMarks;

        /**
         * An int flag rather than a boolean; it reads 0 when the key is absent.
         */
        @SerializedName("is_accepted")
        private int isAccepted;

        @SerializedName("declined_description")
        private String declinedDescription;

        public int getMainQuestionNumber() {
            return mainQuestionNumber;
        }

        public String getSubQuestionNumber() {
            return subQuestionNumber;
        }

        public int getChildQuestionNumber() {
            return childQuestionNumber;
        }

        public String getObtainedMarks() {
            return obtainedMarks;
        }

        public int getIsAccepted() {
            return isAccepted;
        }

        public String getDeclinedDescription() {
            return declinedDescription;
        }
    }
}
