/*
 * Maps a reply holding one badge record through Gson; the caller reads Data and, from it, only the
 * thumb text.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class ChapterBadgeData implements Serializable {

    public Data getData() {
        return data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private Data data;

    public static class Data implements Serializable {

        public String getThumb() {
            return thumb;
        }

        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        @SerializedName("label")
        private String label;

        @SerializedName("status")
        private boolean status;

        @SerializedName("thumb")
        private String thumb;

        @SerializedName("created_by")
        private String created_by;

        /**
         * CreatedDate is a separate class; Java serialization of a Data instance needs it to be
         * Serializable as well.
         */
        @SerializedName("created_date")
        private CreatedDate created_date;

        /**
         * A double, so a fractional percent such as 87.5 keeps its decimals.
         */
        @SerializedName("avgPercent")
        private double avgPercent;
    }
}
