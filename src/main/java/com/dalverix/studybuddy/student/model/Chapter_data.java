/*
 * Maps a JSON array of chapters through Gson; each row holds its standard, subject and semester
 * ids as text and its number and content counts as ints.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings({"ALL"})
public class Chapter_data implements Serializable {

    @SerializedName("status")
    public boolean status;

    @SerializedName("data")
    public List<Data> data;

    public static class Data implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("standard_id")
        public String standard_id;

        @SerializedName("subject_id")
        public String subject_id;

        @SerializedName("semester_id")
        public String semester_id;

        @SerializedName("name")
        public String name;

        /**
         * Absent counts read as 0, so a chapter with no videos key looks the same as one with zero
         * videos.
         */
        @SerializedName("number")
        public int number;

        @SerializedName("videos")
        public int videos;

        @SerializedName("notes")
        public int notes;

        @SerializedName("quizes")
        public int quizes;


    }
}
