/*
 * Gson model for a list of questions, each an int id and its text, read through getters; the
 * fields carry @Expose, which only has effect when the Gson instance excludes fields without it.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class QuestionListResponse {

    @Expose
    @SerializedName("data")
    private List<QuestionItem> data;

    public List<QuestionItem> getData() {
        return data;
    }

    public static class QuestionItem {

        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("question")
        private String question;


        public String getQuestion() {
            return question;
        }

        public int getId() {
            return id;
        }

    }
}
