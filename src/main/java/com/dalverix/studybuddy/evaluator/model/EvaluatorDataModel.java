/*
 * Maps a response whose "data" is a list of entries, each with a name, a thumbnail, an
 * answer-paper count and two nested lists of paper records. BoardMedStdSub and QuePapers read the
 * same board, medium, standard, subject and question-paper keys, and QuePapers also reads
 * "examType". Their getters differ: BoardMedStdSub returns board, medium, standard and subject
 * names, while QuePapers returns the question-paper id, name and exam type. Gson fills every field
 * by reflection, so an absent number reads as 0 and an absent string or list reads as null.
 */
package com.dalverix.studybuddy.evaluator.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EvaluatorDataModel implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private List<EvaluatorDataModel.Data> data;

    public List<EvaluatorDataModel.Data> getData() {
        return data;
    }

    /**
     * One element of the data list; it is Serializable, as are the two nested record types it
     * holds.
     */
    public static class Data implements Serializable {

        @SerializedName("name")
        private String name;

        @SerializedName("institute_id")
        private int institute_id;

        @SerializedName("id")
        private int id;

        /**
         * This is a primitive int, so a response without this key gives 0, which looks the same as
         * a real count of zero.
         */
        @SerializedName("totalAnswerPapers")
        private int totalAnswerPapers;

        @SerializedName("thumb")
        private String thumb;

        /**
         * Each of the two lists can be null on its own when its key is missing from the entry.
         */
        @SerializedName("boardMedStdSub")
        private List<BoardMedStdSub> boardMedStdSub;

        @SerializedName("quePapers")
        private List<QuePapers> quePapers;

        public String getName() {
            return name;
        }

        public String getThumb() {
            return thumb;
        }

        public List<BoardMedStdSub> getBoardMedStdSub() {
            return boardMedStdSub;
        }

        public List<QuePapers> getQuePapers() {
            return quePapers;
        }

        public int getTotalAnswerPapers() {
            return totalAnswerPapers;
        }
    }

    /**
     * Pairs each of board, medium, standard and subject with a numeric id and a display name, and
     * each is read back through a matching getter.
     */
    public static class BoardMedStdSub implements Serializable {

        @SerializedName("standardId")
        private int standardId;

        @SerializedName("standard")
        private String standard;

        @SerializedName("subjectId")
        private int subjectId;

        @SerializedName("subject")
        private String subject;

        @SerializedName("subThumb")
        private String subThumb;

        @SerializedName("boardId")
        private int boardId;

        @SerializedName("board")
        private String board;

        @SerializedName("mediumId")
        private int mediumId;

        @SerializedName("medium")
        private String medium;

        @SerializedName("quePaperId")
        private int quePaperId;

        @SerializedName("quePaperName")
        private String quePaperName;

        @SerializedName("quePaperStatus")
        private int quePaperStatus;

        /**
         * Kept as a raw String, and nothing in this class parses its content.
         */
        @SerializedName("answersheets")
        private String answersheets;

        public int getStandardId() {
            return standardId;
        }

        public String getStandard() {
            return standard;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public String getSubject() {
            return subject;
        }

        public String getSubThumb() {
            return subThumb;
        }

        public int getBoardId() {
            return boardId;
        }

        public String getBoard() {
            return board;
        }

        public int getMediumId() {
            return mediumId;
        }

        public String getMedium() {
            return medium;
        }

        public String getAnswersheets() {
            return answersheets;
        }
    }

    /**
     * Reads the same keys as BoardMedStdSub plus "examType", but its getters return ids and the
     * paper name instead of display names.
     */
    public static class QuePapers implements Serializable {

        @SerializedName("standardId")
        private int standardId;

        @SerializedName("standard")
        private String standard;

        @SerializedName("subjectId")
        private int subjectId;

        @SerializedName("subject")
        private String subject;

        @SerializedName("subThumb")
        private String subThumb;

        @SerializedName("boardId")
        private int boardId;

        @SerializedName("board")
        private String board;

        @SerializedName("mediumId")
        private int mediumId;

        @SerializedName("medium")
        private String medium;

        @SerializedName("quePaperId")
        private int quePaperId;

        @SerializedName("quePaperName")
        private String quePaperName;

        /**
         * Read as a plain int straight from the response, with no check against a fixed set of
         * values.
         */
        @SerializedName("examType")
        private int examType;

        @SerializedName("quePaperStatus")
        private int quePaperStatus;

        @SerializedName("answersheets")
        private String answersheets;

        public int getExamType() {
            return examType;
        }

        public int getQuePaperId() {
            return quePaperId;
        }

        public String getQuePaperName() {
            return quePaperName;
        }

        public int getStandardId() {
            return standardId;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public int getBoardId() {
            return boardId;
        }

        public int getMediumId() {
            return mediumId;
        }

        public String getAnswersheets() {
            return answersheets;
        }
    }
}
