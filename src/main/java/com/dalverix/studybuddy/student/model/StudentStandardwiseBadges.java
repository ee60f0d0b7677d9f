/*
 * Gson reads a JSON response into this tree: a status flag and a list with one Data entry per
 * standard. Each entry holds the standard's name, a percentage and the BadgeDetail earned for it.
 * Callers walk getData(), then call getBadgeDetail() on each entry to show the badge title and
 * thumb. Fields missing from the JSON stay at their Java defaults, so getData() and
 * getBadgeDetail() can return null.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentStandardwiseBadges implements Serializable {


    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private List<Data> data;
    public List<Data> getData() {
        return data;
    }


    public static class Data implements Serializable {
        @SerializedName("standard_id")
        private int standard_id;
        @SerializedName("standard_name")
        private String standard_name;
        /**
         * The percentage arrives as text, so a caller must parse it before comparing it as a
         * number.
         */
        @SerializedName("percentage")
        private String percentage;
        @SerializedName("badgeDetail")
        private BadgeDetail badgeDetail;


        public BadgeDetail getBadgeDetail() {
            return badgeDetail;
        }
        public String getPercentage() { return percentage; }
        public String getStandardName() { return standard_name; }
    }


    /**
     * Only title and thumb are exposed; the other badge fields are filled by Gson but reachable
     * only through reflection or serialization.
     */
    public static class BadgeDetail implements Serializable {
        @SerializedName("id")
        private String id;
        @SerializedName("title")
        private String title;
        @SerializedName("percentage_title")
        private String percentage_title;
        @SerializedName("from_percentage")
        private int from_percentage;
        @SerializedName("to_percentage")
        private int to_percentage;
        @SerializedName("name")
        private String name;
        @SerializedName("desc")
        private String desc;
        @SerializedName("percentage_desc")
        private String percentage_desc;
        @SerializedName("thumb")
        private String thumb;
        @SerializedName("created_by")
        private int created_by;
        @SerializedName("color_code")
        private String color_code;

        public String getTitle() {
            return title;
        }
        public String getThumb() {
            return thumb;
        }
    }
}
