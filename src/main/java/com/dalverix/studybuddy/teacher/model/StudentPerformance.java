/*
 * Gson model of a reply whose "data" list holds one TopStudentItem per student, read through
 * getters.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top performing students of one group (InstituteGroupStudentMap/topPerformingStudents).
 */
public class StudentPerformance {

    @SerializedName("status")
    private boolean status;
    /**
     * Null when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<TopStudentItem> data;

    public List<TopStudentItem> getData() {
        return data;
    }

    public static class TopStudentItem {

        @SerializedName("studentId")
        private int studentId;
        @SerializedName("name")
        private String name;
        /**
         * Arrives as text, so callers format or parse it themselves.
         */
        @SerializedName("percentage")
        private String percentage;

        public int getStudentId() {
            return studentId;
        }

        public String getName() {
            return name;
        }

        public String getPercentage() {
            return percentage;
        }
    }
}
