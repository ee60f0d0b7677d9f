/*
 * Maps a nested reply through Gson: Data holds boards, each board holds mediums, and each medium
 * holds a list of Standard objects, all as public fields without getters.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class BoardData implements Serializable {

    @SerializedName("status")
    public boolean status;

    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {

        @SerializedName("board")
        public List<Board> board;
    }

    /**
     * Separate from the top-level Board class in this package; code inside BoardData that names
     * Board gets this nested one, which adds a color and image urls.
     */
    public static class Board implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("label")
        public String label;

        @SerializedName("name")
        public String name;

        @SerializedName("color")
        public String color;

        @SerializedName("logo_url")
        public String logo_url;

        @SerializedName("text_image_url")
        public String text_image_url;

        @SerializedName("mediums")
        public List<Mediums> mediums;
    }

    public static class Mediums implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("standards")
        public List<Standard> standards;
    }
}
