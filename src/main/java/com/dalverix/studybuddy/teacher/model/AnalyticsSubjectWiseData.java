/*
 * Maps a JSON reply with a status flag and one data object into Gson objects. The data object
 * holds a summary panel for one subject, standard and teacher, plus a list of per-group rows. Each
 * @SerializedName string ties a field to its exact JSON key, so renaming a Java field is harmless
 * but editing an annotation string breaks the binding. Counts and averages are held as Strings,
 * and the id fields and teacher_name have no getters.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnalyticsSubjectWiseData implements Serializable {
    @Expose
    @SerializedName("data")
    private Data data;
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * Returns null when the reply has no data key, because Gson leaves absent object fields at
     * their default value.
     */
    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        @Expose
        @SerializedName("groupListOfSubject")
        private List<GroupListOfSubject> groupListOfSubject;
        @Expose
        @SerializedName("panelInfo")
        private PanelInfo panelInfo;

        /**
         * Returns the list Gson built rather than a copy, so a caller that changes it changes this
         * object; null if the key is missing.
         */
        public List<GroupListOfSubject> getGroupListOfSubject() {
            return groupListOfSubject;
        }

        public PanelInfo getPanelInfo() {
            return panelInfo;
        }
    }

    public static class PanelInfo implements Serializable {
        @Expose
        @SerializedName("all_groups")
        private String all_groups;
        @Expose
        @SerializedName("avg_result")
        private String avg_result;
        @Expose
        @SerializedName("standard")
        private String standard;
        /**
         * An int, so a JSON string such as "7" still parses to 7, but a fractional value such as
         * 7.5 makes Gson fail the whole parse.
         */
        @Expose
        @SerializedName("standard_id")
        private int standard_id;
        @Expose
        @SerializedName("subject")
        private String subject;
        @Expose
        @SerializedName("subject_id")
        private int subject_id;
        @Expose
        @SerializedName("teacher_id")
        private int teacher_id;
        @Expose
        @SerializedName("teacher_name")
        private String teacher_name;
        @Expose
        @SerializedName("total_evaluated_tests")
        private String total_evaluated_tests;
        /**
         * The key is singular here, while GroupListOfSubject uses total_students; each field must
         * match its own JSON key exactly.
         */
        @Expose
        @SerializedName("total_student")
        private String total_student;

        public String getTotalStudent() {
            return total_student;
        }

        public String getAllGroups() {
            return all_groups;
        }

        public String getAvgResult() {
            return avg_result;
        }

        public String getTotalEvaluatedTests() {
            return total_evaluated_tests;
        }

        public String getSubject() {
            return subject;
        }

        public String getStandard() {
            return standard;
        }
    }

    /**
     * One row for each group in the subject's breakdown. It reuses the avg_result key name from
     * the panel but carries that group's own counts.
     */
    public static class GroupListOfSubject implements Serializable {
        @Expose
        @SerializedName("avg_result")
        private String avg_result;
        @Expose
        @SerializedName("groupId")
        private int groupId;
        @Expose
        @SerializedName("group_name")
        private String group_name;
        @Expose
        @SerializedName("total_students")
        private String total_students;
        @Expose
        @SerializedName("total_teachers")
        private String total_teachers;
        @Expose
        @SerializedName("total_tests")
        private String total_tests;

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

        public String getGroupName() {
            return group_name;
        }
    }
}
