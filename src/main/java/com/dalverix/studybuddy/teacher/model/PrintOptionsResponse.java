/*
 * Holds a Gson-parsed list of print options under "data", each with an id and a display label. The
 * other per-option keys are bound, but only id and label have getters. getData() returns the
 * parsed list itself, or null when the response has no "data".
 */
package com.dalverix.studybuddy.teacher.model;

import com.dalverix.studybuddy.student.model.CreatedDate;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PrintOptionsResponse implements Serializable {

    public List<Data> getData() {
        return this.data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<Data> data;

    public static class Data implements Serializable {

        public int getId() {
            return this.id;
        }

        public String getLabel() {
            return this.label;
        }

        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        @SerializedName("label")
        private String label;

        @SerializedName("status")
        private boolean status;
        /**
         * Parsed into the shared student-side CreatedDate type rather than kept as a string.
         */
        @SerializedName("created_date")
        private CreatedDate created_date;

        @SerializedName("created_by")
        private String created_by;
    }

}
