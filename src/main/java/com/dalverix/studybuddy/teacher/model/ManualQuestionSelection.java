/*
 * Holds the data for picking questions by hand: Gson fills the list of available questions. The
 * chapter list and each question's chapterNo have no @SerializedName and do have setters, so code
 * can supply them after parsing. ChapterList is built through its constructor, which takes a
 * String id and a name.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ManualQuestionSelection implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        /**
         * Without an annotation this field binds, under Gson's default naming, to a chapters key
         * if one is sent; setChapters replaces it with a list built by code.
         */
        private List<ChapterList> chapters;
        @SerializedName("avilableQuestionList")
        private List<AvilableQuestionList> avilableQuestionList;

        public List<ChapterList> getChapters() {
            return chapters;
        }

        public void setChapters(List<ChapterList> chapters) {
            this.chapters = chapters;
        }

        public List<AvilableQuestionList> getAvilableQuestionList() {
            return avilableQuestionList;
        }
    }

    public static class ChapterList implements Serializable {
        private String id;
        private String name;

        public ChapterList(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class AvilableQuestionList implements Serializable {
        @SerializedName("id")
        private int id;
        @SerializedName("chapter_id")
        private int chapter_id;
        @SerializedName("marks")
        private int marks;
        @SerializedName("questionText")
        private String questionText;
        @SerializedName("levelOfQuestion")
        private String levelOfQuestion;
        @SerializedName("questionObjective")
        private String questionObjective;
        /**
         * chapterNo stays 0 until setChapterNo is called, unless a chapterNo key arrives; it is
         * kept apart from chapter_id, which is filled from the JSON.
         */
        private int chapterNo;

        public int getChapterNo() {
            return chapterNo;
        }

        public void setChapterNo(int chapterNo) {
            this.chapterNo = chapterNo;
        }

        public int getChapterId() {
            return chapter_id;
        }

        public String getQuestionText() {
            return questionText;
        }

        public int getId() {
            return id;
        }
    }
}
