/*
 * Parses the teacher's assessment list and adds client-side state to each entry. Besides the bound
 * keys, each Data item has setters for its core fields and two fields without key annotations, a
 * read flag and a source id, which callers set after parsing. getData() returns the parsed list
 * itself, so changes made through the setters are visible to anything holding that list.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeacherAssessmentResponse implements Serializable {

    public List<Data> getData() {
        return this.data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<Data> data;

    public static class Data implements Serializable {

        @SerializedName("id")
        private int id;

        public int getId() {
            return this.id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getExamType() {
            return this.exam_type;
        }

        public void setExamType(String exam_type) {
            this.exam_type = exam_type;
        }

        public void setChapters(String chapters) {
            this.chapters = chapters;
        }

        public void setQuestionPaperType(String question_paper_type) {
            this.question_paper_type = question_paper_type;
        }

        /**
         * Marks come back as text, not as a number.
         */
        public String getMarks() {
            return this.marks;
        }

        /**
         * getStatus gives the text label and getStatusId the numeric code; they come from two
         * separate keys.
         */
        public String getStatus() {
            return this.status;
        }

        public int getStatusId() {
            return this.status_id;
        }

        @SerializedName("name")
        private String name;

        @SerializedName("exam_type")
        private String exam_type;

        @SerializedName("chapters")
        private String chapters;

        @SerializedName("question_paper_type")
        private String question_paper_type;

        @SerializedName("marks")
        private String marks;

        @SerializedName("status")
        private String status;

        @SerializedName("status_id")
        private int status_id;

        @SerializedName("created_date")
        private String created_date;

        /**
         * Starts true. Gson builds Data through its implicit no-argument constructor, so this
         * initializer runs and items parsed without the key count as read.
         */
        private boolean isRead = true;

        /**
         * Stays 0 until setSourceId is called.
         */
        private int sourceId = 0;

        public int getSourceId() {
            return sourceId;
        }

        public void setSourceId(int sourceId) {
            this.sourceId = sourceId;
        }

        public boolean isRead() {
            return isRead;
        }

        public void setRead(boolean read) {
            isRead = read;
        }

    }

}
