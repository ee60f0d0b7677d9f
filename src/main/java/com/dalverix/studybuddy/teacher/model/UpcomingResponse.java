/*
 * Maps a status flag and a "data" list of upcoming items, each with an id, name, exam type, a
 * nested createdDate object, marks, status text and status id, chapters and question paper type.
 * Both nested classes are Serializable, so the response and its items can pass through Java
 * serialization.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UpcomingResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }


    public static class Data implements Serializable {

        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;
        @SerializedName("exam_type")
        private String exam_type;
        /**
         * createdDate is an object, not a string, read from JSON with date, timezone_type and
         * timezone keys; getCreatedDate().getDate() reaches the text and needs a null check when
         * the object is absent.
         */
        @SerializedName("createdDate")
        private CreatedDate createdDate;
        @SerializedName("marks")
        private String marks;
        /**
         * Each item has both a status String and a status_id int from separate keys, and the outer
         * class also has a boolean status field read from a key at a different level.
         */
        @SerializedName("status")
        private String status;
        @SerializedName("status_id")
        private int status_id;
        @SerializedName("chapters")
        private String chapters;
        @SerializedName("question_paper_type")
        private String question_paper_type;

        public String getExamType() {
            return exam_type;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public CreatedDate getCreatedDate() {
            return createdDate;
        }

        public String getChapters() {
            return chapters;
        }

        public String getStatus() {
            return status;
        }

        public String getQuestionPaperType() {
            return question_paper_type;
        }

        public int getStatusId() {
            return status_id;
        }
    }

    /**
     * Only date has a getter; timezone_type and timezone are kept as sent.
     */
    public static class CreatedDate implements Serializable {
        @SerializedName("date")
        private String date;
        @SerializedName("timezone_type")
        private int timezone_type;
        @SerializedName("timezone")
        private String timezone;

        public String getDate() {
            return date;
        }
    }
}
