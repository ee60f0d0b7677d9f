/*
 * Gson model of a reply whose "data" array holds GroupItem rows carrying a paper's saved settings.
 * Gson fills the private fields by their serialized names, and callers only read them through the
 * getters. The JSON keys, not the field names, decide where a value lands.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Saved settings of a question paper (QuestionPaper/getQpGroupStudents, or
 * QuestionPaper/getQuestionPaperDetails for External papers), used to preset the request wizard
 * when a paper is copied. Keys follow the ones QuestionPaper/request is sent with.
 */
public class GroupStudentsData {

    @SerializedName("status")
    private boolean status;
    /**
     * Stays null when the reply has no "data" key, so callers check it before looping.
     */
    @SerializedName("data")
    private List<GroupItem> items;

    public List<GroupItem> getItems() {
        return items;
    }

    /**
     * One row of the reply. Board, medium, standard, subject and exam type come back as ints,
     * while the remaining settings stay text.
     */
    public static class GroupItem {

        /**
         * The board of the paper; the wizard presets its board spinner with it.
         */
        @SerializedName("boardId")
        private int id;
        @SerializedName("mediumId")
        private int mediumId;
        @SerializedName("standardId")
        private int standardId;
        @SerializedName("subjectId")
        private int subjectId;
        /**
         * The student of this row; the group step compares it with student ids to preselect them.
         */
        @SerializedName("studentId")
        private String groupId;
        /**
         * Int fields read 0 when their key is absent, so a real 0 cannot be told apart from a
         * missing value.
         */
        @SerializedName("examTypeId")
        private int examTypeId;
        @SerializedName("name")
        private String paperName;
        @SerializedName("description")
        private String paperDescription;
        /**
         * From here on the settings are kept as the text the server sends. A missing key leaves
         * null, not an empty string, so callers check before parsing.
         */
        @SerializedName("timeInMinutes")
        private String timeMinutes;
        @SerializedName("questionTypeId")
        private String questionTypeId;
        @SerializedName("paperSizeId")
        private String paperSizeId;
        @SerializedName("printOptionsId")
        private String printOptionsId;
        @SerializedName("templateId")
        private String templateId;

        public int getId() {
            return id;
        }

        public int getMediumId() {
            return mediumId;
        }

        public int getStandardId() {
            return standardId;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public String getGroupId() {
            return groupId;
        }

        public int getExamTypeId() {
            return examTypeId;
        }

        public String getPaperName() {
            return paperName;
        }

        public String getPaperDescription() {
            return paperDescription;
        }

        public String getTimeMinutes() {
            return timeMinutes;
        }

        public String getQuestionTypeId() {
            return questionTypeId;
        }

        public String getPaperSizeId() {
            return paperSizeId;
        }

        public String getPrintOptionsId() {
            return printOptionsId;
        }

        public String getTemplateId() {
            return templateId;
        }
    }
}
