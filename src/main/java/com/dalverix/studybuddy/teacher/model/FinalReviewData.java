/*
 * Carries the final review of one evaluated submission: Data holds the student header, paper
 * total, obtained total and percent, a list of marks per question, an error analysis list and a
 * saved analytic break-up list. Callers read each part through getData and the nested getters. The
 * break-up rows are the only part with setters, so code can change their scores and ids, or swap
 * the whole list, after parsing. Every nested type is Serializable so the filled tree can be
 * serialized together.
 */
package com.dalverix.studybuddy.teacher.model;

import com.dalverix.studybuddy.student.model.CreatedDate;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FinalReviewData implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        @SerializedName("studentInfo")
        private StudentInfo studentInfo;
        /**
         * The paper total is an int while the obtained total is a double, so fractional marks
         * survive, as in 37.5 of 50; the percent arrives as a String and is not recomputed from
         * the two totals here.
         */
        @SerializedName("questionPaperTotalMarks")
        private int questionPaperTotalMarks;
        @SerializedName("obtainedMarksTotal")
        private double obtainedMarksTotal;
        @SerializedName("obtainedPercent")
        private String obtainedPercent;
        @SerializedName("assessmentFinalReviewMessage")
        private String assessmentFinalReviewMessage;
        @SerializedName("evaluatedMarks")
        private List<EvaluatedMarks> evaluatedMarks;
        @SerializedName("errorAnalysis")
        private List<ErrorAnalysis> errorAnalysis;
        @SerializedName("savedAnalyticBreakUp")
        private List<SavedAnalyticBreakUp> savedAnalyticBreakUp;

        public StudentInfo getStudentInfo() {
            return studentInfo;
        }

        public int getQuestionPaperTotalMarks() {
            return questionPaperTotalMarks;
        }

        public List<EvaluatedMarks> getEvaluatedMarks() {
            return evaluatedMarks;
        }

        public double getObtainedMarksTotal() {
            return obtainedMarksTotal;
        }

        public String getObtainedPercent() {
            return obtainedPercent;
        }

        public List<ErrorAnalysis> getErrorAnalysis() {
            return errorAnalysis;
        }

        public String getAssessmentFinalReviewMessage() {
            return assessmentFinalReviewMessage;
        }

        public List<SavedAnalyticBreakUp> getSavedAnalyticBreakUp() {
            return savedAnalyticBreakUp;
        }

        /**
         * Replaces the list reference outright: nothing is merged, so rows left out of the new
         * list are gone from this Data.
         */
        public void setSavedAnalyticBreakUp(List<SavedAnalyticBreakUp> savedAnalyticBreakUp) {
            this.savedAnalyticBreakUp = savedAnalyticBreakUp;
        }
    }

    public static class StudentInfo implements Serializable {

        @SerializedName("name")
        private String name;
        @SerializedName("enrollmentNumber")
        private String enrollmentNumber;
        @SerializedName("standard")
        private String standard;
        @SerializedName("subject")
        private String subject;
        @SerializedName("groupName")
        private String groupName;
        /**
         * chapters is a single String, not a list, so any split into separate chapters happens
         * outside this class.
         */
        @SerializedName("chapters")
        private String chapters;
        @SerializedName("totalMarks")
        private int totalMarks;

        public String getName() {
            return name;
        }

        public String getEnrollmentNumber() {
            return enrollmentNumber;
        }

        public String getStandard() {
            return standard;
        }

        public String getSubject() {
            return subject;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getChapters() {
            return chapters;
        }
    }

    /**
     * Each row pairs a question_number with a double obtained_marks, which allows part marks such
     * as 1.5 of 2, and an int total_marks.
     */
    public static class EvaluatedMarks implements Serializable {

        @SerializedName("question_number")
        private int question_number;
        @SerializedName("obtained_marks")
        private double obtained_marks;
        @SerializedName("total_marks")
        private int total_marks;

        public int getQuestionNumber() {
            return question_number;
        }

        public double getObtainedMarks() {
            return obtained_marks;
        }

        public int getTotalMarks() {
            return total_marks;
        }
    }

    /**
     * Each entry locates a question at up to three levels: the main number is an int, while the
     * sub and child numbers are Strings that are null when their keys are absent, so check them
     * before building a label.
     */
    public static class ErrorAnalysis implements Serializable {
        @SerializedName("main_question_id")
        private int main_question_id;
        @SerializedName("sub_question_id")
        private String sub_question_id;
        @SerializedName("child_question_id")
        private int child_question_id;
        @SerializedName("sub_question_number")
        private String sub_question_number;
        @SerializedName("child_question_number")
        private String child_question_number;
        @SerializedName("main_question_number")
        private int main_question_number;
        @SerializedName("marks_of_question")
        private int marks_of_question;
        /**
         * obtained_marks is a double and marks_of_question an int, so a row can read 0.5 of 1.
         */
        @SerializedName("obtained_marks")
        private double obtained_marks;
        @SerializedName("error_message")
        private String error_message;
        @SerializedName("description")
        private String description;
        @SerializedName("remarks")
        private String remarks;

        public String getSubQuestionNumber() {
            return sub_question_number;
        }

        public String getChildQuestionNumber() {
            return child_question_number;
        }

        public int getMainQuestionNumber() {
            return main_question_number;
        }

        public int getMarksOfQuestion() {
            return marks_of_question;
        }

        public double getObtainedMarks() {
            return obtained_marks;
        }

        public String getErrorMessage() {
            return error_message;
        }

        public String getDescription() {
            return description;
        }

        public String getRemarks() {
            return remarks;
        }
    }

    /**
     * Each break-up row ties a named score to an analytic break-up id held as a String.
     */
    public static class SavedAnalyticBreakUp implements Serializable {

        @SerializedName("id")
        private int id;
        @SerializedName("assesment_submissions_id")
        private int assesment_submissions_id;
        @SerializedName("name")
        private String name;
        @SerializedName("score")
        private double score;
        @SerializedName("standard_subject_analytical_break_up_id")
        private String standard_subject_analytical_break_up_id;
        @SerializedName("created_by")
        private int created_by;
        @SerializedName("created_date")
        private CreatedDate created_date;
        @SerializedName("status")
        private boolean status;

        public double getScore() {
            return score;
        }

        /**
         * setScore and setStandardSubjectAnalyticalBreakUpId edit a row in place; the rows are
         * shared by reference, so the edits show through getSavedAnalyticBreakUp without calling
         * setSavedAnalyticBreakUp.
         */
        public void setScore(double score) {
            this.score = score;
        }

        public String getStandardSubjectAnalyticalBreakUpId() {
            return standard_subject_analytical_break_up_id;
        }

        public void setStandardSubjectAnalyticalBreakUpId(String standard_subject_analytical_break_up_id) {
            this.standard_subject_analytical_break_up_id = standard_subject_analytical_break_up_id;
        }
    }
}
