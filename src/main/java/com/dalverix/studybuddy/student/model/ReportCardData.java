/*
 * Gson model of a report card: a status flag and a list of entries, each with an id, name, score
 * and thumb.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReportCardData implements Serializable {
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

        /**
         * The score is a String and must be parsed before any arithmetic. thumb is read from JSON
         * but has no getter.
         */
        @SerializedName("score")
        private String score;

        @SerializedName("thumb")
        private String thumb;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }
    }

}
