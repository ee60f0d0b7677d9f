/*
 * Gson model for a list of ranking rows, each with a pid and three float scores.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ClassRankingResponse {

    @SerializedName("data")
    public List<RankingItem> data;

    public static class RankingItem {

        @SerializedName("pid")
        public int pid;

        @SerializedName("my")
        public float my;

        @SerializedName("top")
        public float top;

        /**
         * The JSON key class is a Java keyword, so it maps to classRank.
         */
        @SerializedName("class")
        public float classRank;
    }
}
