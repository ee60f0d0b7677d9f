/*
 * Gson model for a test's name, duration, question count and id; missing int keys read as 0.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

public class TestInfoResponse {

    @SerializedName("data")
    public TestInfo data;

    public static class TestInfo {
        @SerializedName("name")
        public String name;

        @SerializedName("duration")
        public int duration;

        @SerializedName("total_question")
        public int totalQuestion;

        @SerializedName("id")
        public int id;


    }
}
