/*
 * Holds a course's chapters, each with its own list of topics, filled in through setters rather
 * than through annotated JSON keys. Callers reach the chapter list through getChapters and each
 * chapter's topic list through getTopics. Both lists are created empty along with their owner and
 * handed out directly, so callers add entries to them in place. Every type here is Serializable,
 * so the whole tree can be passed as a single object.
 */
package com.dalverix.studybuddy.student.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseDetailData implements Serializable
{
    /**
     * Created empty with the object and never replaced by any method here, so items are added
     * through the list that getChapters returns.
     */
    private List<ChapterData>chapters=new ArrayList<>();

    public List<ChapterData> getChapters() {
        return chapters;
    }
    /**
     * Holds one topic. It has only setters, so its values are written here and read elsewhere.
     */
    public static  class Topics implements Serializable
    {
        private int id;
        private String name;
        private int number;
        private String parentId;
        private String chapterId;

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public void setChapterId(String chapterId) {
            this.chapterId = chapterId;
        }
    }
    public static class ChapterData implements Serializable
    {

        private int id, number;
        private String name,subjectId,standardId;
        private int videos, notes, quizes;
        /**
         * Package-private and created empty. getTopics returns this same list, so a chapter's
         * topics are added through it.
         */
        List<Topics> topics= new ArrayList<>();

        public List<Topics> getTopics() {
            return topics;
        }

        public void setId(int id) {
            this.id = id;
        }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public void setStandardId(String standardId) {
            this.standardId = standardId;
        }

        /**
         * The counts of videos, notes and quizes are plain ints, so each reads 0 until its setter
         * is called.
         */
        public int getVideos() {
            return videos;
        }

        public void setVideos(int videos) {
            this.videos = videos;
        }

        public int getNotes() {
            return notes;
        }

        public void setNotes(int notes) {
            this.notes = notes;
        }

        public int getQuizes() {
            return quizes;
        }

        public void setQuizes(int quizes) {
            this.quizes = quizes;
        }
    }
}
