/*
 * Holds the body of a single-answer response: Gson fills data from the JSON "data" object, and
 * AnswerDetail exposes each key through a getter with no setters, so an instance does not change
 * after parsing. Keys absent from the JSON leave int and double fields at 0 and String fields at
 * null.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

public class AnswerResponse {

    @SerializedName("data")
    private AnswerDetail data;

    public AnswerDetail getData() {
        return data;
    }

    public static class AnswerDetail {

        @SerializedName("id")
        private int id;
        @SerializedName("answer")
        private String answer;
        /**
         * Declared double, so fractional marks such as 2.5 survive parsing, unlike the int id
         * fields, where Gson rejects a fractional number.
         */
        @SerializedName("marks")
        private double marks;
        @SerializedName("description")
        private String description;
        @SerializedName("remarks")
        private String remarks;
        @SerializedName("question_paper_id")
        private int questionPaperId;
        /**
         * Main and sub ids are Strings while childQuestionId is an int; Gson reads a JSON number
         * into a String field as its text, so 3 arrives as "3".
         */
        @SerializedName("main_question_id")
        private String mainQuestionId;
        @SerializedName("sub_question_id")
        private String subQuestionId;
        @SerializedName("child_question_id")
        private int childQuestionId;
        @SerializedName("tc_question_message_type_id")
        private String tcQuestionMessageTypeId;

        public int getId() {
            return id;
        }

        public String getAnswer() {
            return answer;
        }

        public double getMarks() {
            return marks;
        }

        public String getDescription() {
            return description;
        }

        public String getRemarks() {
            return remarks;
        }

        public int getQuestionPaperId() {
            return questionPaperId;
        }

        public String getMainQuestionId() {
            return mainQuestionId;
        }

        public String getSubQuestionId() {
            return subQuestionId;
        }

        public int getChildQuestionId() {
            return childQuestionId;
        }

        public String getTcQuestionMessageTypeId() {
            return tcQuestionMessageTypeId;
        }
    }
}
