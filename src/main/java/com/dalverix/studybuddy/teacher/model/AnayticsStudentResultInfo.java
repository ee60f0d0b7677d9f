/*
 * Maps a JSON reply listing per-student results into Gson objects. Each entry holds a user id,
 * name and percentage, plus a nested badge. The badge in turn nests a creation date made of date
 * text, a timezone name and a timezone type. Getters expose the user fields and the badge thumb,
 * and Created_date has no accessors.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnayticsStudentResultInfo implements Serializable {
    @Expose
    @SerializedName("data")
    private List<Data> data;
    @Expose
    @SerializedName("status")
    private boolean status;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        @Expose
        @SerializedName("badge")
        private Badge badge;
        @Expose
        @SerializedName("id")
        private int id;
        /**
         * Kept as a String, so a JSON number such as 85 arrives as "85" and must be parsed before
         * it is compared or sorted numerically.
         */
        @Expose
        @SerializedName("percentage")
        private String percentage;
        @Expose
        @SerializedName("user_name")
        private String user_name;
        @Expose
        @SerializedName("userId")
        private int userId;

        public int getUserId() {
            return userId;
        }

        /**
         * Null when the entry has no badge key or holds a JSON null, so callers must check it
         * before calling getThumb.
         */
        public Badge getBadge() {
            return badge;
        }

        public String getPercentage() {
            return percentage;
        }

        public String getUserName() {
            return user_name;
        }
    }

    public static class Badge implements Serializable {
        @Expose
        @SerializedName("created_date")
        private Created_date created_date;
        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("label")
        private String label;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("status")
        private boolean status;
        @Expose
        @SerializedName("thumb")
        private String thumb;

        public String getThumb() {
            return thumb;
        }
    }

    public static class Created_date implements Serializable {
        @Expose
        @SerializedName("date")
        private String date;
        @Expose
        @SerializedName("timezone")
        private String timezone;
        @Expose
        @SerializedName("timezone_type")
        private int timezone_type;
    }
}
