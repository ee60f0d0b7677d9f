/*
 * Gson model of a chapter list. It holds a list of Data entries plus response-level status and
 * buttonDisplay flags. Each Data entry is one chapter with its number, name, ids, prices, an
 * assessments flag and a ChapterPercentDetail. Getters cover only the chapter's id, name, number,
 * assessments flag and percent detail, and the detail's colour code.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GroupChapterData implements Serializable {

    @SerializedName("data")
    private List<Data> data;

    @SerializedName("status")
    private boolean status;

    /**
     * Read through isButtonDisplay, and false when the key is missing.
     */
    @SerializedName("buttonDisplay")
    private boolean buttonDisplay;


    public boolean isButtonDisplay() {
        return buttonDisplay;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable
    {
        /**
         * Uses the shared CreatedDate model for this key.
         */
        @SerializedName("created_date")
        private CreatedDate created_date;

        @SerializedName("created_by")
        private int created_by;

        /**
         * The video, note and quiz prices are ints, each 0 when its key is absent.
         */
        @SerializedName("video_price")
        private int video_price;

        @SerializedName("name")
        private String name;

        @SerializedName("note_price")
        private int note_price;

        @SerializedName("standard_id")
        private int standard_id;

        @SerializedName("chapterPercentDetail")
        private ChapterPercentDetail chapterPercentDetail;

        @SerializedName("cms_id")
        private int cms_id;

        @SerializedName("status")
        private boolean status;

        @SerializedName("id")
        private int id;

        @SerializedName("assessments_flag")
        private boolean assessments_flag;

        @SerializedName("number")
        private int number;

        @SerializedName("quiz_price")
        private int quiz_price;

        @SerializedName("subject_id")
        private int subject_id;

        /**
         * semester_id is a string, while standard_id and subject_id are ints.
         */
        @SerializedName("semester_id")
        private String semester_id;

        /**
         * Has no SerializedName, so Gson matches it to a "checked" key by field name. It is false
         * when that key is absent.
         */
        private boolean checked;

        public boolean isAssessmentsFlag() {
            return assessments_flag;
        }

        public ChapterPercentDetail getChapterPercentDetail() {
            return chapterPercentDetail;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getNumber() {
            return number;
        }
    }

    public static class ChapterPercentDetail implements Serializable
    {
        /**
         * avgPercent is kept as a string. Only colorcode has a getter.
         */
        @SerializedName("avgPercent")
        private String avgPercent;

        @SerializedName("colorcode")
        private String colorcode;

        public String getColorcode() {
            return colorcode;
        }
    }

}
