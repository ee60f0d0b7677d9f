/*
 * Gson model for a response holding a status flag and a list of entries, each with an id, a name
 * and a breakupId.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnalyticsBreakupsData implements Serializable {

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

        @SerializedName("name")
        private String name;

        @SerializedName("breakupId")
        private int breakupId;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getBreakupId() {
            return breakupId;
        }
    }

}
