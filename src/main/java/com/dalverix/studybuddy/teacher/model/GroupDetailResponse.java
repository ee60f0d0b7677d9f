/*
 * Parses a group detail reply: Data pairs the group's GroupData with a separate StudentData list,
 * plus subject and teacher summaries held as Strings.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GroupDetailResponse implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        @SerializedName("group")
        private GroupData group;
        /**
         * This list is separate from the group's own students list, so callers choose which one
         * they read; each is null when its key is absent.
         */
        @SerializedName("students")
        private List<StudentData> students;
        @SerializedName("subjects")
        private String subjects;
        @SerializedName("teachers")
        private String teachers;

        public String getSubjects() {
            return subjects;
        }

        public GroupData getGroup() {
            return group;
        }

        public String getTeachers() {
            return teachers;
        }

        public List<StudentData> getStudents() {
            return students;
        }
    }
}
