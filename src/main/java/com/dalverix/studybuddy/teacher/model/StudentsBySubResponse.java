/*
 * Parses students grouped by subject. "data" is a list of groups, each with a display name and its
 * own StudentData list. Selection flags set on those students stay on the instances that
 * getStudents() returns.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentsBySubResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    public List<SubjectStudents> getData() {
        return data;
    }

    @SerializedName("data")
    private List<SubjectStudents> data;

    public static class SubjectStudents {

        public String getDisplayName() {
            return displayName;
        }

        @SerializedName("display_name")
        private String displayName;

        public List<StudentData> getStudents() {
            return students;
        }

        /**
         * Null when a group arrives without "students", so callers iterating it must check first.
         */
        @SerializedName("students")
        private List<StudentData> students;

    }

}
