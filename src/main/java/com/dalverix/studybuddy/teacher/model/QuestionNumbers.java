/*
 * Parses a list of question entries from a "data" array, each with a template detail id, a number
 * string and a sub-question flag. toString turns an entry into its display text. getData() returns
 * the parsed list itself, or null when the key is absent.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QuestionNumbers implements Serializable {

    public List<QuestionNumber> getData() {
        return this.data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<QuestionNumber> data;

    public static class QuestionNumber implements Serializable {

        public int getQuestionPaperTemplateDetailId() {
            return this.questionPaperTemplateDetailId;
        }

        /**
         * A missing key leaves false, so entries without the flag read as having no sub-questions.
         */
        public boolean getHasSubQuestion() {
            return this.hasSubQuestion;
        }

        @SerializedName("questionPaperTemplateDetailId")
        private int questionPaperTemplateDetailId;

        @SerializedName("questionNumber")
        private String questionNumber;

        @SerializedName("hasSubQuestion")
        private boolean hasSubQuestion;

        @Override
        public String toString() {
            return "Question " + questionNumber;
        }
    }

}
