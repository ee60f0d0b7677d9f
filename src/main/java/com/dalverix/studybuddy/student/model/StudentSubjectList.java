/*
 * Gson maps a JSON response into a status flag and a list of standards, each with its id, name and
 * list of Subjects. Each Subjects entry carries the student's mark totals, test count and
 * percentage for one subject. It also carries string lists for orders, packages and package types.
 * Callers go from getData() to each Data's getSubjects(), and any list may be null when its key is
 * absent from the JSON.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudentSubjectList implements Serializable {


    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private List<Data> data;
    public List<Data> getData() {
        return data;
    }


    public static class Data implements Serializable {
        @SerializedName("standard_id")
        private int standard_id;
        @SerializedName("standard_name")
        private String standard_name;
        @SerializedName("subjects")
        private List<Subjects> subjects;

        public List<Subjects> getSubjects() {
            return subjects;
        }
        public String getStandardName() {
            return standard_name;
        }
        public int getStandardId() {
            return standard_id;
        }
    }


    /**
     * Marks and percentage are floats, so a fractional score such as 37.5 out of 50 survives
     * parsing.
     */
    public static class Subjects implements Serializable {
        @SerializedName("subjectname")
        private String  subjectname;
        @SerializedName("thumb")
        private String  thumb;
        @SerializedName("total_marks")
        private float total_marks;
        @SerializedName("gained_marks")
        private float gained_marks;
        @SerializedName("total_test")
        private int total_test;
        @SerializedName("subjectid")
        private String subjectid;
        @SerializedName("percentage")
        private float percentage;
        /**
         * These lists are declared as ArrayList rather than List, and the getters return the
         * fields themselves, so a caller that edits a returned list changes this object.
         */
        @SerializedName("orders")
        private ArrayList<String> orders;
        @SerializedName("packages")
        private ArrayList<String> packages;
        @SerializedName("packages_type")
        private ArrayList<String> packages_type;
        @SerializedName("packages_type_name")
        private ArrayList<String> packages_type_name;
        @SerializedName("group_id")
        private int group_id;
        /**
         * percentages comes from a separate JSON key from percentage and has no getter;
         * getPercentage reads only the percentage key.
         */
        @SerializedName("percentages")
        private float percentages;

        public ArrayList<String> getPackagesType() {
            return packages_type;
        }
        public ArrayList<String> getPackages() {
            return packages;
        }
        public ArrayList<String> getOrders() {
            return orders;
        }
        public float getTotalMarks() {
            return total_marks;
        }
        public float getGainedMarks() {
            return gained_marks;
        }
        public int getTotalTest() {
            return total_test;
        }
        public String getThumb() {
            return thumb;
        }
        public String getSubjectName() { return subjectname; }
        public float getPercentage() { return percentage; }
        public String getSubjectId() {
            return subjectid;
        }
    }
}
