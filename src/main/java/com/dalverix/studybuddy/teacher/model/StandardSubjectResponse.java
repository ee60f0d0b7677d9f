/*
 * Gson model of a nested subject tree with public fields that callers walk directly. A caller goes
 * from data.subjectGroups through items and topics, then reads either the topic's subjects or each
 * subtopic's subjects. Any level whose key is missing stays null, so each list needs a null check.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Subject tree of a teacher (board/standardSubjectForTeacher): subject group > item > topic >
 * subjects, or topic > subtopic > subjects. A topic is one standard; each subject leaf carries its
 * standard-subject map id. Callers read the public fields directly.
 */
public class StandardSubjectResponse {

    @SerializedName("status")
    public boolean status;
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("subjectGroups")
        public List<SubjectGroup> subjectGroups;
    }

    public static class SubjectGroup {
        @SerializedName("name")
        public String name;
        @SerializedName("items")
        public List<SubjectItem> items;
    }

    public static class SubjectItem {
        @SerializedName("name")
        public String name;
        @SerializedName("topics")
        public List<SubjectTopic> topics;
    }

    public static class SubjectTopic {
        @SerializedName("name")
        public String name;
        /**
         * The standard of every subject leaf under this topic, including those reached through
         * subtopics.
         */
        @SerializedName("standardId")
        public int standardId;
        @SerializedName("subjects")
        public List<Standard2> subjects;
        /**
         * A topic may fill subjects, subtopics or both, so callers read both lists.
         */
        @SerializedName("subtopics")
        public List<Subtopic> subtopics;
    }

    public static class Subtopic {
        @SerializedName("name")
        public String name;
        @SerializedName("subjects")
        public List<Standard2> subjects;
    }

    /**
     * A leaf: id is the map id, while subjectId names the subject itself.
     */
    public static class Standard2 {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("subjectId")
        public int subjectId;
    }
}
