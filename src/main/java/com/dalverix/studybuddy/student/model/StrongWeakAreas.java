/*
 * Gson model of chapter and topic performance areas: a status flag and a list of Data entries,
 * each naming a chapter and a topic with a marker string. The public weakArea and strongArea
 * lists, plus each entry's topics and isFirst fields, let callers regroup entries after parsing.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StrongWeakAreas implements Serializable {
    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<Data> data;
    public List<Data> weakArea;
    public List<Data> strongArea;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("chapter_id")
        private int chapter_id;

        @SerializedName("chapter_number")
        private int chapter_number;

        @SerializedName("topic_id")
        private int topic_id;

        @SerializedName("topic_number")
        private int topic_number;

        @SerializedName("topic")
        private String topic;

        @SerializedName("chapter")
        private String chapter;

        /**
         * marker is a free-form String, and this class does not classify it.
         */
        @SerializedName("marker")
        private String marker;


        public ArrayList<TestResultData.Data.Topic> topics;
        /**
         * isFirst changes only through setFirst. Gson leaves it false when the JSON has no isFirst
         * key.
         */
        private boolean isFirst;

        public int getChapterId() {
            return chapter_id;
        }

        public String getMarker() {
            return marker;
        }

        public String getTopic() {
            return topic;
        }

        public int getTopicNumber() {
            return topic_number;
        }

        public String getChapter() {
            return chapter;
        }

        public int getChapterNumber() {
            return chapter_number;
        }

        public void setFirst(boolean isFirst) {
            this.isFirst = isFirst;
        }

        public boolean isFirst() {
            return isFirst;
        }
    }
}
