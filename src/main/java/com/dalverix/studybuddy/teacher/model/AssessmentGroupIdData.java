/*
 * Maps a JSON reply listing id and name pairs into Gson objects; only the list and each entry's id
 * have getters, so the name is stored but not read here.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AssessmentGroupIdData implements Serializable {
    @Expose
    @SerializedName("data")
    private List<Data> data;
    @Expose
    @SerializedName("status")
    private boolean status;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }
    }
}
