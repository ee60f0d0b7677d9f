/*
 * Gson maps a quiz's question list into a status flag and one Data per question. Each Data holds
 * the question text, its type, four options, the correct option and the student's flag, skip and
 * answer state. The fields are public and mutable, so code can record answers directly on these
 * objects.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TestData implements Serializable {

    @SerializedName("status")
    public boolean status;
    @SerializedName("data")
    public List<Data> data;


    public static class Data implements Serializable {
        @SerializedName("id")
        public  int    id;
        @SerializedName("question")
        public  String question;
        @SerializedName("questionType")
        public  String questionType;
        @SerializedName("optionOne")
        public  String optionOne;
        @SerializedName("optionTwo")
        public  String optionTwo;
        @SerializedName("optionThree")
        public  String optionThree;
        @SerializedName("optionFour")
        public  String optionFour;
        @SerializedName("correctOption")
        public  String correctOption;
        /**
         * Flag and skip states are strings here, while TestResultData.AnswerKey holds them as
         * ints.
         */
        @SerializedName("isFlagged")
        public  String isFlagged;
        @SerializedName("isSkipped")
        public  String isSkipped;
        @SerializedName("ans")
        public  String ans;
        @SerializedName("answer")
        public  String answer;
    }

}
