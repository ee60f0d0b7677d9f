/*
 * Gson maps a JSON response into a status flag and a list of Data rows, each the stored result of
 * one quiz attempt. A row holds the quiz and chapter names, answer counts, marks, percentage and
 * creation date. Callers read the rows through getData() and the getters, which return the parsed
 * fields unchanged. Missing keys leave ints at 0 and strings null.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubjectCET implements Serializable {


    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private List<Data> data;
    public List<Data> getData() {
        return data;
    }


    public static class Data implements Serializable {
        /**
         * alternate lets this field be filled from either quizName or quiz_name, so responses
         * using either naming style parse; chapterName works the same way.
         */
        @SerializedName(value = "quizName", alternate = "quiz_name")
        private String quizName;
        @SerializedName(value = "chapterName", alternate = "chapter_name")
        private String chapterName;
        @SerializedName("chapter_number")
        private int chapter_number;
        @SerializedName("total_correct_answers")
        private int total_correct_answers;
        @SerializedName("correct_mark")
        private int correct_mark;
        @SerializedName("total_wrong_answers")
        private int total_wrong_answers;
        @SerializedName("total_questions")
        private int total_questions;
        /**
         * The JSON key is spelled total_unanswerd, and getTotalUnanswered reads it; changing the
         * key string here would stop the count from parsing.
         */
        @SerializedName("total_unanswerd")
        private int total_unanswerd;
        /**
         * Unlike the int counts, percentage is a double, so a value like 66.67 keeps its fraction.
         */
        @SerializedName("percentage")
        private double percentage;
        @SerializedName("total_time_taken")
        private int total_time_taken;
        @SerializedName("total_marks")
        private int total_marks;
        @SerializedName("wrong_mark")
        private int wrong_mark;
        @SerializedName("marks_obtained")
        private int marks_obtained;
        @SerializedName("total_question_attempted")
        private int total_question_attempted;
        @SerializedName("total_skipped")
        private int total_skipped;
        @SerializedName("created_date")
        private String created_date;

        public String getQuizName() { return quizName; }
        public String getChapterName() { return chapterName; }
        public int getChapterNumber() { return chapter_number; }
        public int getTotalCorrectAnswers() { return total_correct_answers; }
        public int getCorrectMark() { return correct_mark; }
        public int getTotalWrongAnswers() { return total_wrong_answers; }
        public int getTotalQuestions() { return total_questions; }
        public int getTotalMarks() { return total_marks; }
        public int getTotalUnanswered() { return total_unanswerd; }
        public double getPercentage() { return percentage; }
        public String getCreatedDate() { return created_date; }
    }
}
