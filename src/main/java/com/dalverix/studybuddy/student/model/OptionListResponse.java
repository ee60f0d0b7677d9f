/*
 * Gson model for a list of id and name options.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class OptionListResponse {

    @SerializedName("data")
    public List<OptionItem> data;

    public static class OptionItem {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        /**
         * Also forces id to -1, so an option built in code carries -1 while a parsed one keeps its
         * JSON id, or 0 if absent; returns the item for chaining.
         */
        public OptionItem setName(String name) {
            this.name = name;
            this.id = -1;
            return this;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
