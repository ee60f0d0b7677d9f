/*
 * Maps a reply describing one chapter test through Gson. Data gives the id, name, duration and
 * question count through getters, and holds the start time as an Active_date_time object. Its
 * other fields are filled but have no accessors.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class CetChapterTest implements Serializable {

    @SerializedName("status")
    private boolean status;

    public Data getData() {
        return data;
    }

    @SerializedName("data")
    private Data data;

    public static class Data implements Serializable {

        public String getName() {
            return name;
        }

        public int getDuration() {
            return duration;
        }

        /**
         * Reads the total_question key; an absent key yields 0, so any division by this value must
         * guard against zero.
         */
        public int getTotalQuestion() {
            return total_question;
        }

        public int getId() {
            return id;
        }

        @SerializedName("id")
        private int id;

        @SerializedName("is_dpt")
        private boolean is_dpt;

        @SerializedName("name")
        private String name;

        @SerializedName("instruction")
        private String instruction;


        @SerializedName("duration")
        private int duration;

        @SerializedName("chapter_id")
        private int chapter_id;

        /**
         * A String, while chapter_id is an int, so the two ids need different handling when
         * compared or sent back.
         */
        @SerializedName("subject_id")
        private String subject_id;

        @SerializedName("quiz_type")
        private int quiz_type;

        @SerializedName("total_question")
        private int total_question;

        @SerializedName("active_date_time")
        private CetChapterTest.Active_date_time active_date_time;
    }

    public static class Active_date_time implements Serializable {

        @SerializedName("date")
        private String date;

        @SerializedName("timezone_type")
        private int timezone_type;

        @SerializedName("timezone")
        private String timezone;
    }

}
