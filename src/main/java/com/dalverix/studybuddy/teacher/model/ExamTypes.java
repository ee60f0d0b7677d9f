/*
 * Wraps a list of exam types parsed by Gson; each ExamType keeps an id for requests and returns
 * its name from toString.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ExamTypes implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private List<ExamType> data;

    public List<ExamType> getData() {
        return data;
    }

    public static class ExamType implements Serializable {

        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }

        /**
         * Anything that renders the object as text shows the name; this returns null when the name
         * key was absent.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
