/*
 * Gson model of dashboard groups: a list of Data entries, each one group with its subject,
 * standard, semester, test count, score, percentage, status flags and a nested Badge_detail.
 * Getters cover the group id, display name, standard name and id, semester id and the deleted,
 * group-status and student-removed flags. Badge_detail has no accessors, so its values are held
 * but not read out here.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewDashBoardGroups implements Serializable {

    @SerializedName("data")
    private List<Data> data;

    @SerializedName("status")
    private boolean status;

    public List<Data> getData() {
        return data;
    }
    /**
     * One group row. Its keys mix snake_case and run-together names, so each SerializedName must
     * match its JSON key exactly, or the field keeps its default.
     */
    public static class Data implements Serializable{
        @SerializedName("groupid")
        private int groupid;

        /**
         * standard_name and standardname are two different keys and both are kept. getStandardName
         * returns only standard_name, so a response that fills only standardname gives null.
         */
        @SerializedName("standard_name")
        private String standard_name;

        @SerializedName("is_deleted")
        private boolean is_deleted;

        /**
         * group_percentage and highest_score are strings, while total_test is an int that reads 0
         * when missing.
         */
        @SerializedName("group_percentage")
        private String group_percentage;

        @SerializedName("group_status")
        private boolean group_status;

        @SerializedName("highest_score")
        private String highest_score;

        @SerializedName("semesterid")
        private int semesterid;

        @SerializedName("subjectname")
        private String subjectname;

        @SerializedName("thumb")
        private String thumb;

        /**
         * is_student_removed, is_deleted and group_status are booleans, each false when its key is
         * absent.
         */
        @SerializedName("is_student_removed")
        private boolean is_student_removed;

        @SerializedName("standardid")
        private int standardid;

        @SerializedName("total_test")
        private int total_test;

        @SerializedName("displayName")
        private String displayName;

        @SerializedName("board")
        private String board;

        @SerializedName("badge_detail")
        private Badge_detail badge_detail;

        @SerializedName("standardname")
        private String standardname;

        @SerializedName("groupname")
        private String groupname;

        @SerializedName("subjectid")
        private int subjectid;

        public String getStandardName() {
            return standard_name;
        }

        public boolean isStudentRemoved() {
            return is_student_removed;
        }

        public boolean isDeleted() {
            return is_deleted;
        }

        public boolean isGroupStatus() {
            return group_status;
        }

        public int getGroupId() {
            return groupid;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getStandardid() {
            return standardid;
        }

        public int getSemesterid() {
            return semesterid;
        }

        /**
         * Badge details for a group: titles, descriptions, a colour code, an icon and a badge id.
         */
        public static class Badge_detail implements Serializable{

            @SerializedName("percentageTitle")
            private String percentageTitle;

            @SerializedName("percentageDesc")
            private String percentageDesc;

            @SerializedName("badge")
            private String badge;

            @SerializedName("colorCode")
            private String colorCode;

            @SerializedName("badge_id")
            private int badge_id;

            @SerializedName("badgeIcon")
            private String badgeIcon;

            @SerializedName("badgeTitle")
            private String badgeTitle;

            @SerializedName("badgeDesc")
            private String badgeDesc;
        }

    }
}
