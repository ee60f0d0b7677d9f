/*
 * Gson model for a list of papers, each joining the paper's own id, date, page and question counts
 * with the subject, standard, board, chapter and asset it belongs to, plus a quiz status and
 * result id.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PaperListData {

    @SerializedName("data")
    public List<PaperItem> papers;

    public static class PaperItem {
        @SerializedName("id")
        public int id;

        @SerializedName("created_date")
        public CreatedDateInfo createdDate;

        /**
         * "package" is a Java keyword, so the key maps to packageId.
         */
        @SerializedName("package")
        public int packageId;

        @SerializedName("subjectname")
        public String subjectName;

        @SerializedName("standardname")
        public String standardName;

        @SerializedName("boardname")
        public String boardName;

        @SerializedName("chapterid")
        public int chapterId;

        @SerializedName("chapternumber")
        public int chapterNumber;

        @SerializedName("chaptername")
        public String chapterName;

        @SerializedName("asset_id")
        public int assetId;

        @SerializedName("asset_name")
        public String assetName;

        @SerializedName("thumb")
        public String thumb;

        /**
         * Rating arrives as a string, while counts such as pages, total questions and duration are
         * ints that read 0 when absent.
         */
        @SerializedName("rating")
        public String rating;

        @SerializedName("pages")
        public int pages;

        @SerializedName("total_questions")
        public int totalQuestions;

        @SerializedName("duration")
        public int duration;

        @SerializedName("quiz_status")
        public String quizStatus;

        /**
         * Kept as a string, unlike the int id fields of this item.
         */
        @SerializedName("result_id")
        public String resultId;
    }

    public static class CreatedDateInfo {
        @SerializedName("date")
        public String date;
    }
}
