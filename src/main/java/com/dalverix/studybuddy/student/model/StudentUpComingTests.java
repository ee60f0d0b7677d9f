/*
 * Gson model of upcoming tests nested two deep: a list of entries, each holding its own list of
 * test data.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentUpComingTests implements Serializable {
    @SerializedName("status")
    private boolean status;

    /**
     * One entry per standard, each wrapping its own userUpcomingTests list, as StudentRecentTests.
     */
    @SerializedName("data")
    private List<UpcomingTestsEntry> data;

    public List<UpcomingTestsEntry> getData() {
        return data;
    }

    public static class UpcomingTestsEntry implements Serializable {
        @SerializedName("userUpcomingTests")
        private List<UpComingTestData.Data> userUpcomingTests;

        /**
         * Callers wanting every test must walk each entry's list; a missing key gives null.
         */
        public List<UpComingTestData.Data> getTests() {
            return userUpcomingTests;
        }
    }
}
