/*
 * Maps a status flag and a "data" list of timeline entries, each with action, item, assignee,
 * speaker names, creation date, a unique id and a status description, all Strings except the int
 * id. Every field is filled by Gson from its annotated key, and the class has getters and no
 * setters.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TimelineData implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        @SerializedName("id")
        private int id;
        @SerializedName("action")
        private String action;
        @SerializedName("item")
        private String item;
        @SerializedName("assignee")
        private String assignee;
        /**
         * Fields named with underscores mirror the JSON keys, but their getters use camel case, so
         * getCreatedDate reads created_date and getUniqueId reads unique_id.
         */
        @SerializedName("created_date")
        private String created_date;
        @SerializedName("unique_id")
        private String unique_id;
        /**
         * Speaker first and last names are separate fields, and nothing here joins them, so a
         * caller building a full name must concatenate them and handle null for either.
         */
        @SerializedName("speaker_lname")
        private String speaker_lname;
        @SerializedName("speaker_fname")
        private String speaker_fname;
        @SerializedName("dp")
        private String dp;
        @SerializedName("description")
        private String description;
        @SerializedName("timeline_status_description")
        private String timelineStatusDescription;

        public String getAction() {
            return action;
        }

        public String getUniqueId() {
            return unique_id;
        }

        public String getItem() {
            return item;
        }

        public String getAssignee() {
            return assignee;
        }

        public String getSpeakerFname() {
            return speaker_fname;
        }

        public String getSpeakerLname() {
            return speaker_lname;
        }

        /**
         * Returns the creation date as the raw string from the JSON, with no date parsing or time
         * zone handling.
         */
        public String getCreatedDate() {
            return created_date;
        }

        public String getTimelineStatusDescription() {
            return timelineStatusDescription;
        }
    }
}
