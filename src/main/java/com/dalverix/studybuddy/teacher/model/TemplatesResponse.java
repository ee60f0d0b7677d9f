/*
 * Maps a status flag and a "data" list of templates. Both the outer class and each Data element
 * are Serializable, so a parsed template list can pass through Java serialization.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TemplatesResponse implements Serializable {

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
        @SerializedName("subject")
        private String subject;
        @SerializedName("standard")
        private String standard;
        /**
         * timeInMinutes is a String while marks is an int, so a JSON 60 for time arrives as "60",
         * but a fractional marks value makes parsing fail.
         */
        @SerializedName("timeInMinutes")
        private String timeInMinutes;
        @SerializedName("marks")
        private int marks;
        @SerializedName("numberOfMainQuestion")
        private int numberOfMainQuestion;
        @SerializedName("name")
        private String name;
        @SerializedName("createdByName")
        private String createdByName;
        @SerializedName("createdById")
        private int createdById;

        public int getId() {
            return id;
        }

        public String getTimeInMinutes() {
            return timeInMinutes;
        }

        public String getName() {
            return name;
        }

        public int getMarks() {
            return marks;
        }
    }
}
