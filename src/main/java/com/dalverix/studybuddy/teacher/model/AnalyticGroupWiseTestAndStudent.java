/*
 * Holds one Gson-parsed reply for a single group's analytics: a status flag and a Data object
 * carrying two independent lists, one row per student and one per test. Student rows may carry a
 * nested Badge whose thumb is its only readable part, and test rows carry an UpdatedDate that
 * exposes its raw date string. Figures are kept as strings exactly as received. Any missing object
 * or list is left null, so callers check getData(), each list and each nested object before use.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnalyticGroupWiseTestAndStudent implements Serializable {

    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The two lists are filled separately, so either can be null or empty while the other has
     * rows, and their lengths need not match.
     */
    public static class Data implements Serializable {

        @Expose
        @SerializedName("studentList")
        private List<StudentList> studentList;

        @Expose
        @SerializedName("testList")
        private List<TestList> testList;

        public List<StudentList> getStudentList() {
            return studentList;
        }

        public List<TestList> getTestList() {
            return testList;
        }
    }

    public static class StudentList implements Serializable {

        @Expose
        @SerializedName("user_id")
        private int user_id;

        @Expose
        @SerializedName("user_name")
        private String user_name;

        /**
         * All of these figures are Strings; Gson also reads JSON numbers into them (7 becomes
         * "7"), so parse them before comparing or summing.
         */
        @Expose
        @SerializedName("total_test_assigned")
        private String total_test_assigned;

        @Expose
        @SerializedName("avg_result")
        private String avg_result;

        @Expose
        @SerializedName("group_id")
        private int group_id;

        @Expose
        @SerializedName("mark_obtained")
        private String mark_obtained;

        @Expose
        @SerializedName("total_marks")
        private String total_marks;

        @Expose
        @SerializedName("attempted_tests")
        private String attempted_tests;

        /**
         * Null when the student has no badge key; getBadge() passes the null on, so check it
         * before calling getThumb().
         */
        @Expose
        @SerializedName("badge")
        private Badge badge;

        public Badge getBadge() {
            return badge;
        }

        public String getTotalTestAssigned() {
            return total_test_assigned;
        }

        public String getAvgResult() {
            return avg_result;
        }

        public String getMarkObtained() {
            return mark_obtained;
        }

        public String getTotalMarks() {
            return total_marks;
        }

        public String getAttemptedTests() {
            return attempted_tests;
        }

        public String getUserName() {
            return user_name;
        }
    }

    /**
     * Badge and Created_date here are distinct from the same-named classes in
     * AnalyticsAssessmentData, so an object of one cannot be assigned to the other.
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

    public static class TestList implements Serializable {

        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("total_students")
        private String total_students;
        @Expose
        @SerializedName("avg_result")
        private String avg_result;

        /**
         * The test state comes twice: status as a text label and status_id as an int code; only
         * the label has a getter.
         */
        @Expose
        @SerializedName("status")
        private String status;

        @Expose
        @SerializedName("status_id")
        private int status_id;

        @Expose
        @SerializedName("updatedDate")
        private UpdatedDate updatedDate;

        public UpdatedDate getUpdatedDate() {
            return updatedDate;
        }

        public String getStatus() {
            return status;
        }

        public String getAvgResult() {
            return avg_result;
        }

        public String getTotalStudents() {
            return total_students;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * getDate() returns the date text unparsed; timezone_type and timezone are stored but never
     * applied to it.
     */
    public static class UpdatedDate implements Serializable {
        @Expose
        @SerializedName("date")
        private String date;

        @Expose
        @SerializedName("timezone_type")
        private int timezone_type;

        @Expose
        @SerializedName("timezone")
        private String timezone;

        public String getDate() {
            return date;
        }
    }


}
