/*
 * Gson model for a list of id and name pairs.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class NameListResponse {

    @SerializedName("data")
    public List<NameItem> data;

    public static class NameItem {

        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        /**
         * Returns the same item so a new one can be named in one expression; id keeps its default
         * of 0.
         */
        public NameItem setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public String toString() {
            // Display text is the bare name, which is null when no name was parsed or set.
            return name;
        }
    }
}
