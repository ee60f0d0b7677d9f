/*
 * Parses the sub-question list for a question. Entries mirror the QuestionNumbers entries, but
 * they carry a label instead of a number and render as that bare label. The setter lets code build
 * or relabel an entry in place after parsing.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QuestionSubNumbers implements Serializable {

    public List<SubQuestionNumber> getData() {
        return this.data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<SubQuestionNumber> data;

    public static class SubQuestionNumber implements Serializable {

        public int getQuestionPaperTemplateDetailId() {
            return this.questionPaperTemplateDetailId;
        }

        public boolean getHasSubQuestion() {
            return this.hasSubQuestion;
        }

        @SerializedName("questionPaperTemplateDetailId")
        private int questionPaperTemplateDetailId;

        /**
         * The key string is matched exactly as spelled here, so it must track the response's
         * spelling and not the field name.
         */
        @SerializedName("questionLable")
        private String questionLabel;

        @SerializedName("hasSubQuestion")
        private boolean hasSubQuestion;

        /**
         * Returns the same instance so the label can be set inline; for example, new
         * SubQuestionNumber().setQuestionLabel("a") yields that entry with label "a".
         */
        public SubQuestionNumber setQuestionLabel(String questionLabel) {
            this.questionLabel = questionLabel;
            return this;
        }

        @Override
        public String toString() {
            return questionLabel;
        }
    }

}
