/*
 * Parses one scheduled assessment. The "data" object holds its name, marks, type, chapter list,
 * schedule window, duration and an assignee object that wraps a list of GroupData. Getters return
 * raw values, and nothing here parses dates or splits the chapter string, so callers receive the
 * server's text as it came. Missing objects come back null and missing ints as 0.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ScheduleData implements Serializable {
    @SerializedName("status")
    private boolean status;

    public Data getData() {
        return data;
    }

    @SerializedName("data")
    private Data data;

    public static class Data implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        @SerializedName("marks")
        private int marks;

        @SerializedName("assessment_type")
        private String assessment_type;

        /**
         * Kept as one string; any splitting into separate chapters is left to the caller.
         */
        @SerializedName("chapter_numbers")
        private String chapter_numbers;

        /**
         * Both ends of the schedule window stay strings, so comparing or formatting them needs
         * parsing by the caller.
         */
        @SerializedName("schedule_from")
        private String schedule_from;

        @SerializedName("schedule_to")
        private String schedule_to;

        /**
         * Reads 0 when the key is absent, which looks the same as a zero-minute limit.
         */
        @SerializedName("time_in_minutes")
        private int time_in_minutes;

        /**
         * This inner status is an int while the outer "status" is a boolean; each annotation binds
         * its own key at its own nesting level.
         */
        @SerializedName("status")
        private int status;

        @SerializedName("created_by")
        private int created_by;

        @SerializedName("created_date")
        private String created_date;

        @SerializedName("updated_by")
        private String updated_by;

        @SerializedName("updated_date")
        private String updated_date;

        @SerializedName("assignee")
        private Assignee assignee;

        public int getTimeInMinutes() {
            return time_in_minutes;
        }

        public String getName() {
            return name;
        }

        public int getMarks() {
            return marks;
        }

        public String getAssessmentType() {
            return assessment_type;
        }

        public String getChapterNumbers() {
            return chapter_numbers;
        }

        public String getScheduleFrom() {
            return schedule_from;
        }

        public String getScheduleTo() {
            return schedule_to;
        }

        public String getCreatedDate() {
            return created_date;
        }

        /**
         * Null when the response has no "assignee", so callers must check before calling
         * getGroup().
         */
        public Assignee getAssignee() {
            return assignee;
        }
    }

    /**
     * Mirrors the nested JSON "assignee": {"group": [...]}, so reaching the groups takes
     * getAssignee().getGroup(); the list is null when "group" is absent.
     */
    public static class Assignee implements Serializable {
        @SerializedName("group")
        private List<GroupData> group;

        public List<GroupData> getGroup() {
            return group;
        }
    }
}
