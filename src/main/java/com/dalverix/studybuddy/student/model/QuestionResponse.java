/*
 * Gson model holding the text of a single question under data, read through getters; getData
 * returns null when the response has no data key.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionResponse {

    @Expose
    @SerializedName("data")
    private QuestionText data;

    public QuestionText getData() {
        return data;
    }

    public static class QuestionText {

        @Expose
        @SerializedName("question")
        private String question;

        public String getQuestion() {
            return question;
        }

    }
}
