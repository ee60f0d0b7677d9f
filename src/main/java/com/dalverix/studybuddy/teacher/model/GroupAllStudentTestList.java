/*
 * Holds the result list for a group's students: getData gives Data, whose students list is bound
 * to the JSON key student. Each Student carries an id, a name, tests, a percentage and a Badge
 * with a thumb value.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GroupAllStudentTestList implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        /**
         * The JSON key is singular while the field is plural; the annotation, not the field name,
         * decides the binding.
         */
        @SerializedName("student")
        private List<Student> students;

        public List<Student> getStudents() {
            return students;
        }
    }

    public static class Student implements Serializable {

        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;
        /**
         * tests and percentage arrive as Strings, so numeric use needs parsing; badge is null when
         * its key is absent, so check it before calling getThumb.
         */
        @SerializedName("tests")
        private String tests;
        @SerializedName("percentage")
        private String percentage;
        @SerializedName("badge")
        private Badge badge;


        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTests() {
            return tests;
        }

        public String getPercentage() {
            return percentage;
        }

        public Badge getBadge() {
            return badge;
        }
    }

    public static class Badge implements Serializable {

        @SerializedName("thumb")
        private String thumb;

        public String getThumb() {
            return thumb;
        }
    }
}
