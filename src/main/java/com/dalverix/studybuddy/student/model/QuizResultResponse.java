/*
 * Gson model for one quiz result: id, name, duration, question count, a string result id and time
 * spent.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

public class QuizResultResponse {

    @SerializedName("data")
    public QuizResult data;

    public static class QuizResult {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("duration")
        public int duration;

        /**
         * Keys here mix camelCase and snake_case, so each name must match the JSON exactly.
         */
        @SerializedName("totalQuestion")
        public int totalQuestion;

        @SerializedName("resultId")
        public String resultId;

        @SerializedName("time_spent")
        public int timeSpent;
    }
}
