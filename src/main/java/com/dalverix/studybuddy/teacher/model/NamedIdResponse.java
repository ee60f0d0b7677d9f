/*
 * Reads a "data" array of name and id pairs; it has the same shape as NamedItemsResponse but no
 * selection flag, so an element holds only what the JSON sends.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NamedIdResponse {

    @Expose
    @SerializedName("data")
    private List<NamedId> data;

    public List<NamedId> getData() {
        return data;
    }

    public static class NamedId {
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("id")
        private int id;

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }
}
