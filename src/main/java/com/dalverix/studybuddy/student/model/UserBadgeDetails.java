/*
 * Gson model for a user's badge: a status flag and one badge record with a percentage range,
 * titles, descriptions, a thumb, a colour code and a creation date. Only the data and its title
 * have getters.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserBadgeDetails implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        @SerializedName("id")
        private int id;
        /**
         * The bounds are ints, so the JSON must give whole numbers here.
         */
        @SerializedName("from_percentage")
        private int from_percentage;
        @SerializedName("to_percentage")
        private int to_percentage;
        @SerializedName("percentage_desc")
        private String percentage_desc;
        @SerializedName("percentage_title")
        private String percentage_title;
        @SerializedName("title")
        private String title;
        @SerializedName("name")
        private String name;
        @SerializedName("thumb")
        private String thumb;
        @SerializedName("desc")
        private String desc;
        @SerializedName("color_code")
        private String color_code;
        @SerializedName("created_date")
        private CreatedDate created_date;
        /**
         * This status is a boolean of the badge itself, separate from the outer status with the
         * same key.
         */
        @SerializedName("status")
        private boolean status;


        public String getTitle() {
            return title;
        }

    }
}
