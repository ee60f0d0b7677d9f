/*
 * Maps a "data" list of name, percentage and displayName strings. percentage is a String, so a
 * JSON number such as 75.5 arrives as the text "75.5" and any arithmetic needs parsing first; name
 * and displayName come from separate keys and are not derived from each other.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PercentageResponse {

    @SerializedName("data")
    private List<PercentageItem> data;

    public List<PercentageItem> getData() {
        return data;
    }

    public static class PercentageItem {

        @SerializedName("name")
        private String name;
        @SerializedName("percentage")
        private String percentage;
        @SerializedName("displayName")
        private String displayName;

        public String getName() {
            return name;
        }

        public String getPercentage() {
            return percentage;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
