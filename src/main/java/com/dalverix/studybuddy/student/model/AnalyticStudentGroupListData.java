/*
 * Maps an analytics reply holding two lists, students and groups, onto Gson-filled objects under
 * Data. Every JSON-bound field carries @Expose, so the mapping also works when the Gson instance
 * is built to skip unexposed fields. Each averaged result is kept as a String, so callers must
 * parse it before doing arithmetic.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class AnalyticStudentGroupListData implements Serializable {

    public Data getData() {
        return data;
    }

    @Expose
    @SerializedName("status")
    private boolean status;

    @Expose
    @SerializedName("data")
    private Data data;

    public static class Data implements Serializable {

        /**
         * Returns the list Gson built; it is null when the reply has no studentList key, so check
         * it before iterating.
         */
        public List<StudentList> getStudentList() {
            return studentList;
        }

        @Expose
        @SerializedName("studentList")
        private List<StudentList> studentList;

        @Expose
        @SerializedName("groupList")
        private List<GroupList> groupList;

        public List<GroupList> getGroupList() {
            return groupList;
        }
    }

    public static class StudentList implements Serializable {

        public String getAvgResult() {
            return avg_result;
        }

        public String getStudentName() {
            return student_name;
        }

        @Expose
        @SerializedName("student_id")
        private String student_id;

        @Expose
        @SerializedName("student_name")
        private String student_name;

        @Expose
        @SerializedName("standard")
        private String standard;

        public String getStandard() {
            return standard;
        }

        /**
         * Stored as text: a value such as "72.5" stays "72.5", and a missing key gives null, not
         * 0.
         */
        @Expose
        @SerializedName("avg_result")
        private String avg_result;
    }

    public static class GroupList implements Serializable {

        public String getSubject() {
            return subject;
        }

        /**
         * The JSON key is groupId while the sibling uses group_name, so each key must match the
         * server's spelling exactly or the field stays null.
         */
        @Expose
        @SerializedName("groupId")
        private String groupId;

        @Expose
        @SerializedName("group_name")
        private String group_name;

        @Expose
        @SerializedName("subject")
        private String subject;

        @Expose
        @SerializedName("standard")
        private String standard;

        public String getStandard() {
            return standard;
        }

        public String getAvgResult() {
            return avg_result;
        }

        @Expose
        @SerializedName("avg_result")
        private String avg_result;

        public String getGroupName() {
            return group_name;
        }
    }
}
