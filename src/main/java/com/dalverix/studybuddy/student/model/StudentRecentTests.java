/*
 * Gson model of a student's recent tests: a status flag and a list of entries, each wrapping its
 * own list of StudentGroupAssesmentData.Data, so reading every test means looping over both
 * levels.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentRecentTests implements Serializable {
    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<RecentTestsEntry> data;

    public List<RecentTestsEntry> getData() {
        return data;
    }

    public static class RecentTestsEntry implements Serializable {
        @SerializedName("userRecentTests")
        private List<StudentGroupAssesmentData.Data> userRecentTests;

        public List<StudentGroupAssesmentData.Data> getUserRecentTests() {
            return userRecentTests;
        }
    }
}
