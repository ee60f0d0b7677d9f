/*
 * Holds a Gson-parsed list of students, each with user and group ids and names, a test count, an
 * average result and class details such as subject, standard, medium, board and enrolment number.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnalyticStudentListData implements Serializable {
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * Null when the reply has no data key; otherwise holds one element per student in JSON array
     * order.
     */
    @Expose
    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        /**
         * user_id and group_id are ints and read as 0 when missing; every other field is a String,
         * so numeric ones such as total_tests or avg_result need parsing.
         */
        @Expose
        @SerializedName("user_id")
        private int user_id;

        @Expose
        @SerializedName("user_name")
        private String user_name;

        @Expose
        @SerializedName("group_id")
        private int group_id;

        @Expose
        @SerializedName("group_name")
        private String group_name;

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

        @Expose
        @SerializedName("medium")
        private String medium;

        @Expose
        @SerializedName("board")
        private String board;

        /**
         * Filled from the JSON but, like subject, exposed through no getter.
         */
        @Expose
        @SerializedName("enrolmentNumber")
        private String enrolmentNumber;


        public String getAvgResult() {
            return avg_result;
        }

        public String getTotalTests() {
            return total_tests;
        }

        public String getUserName() {
            return user_name;
        }

        public int getUserId() {
            return user_id;
        }

        public String getStandard() {
            return standard;
        }

        public String getMedium() {
            return medium;
        }

        public String getBoard() {
            return board;
        }

        public String getGroupName() {
            return group_name;
        }

        public int getGroupId() {
            return group_id;
        }
    }
}
