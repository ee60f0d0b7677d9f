/*
 * Reads a "data" array of objects into a list of ids; @Expose keeps each field for a Gson instance
 * that excludes fields without it.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdListResponse {

    @Expose
    @SerializedName("data")
    private List<IdItem> data;

    public List<IdItem> getData() {
        return data;
    }

    public static class IdItem {
        @Expose
        @SerializedName("id")
        private int id;

        public int getId() {
            return id;
        }
    }
}
