/*
 * Maps a "data" list of obtained marks, each addressed by three levels of question number. Main
 * and child numbers are ints while the sub number is a String, so it can hold non-numeric labels;
 * obtained_marks is also a String, so a JSON 4.5 is held as "4.5". Missing int keys read as 0 and
 * missing strings as null.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionMarksResponse {

    @SerializedName("data")
    private List<QuestionMarks> data;

    public List<QuestionMarks> getData() {
        return data;
    }

    public static class QuestionMarks {
        @SerializedName("main_question_number")
        private int mainQuestionNumber;
        @SerializedName("sub_question_number")
        private String subQuestionNumber;
        @SerializedName("child_question_number")
        private int childQuestionNumber;
        @SerializedName("obtained_marks")
        private String obtainedMarks;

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
    }
}
