/*
 * Gson model holding a status flag and one data object with rank and class average, both kept as
 * strings as received.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A student's rank and the class average for one assessment (assessment/studentResultAvgDetail).
 */
public class AssessmentScore implements Serializable {
    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        @SerializedName("rank")
        private String rank;

        @SerializedName("classAverage")
        private String classAverage;

        public String getRank() {
            return rank;
        }

        public String getClassAverage() {
            return classAverage;
        }
    }
}
