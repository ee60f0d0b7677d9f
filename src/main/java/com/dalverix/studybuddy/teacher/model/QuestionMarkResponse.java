/*
 * Maps a "data" list of question marks, each with an id, a whole-number mark and a questionNumber
 * label that can come from the JSON or be set afterwards.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionMarkResponse {

    @SerializedName("data")
    private List<QuestionMark> data;

    public List<QuestionMark> getData() {
        return data;
    }

    public static class QuestionMark {
        @SerializedName("id")
        private int id;
        /**
         * mark is an int, so a fractional mark in the JSON makes parsing fail.
         */
        @SerializedName("mark")
        private int mark;
        @SerializedName("questionNumber")
        private String questionNumber;

        public String getQuestionNumber() {
            return questionNumber;
        }

        /**
         * Returns this so the label can be set in a chain; it overwrites any parsed value.
         */
        public QuestionMark setQuestionNumber(String questionNumber) {
            this.questionNumber = questionNumber;
            return this;
        }

        public int getId() {
            return id;
        }

        public int getMark() {
            return mark;
        }

        /**
         * Gives only questionNumber, so a printed item shows its label, or null if none was parsed
         * or set.
         */
        @Override
        public String toString() {
            return questionNumber;
        }
    }
}
