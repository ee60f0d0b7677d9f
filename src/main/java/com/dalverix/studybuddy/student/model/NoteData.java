/*
 * Gson model of one note: a status flag and a Data record with the note's name, url, id, page
 * count and size, all in public fields.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NoteData implements Serializable {
    @SerializedName("status")
    public boolean status;

    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        @SerializedName("pages")
        public int pages;

        @SerializedName("name")
        public String name;

        @SerializedName("url")
        public String url;

        @SerializedName("id")
        public int id;

        /**
         * size is a string, while pages and id are ints that read 0 when missing.
         */
        @SerializedName("size")
        public String size;
    }
}
