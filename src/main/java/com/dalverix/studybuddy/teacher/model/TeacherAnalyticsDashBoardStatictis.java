/*
 * Parses a teacher dashboard summary: one "data" object with group, test and evaluation counts and
 * an average result. Every field carries @Expose, so the class parses the same whether or not Gson
 * skips unexposed fields. Counts missing from the response read as 0.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeacherAnalyticsDashBoardStatictis implements Serializable {
    @Expose
    @SerializedName("status")
    private boolean status;

    public Data getData() {
        return data;
    }

    @Expose
    @SerializedName("data")
    private Data data;

    public static class Data implements Serializable {
        @Expose
        @SerializedName("teacher_name")
        private String teacher_name;

        @Expose
        @SerializedName("all_groups")
        private int all_groups;

        @Expose
        @SerializedName("total_tests")
        private int total_tests;

        /**
         * A String while the sibling counts are ints, so callers needing a number must parse it
         * themselves.
         */
        @Expose
        @SerializedName("all_assessments")
        private String all_assessments;

        @Expose
        @SerializedName("total_evaluated_tests")
        private int total_evaluated_tests;

        @Expose
        @SerializedName("testCompleted")
        private int testCompleted;

        /**
         * A double, so a fractional average survives parsing; it reads 0.0 when absent.
         */
        @Expose
        @SerializedName("avg_result")
        private double avg_result;

        /**
         * Returns the "total_tests" count even though the getter's name is singular.
         */
        public int getTotalTest() {
            return total_tests;
        }

        public String getAllAssessments() {
            return all_assessments;
        }

        public int getTestCompleted() {
            return testCompleted;
        }

        public int getAllGroups() {
            return all_groups;
        }

        public int getTotalEvaluatedTests() {
            return total_evaluated_tests;
        }

        public double getAvgResult() {
            return avg_result;
        }
    }

}
