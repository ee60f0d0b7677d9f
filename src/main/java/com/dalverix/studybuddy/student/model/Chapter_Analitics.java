/*
 * Maps a JSON array of per-chapter analytics through Gson into public fields: float averages and
 * class range, int quiz counts, a double percentage, and question totals held as text.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class Chapter_Analitics implements Serializable {

    @SerializedName("status")
    public boolean status;

    @SerializedName("data")
    public List<Data> data;

    public static class Data implements Serializable {

        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("chapterNumber")
        public String chapterNumber;

        /**
         * myAverage, classMax, classMin and classAverage are floats, so a missing key reads as
         * 0.0, which looks the same as a real zero score.
         */
        @SerializedName("myAverage")
        public float myAverage;

        @SerializedName("classMax")
        public float classMax;

        @SerializedName("classMin")
        public float classMin;

        @SerializedName("classAverage")
        public float classAverage;

        @SerializedName("strongMarkup")
        public String strongMarkup;

        @SerializedName("average_marks")
        public float average_marks;

        @SerializedName("quiz_id")
        public int quiz_id;

        @SerializedName("total_quiz")
        public int total_quiz;

        /**
         * The question counts here are Strings while total_quiz is an int, so comparing or summing
         * them needs a parse first, for example Integer.parseInt(TotalRightQuestion).
         */
        @SerializedName("TotalQuestion")
        public String TotalQuestion;

        @SerializedName("TotalWrongQuestion")
        public String TotalWrongQuestion;

        @SerializedName("percentage")
        public double percentage;

        @SerializedName("TotalRightQuestion")
        public String TotalRightQuestion;

        @SerializedName("TotalUnansweredQuestion")
        public String TotalUnansweredQuestion;

        @SerializedName("TotalMark")
        public String TotalMark;
    }
}
