/*
 * Gson model of a two-level topic tree: groups with an id, name and question count, each holding
 * its topics with the same fields.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The chapters of a package with their topics and question counts (subject/chapterTopic), for
 * picking the topics of a practice test. The selected flags are set on screen, not sent.
 */
public class ChapterTopics {

    @SerializedName("data")
    public List<TopicGroup> groups;

    public static class TopicGroup {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("questionCount")
        public int questionCount;

        @SerializedName("topics")
        public List<TopicChild> topics;

        /**
         * Unannotated, so Gson still maps a selected key by field name if one arrives; otherwise
         * it parses as false.
         */
        public boolean selected;
    }

    public static class TopicChild {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("questionCount")
        public int questionCount;

        public boolean selected;
    }
}
