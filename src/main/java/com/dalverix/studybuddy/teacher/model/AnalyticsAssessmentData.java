/*
 * Holds a Gson-parsed assessment analytics reply: a status flag and a Data object with a
 * per-student list and a per-assessment list, plus subject and standard strings that have no
 * getters. Student rows carry ids, a test count, an average and an optional nested Badge. Each
 * AssessmentInfo describes one question paper with its group, student count and average. Missing
 * keys leave objects and lists null and ints 0, so callers check each level before reading.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnalyticsAssessmentData implements Serializable {

    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        /**
         * Both lists come from separate JSON keys, so their sizes are unrelated, and either may be
         * null while the other is filled.
         */
        @Expose
        @SerializedName("studentList")
        private List<StudentList> studentList;

        @Expose
        @SerializedName("assessmentInfo")
        private List<AssessmentInfo> assessmentInfo;

        @Expose
        @SerializedName("subject")
        private String subject;

        @Expose
        @SerializedName("standard")
        private String standard;

        public List<StudentList> getStudentList() {
            return studentList;
        }

        public List<AssessmentInfo> getAssessmentInfo() {
            return assessmentInfo;
        }
    }

    public static class StudentList implements Serializable {

        @Expose
        @SerializedName("user_id")
        private int user_id;

        @Expose
        @SerializedName("user_name")
        private String user_name;

        @Expose
        @SerializedName("group_id")
        private int group_id;

        /**
         * total_tests and avg_result are Strings; Gson stores a JSON number such as 85 as "85", so
         * callers parse them before numeric use.
         */
        @Expose
        @SerializedName("total_tests")
        private String total_tests;

        @Expose
        @SerializedName("avg_result")
        private String avg_result;

        /**
         * Null for a student without a badge key; check it before calling getThumb().
         */
        @Expose
        @SerializedName("badge")
        private Badge badge;

        public Badge getBadge() {
            return badge;
        }

        public String getAvgResult() {
            return avg_result;
        }

        public String getTotalTests() {
            return total_tests;
        }

        public String getUserName() {
            return user_name;
        }

        public int getGroupId() {
            return group_id;
        }

        public int getUserId() {
            return user_id;
        }
    }

    /**
     * Same JSON shape as the Badge in AnalyticGroupWiseTestAndStudent, yet a separate type, so the
     * two cannot be used in each other's place.
     */
    public static class Badge implements Serializable {

        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("label")
        private String label;
        @Expose
        @SerializedName("thumb")
        private String thumb;
        @Expose
        @SerializedName("status")
        private boolean status;
        @Expose
        @SerializedName("created_date")
        private Created_date created_date;

        public String getThumb() {
            return thumb;
        }
    }

    /**
     * Badge creation time kept as raw date text plus timezone parts, with no getters.
     */
    public static class Created_date implements Serializable {

        @Expose
        @SerializedName("date")
        private String date;

        @Expose
        @SerializedName("timezone_type")
        private int timezone_type;

        @Expose
        @SerializedName("timezone")
        private String timezone;


    }

    public static class AssessmentInfo implements Serializable {

        @Expose
        @SerializedName("id")
        private int id;

        /**
         * Question paper name, read through getQuePaperName(); total_groups below is parsed but
         * has no getter.
         */
        @Expose
        @SerializedName("quePaper_name")
        private String quePaper_name;

        @Expose
        @SerializedName("group_name")
        private String group_name;

        @Expose
        @SerializedName("total_students")
        private String total_students;

        @Expose
        @SerializedName("avg_result")
        private String avg_result;

        @Expose
        @SerializedName("total_groups")
        private String total_groups;

        public String getAvgResult() {
            return avg_result;
        }

        public String getTotalStudents() {
            return total_students;
        }

        public String getGroupName() {
            return group_name;
        }

        public String getQuePaperName() {
            return quePaper_name;
        }

        public int getId() {
            return id;
        }

    }
}
