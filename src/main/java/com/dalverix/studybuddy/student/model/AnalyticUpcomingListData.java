/*
 * Maps a reply listing items through Gson into a List<Data>; each item has a name, a label, ids
 * and an availableFrom timestamp object. Getters expose only the name and the timestamp's date
 * text.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class AnalyticUpcomingListData implements Serializable {

    public List<Data> getData() {
        return data;
    }

    @Expose
    @SerializedName("status")
    private boolean status;

    @Expose
    @SerializedName("data")
    private List<Data> data;

    public static class Data implements Serializable {
        /**
         * Null when the item has no availableFrom key, so callers must check before calling
         * getDate.
         */
        public AvailableFrom getAvailableFrom() {
            return availableFrom;
        }

        public String getName() {
            return name;
        }

        @Expose
        @SerializedName("availableFrom")
        private AvailableFrom availableFrom;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("qpStatusId")
        private int qpStatusId;

        @Expose
        @SerializedName("label")
        private String label;

        @Expose
        @SerializedName("id")
        private int id;


    }

    /**
     * Holds a date object split into date text, timezone_type and timezone; getDate returns the
     * date text alone, without applying the timezone.
     */
    public static class AvailableFrom implements Serializable {
        public String getDate() {
            return date;
        }

        @Expose
        @SerializedName("date")
        private String date;

        @Expose
        @SerializedName("timezone_type")
        private int timezone_type;

        @Expose
        @SerializedName("timezone")
        private String timezone;
    }
}
