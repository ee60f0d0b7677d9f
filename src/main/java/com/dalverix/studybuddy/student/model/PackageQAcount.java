/*
 * Gson model of a question-and-answer tally for a package: a status flag and a data block of
 * totals, rank and averages.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PackageQAcount implements Serializable {
    @SerializedName("status")
    public boolean status;
    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        /**
         * All counts, the rank and the averages arrive as Strings. Callers must parse them and
         * handle null or non-numeric text.
         */
        @SerializedName("TotalQuestion")
        public String TotalQuestion;
        @SerializedName("TotalRight")
        public String TotalRight;
        @SerializedName("TotalUnAnswered")
        public String TotalUnAnswered;
        @SerializedName("TotalWrong")
        public String TotalWrong;
        @SerializedName("rank")
        public String rank;
        @SerializedName("myAverage")
        public String myAverage;
        @SerializedName("classAverage")
        public String classAverage;
    }
}
