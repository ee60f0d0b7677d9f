/*
 * Holds a Gson-parsed list of groups, each with its name, subject, standard, id and summary
 * figures for students, teachers, tests and average result.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnalyticGroupListData implements Serializable {
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * Null when the JSON lacks a data key; an empty JSON array gives an empty list instead, so
     * callers should handle both cases.
     */
    @Expose
    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {

        @Expose
        @SerializedName("group_name")
        private String group_name;

        /**
         * The counts and the average are declared as String, so Gson accepts either a JSON string
         * or a JSON number here, and callers must parse them before doing arithmetic.
         */
        @Expose
        @SerializedName("total_students")
        private String total_students;

        @Expose
        @SerializedName("total_teachers")
        private String total_teachers;

        @Expose
        @SerializedName("total_tests")
        private String total_tests;

        @Expose
        @SerializedName("avg_result")
        private String avg_result;

        @Expose
        @SerializedName("subject")
        private String subject;

        @Expose
        @SerializedName("standard")
        private String standard;

        /**
         * Unlike the other figures, the group id is an int, and a missing value reads as 0.
         */
        @Expose
        @SerializedName("groupId")
        private int groupId;

        public String getTotalStudents() {
            return total_students;
        }

        public String getTotalTeachers() {
            return total_teachers;
        }

        public String getTotalTests() {
            return total_tests;
        }

        public String getAvgResult() {
            return avg_result;
        }

        public String getSubject() {
            return subject;
        }

        public String getStandard() {
            return standard;
        }

        public String getGroupName() {
            return group_name;
        }

        public int getGroupId() {
            return groupId;
        }
    }

}
