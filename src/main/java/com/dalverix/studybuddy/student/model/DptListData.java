/*
 * Gson model of a test list split into two lists, inProgress and completed. Both lists hold the
 * same DptTest type, whose fields are public.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DptListData implements Serializable
{
    @SerializedName("status")
    public boolean status;

    @SerializedName("data")
    public Data data;


    public static class Data implements Serializable
    {
        /**
         * Each list is null if its key is absent, and an empty list if the key holds an empty
         * array.
         */
        @SerializedName("inProgress")
        public List<DptTest> inProgress;

        @SerializedName("completed")
        public List<DptTest> completed;
    }
    /**
     * One test with its ids, name, duration, question counts, time spent and marks.
     */
    public static  class DptTest implements Serializable{
        @SerializedName("id")
        public int id;

        @SerializedName("resultId")
        public int resultId;

        @SerializedName("name")
        public String name;

        @SerializedName("duration")
        public int duration;

        /**
         * time_spent and marks_obtained are strings, while duration, total_question and
         * total_attempted are ints. A missing int key leaves 0 and a missing string key leaves
         * null.
         */
        @SerializedName("time_spent")
        public String time_spent;

        @SerializedName("total_question")
        public int total_question;

        @SerializedName("marks_obtained")
        public String marks_obtained;

        @SerializedName("total_attempted")
        public int total_attempted;



    }
}
