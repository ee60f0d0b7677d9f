/*
 * Gson maps a JSON response into a status flag and a list of Data rows. Each row gives one named
 * item's right, wrong and unanswered question counts beside the student's average, the class
 * average and the class maximum and minimum. Callers read rows through getData() and the getters,
 * which return the parsed values unchanged.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Testwise_Analitics implements Serializable {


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
        @SerializedName("percentage")
        private double percentage;
        @SerializedName("TotalWrongQuestion")
        private int TotalWrongQuestion;
        @SerializedName("TotalRightQuestion")
        private int TotalRightQuestion;
        @SerializedName("TotalUnansweredQuestion")
        private int TotalUnansweredQuestion;
        @SerializedName("TotalQuestion")
        private int TotalQuestion;
        @SerializedName("TotalMark")
        private int TotalMark;
        /**
         * Averages are floats while classMax and classMin are ints, so an average like 72.5 keeps
         * its fraction but the extremes are whole numbers.
         */
        @SerializedName("classAverage")
        private float classAverage;
        @SerializedName("myAverage")
        private float myAverage;
        @SerializedName("classMax")
        private int classMax;
        @SerializedName("classMin")
        private int classMin;

        public String getName() { return name; }
        public int getTotalRightQuestion() { return TotalRightQuestion; }
        public int getTotalWrongQuestion() { return TotalWrongQuestion; }
        public int getTotalUnansweredQuestion() { return TotalUnansweredQuestion; }
        public int getTotalQuestion() { return TotalQuestion; }
        public float getMyAverage() { return myAverage; }
        public float getClassAverage() { return classAverage; }
        public int getClassMax() { return classMax; }
        public int getClassMin() { return classMin; }
    }
}
