/*
 * Mirrors a nested student directory reply: Data holds boards, each board holds mediums, each
 * medium holds standards, and each standard holds semesters plus its own student list. Each
 * semester also holds students of its own. All fields are public and there are no getters, so
 * callers walk the tree directly. Any list is null if its key is absent.
 */
package com.dalverix.studybuddy.teacher.model;

import com.dalverix.studybuddy.student.model.CreatedDate;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetStudentsResponse implements Serializable {

    @SerializedName("status")
    public boolean status;
    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {

        @SerializedName("board")
        public List<Board> board;

    }

    public static class Board implements Serializable {

        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("medium")
        public List<Medium> medium;

    }

    public static class Medium implements Serializable {

        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("standard")
        public List<Standard> standard;

    }

    public static class Standard implements Serializable {

        @SerializedName("id")
        public  int id;
        @SerializedName("name")
        public  String name;
        /**
         * Declared as ArrayList rather than List, so Gson creates an ArrayList here and callers
         * get that concrete type.
         */
        @SerializedName("semester")
        public  ArrayList<Semester> semester;
        @SerializedName("student")
        public  ArrayList<Student> student;

        public String teacherId;

    }

    public static class Semester implements Serializable {

        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("student")
        public List<Student> student;

    }

    public static class Student implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("dp")
        public String dp;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("enrollment_number")
        public String enrollment_number;
        @SerializedName("ac_code_expiry_date")
        public CreatedDate ac_code_expiry_date;
        @SerializedName("status")
        public boolean status;

    }
}
