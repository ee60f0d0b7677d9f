/*
 * Maps a response whose "data" object carries two strings, answerSheetUrl and keyName; either is
 * null when its key is missing, and getData() is null when there is no "data" object.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

public class AnswerSheetResponse {

    @SerializedName("data")
    private AnswerSheet data;

    public AnswerSheet getData() {
        return data;
    }

    public static class AnswerSheet {
        @SerializedName("answerSheetUrl")
        private String answerSheetUrl;
        @SerializedName("keyName")
        private String keyName;

        public String getAnswerSheetUrl() {
            return answerSheetUrl;
        }

        public String getKeyName() {
            return keyName;
        }
    }
}
