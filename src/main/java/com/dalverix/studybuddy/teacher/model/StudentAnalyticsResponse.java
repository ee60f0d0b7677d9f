/*
 * Parses a student's analytics bundle: one "data" object with four lists, namely marksheet, error
 * analytics, mark break-up and assessments. Each list is typed by the Data class of an existing
 * student-side model, so its items have the same type as in those models' own responses. Each
 * getter returns the parsed list itself, or null when its key is absent.
 */
package com.dalverix.studybuddy.teacher.model;

import com.dalverix.studybuddy.student.model.ChapterErrorAnalysis;
import com.dalverix.studybuddy.student.model.ChapterMarksSheetData;
import com.dalverix.studybuddy.student.model.ReportCardData;
import com.dalverix.studybuddy.student.model.StudentGroupAssesmentData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentAnalyticsResponse implements Serializable {

    public Data getData() {
        return data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private Data data;

    public static class Data implements Serializable {

        public List<ChapterMarksSheetData.Data> getMarksheet() {
            return marksheet;
        }

        @SerializedName("marksheet")
        private List<ChapterMarksSheetData.Data> marksheet;

        public List<ChapterErrorAnalysis.Data> getErrorAnalytics() {
            return errorAnalytics;
        }

        /**
         * The keys mix styles ("errorAnalytics", "breakUp" and "marksheet"); each annotation must
         * match the response's spelling exactly.
         */
        @SerializedName("errorAnalytics")
        private List<ChapterErrorAnalysis.Data> errorAnalytics;

        public List<ReportCardData.Data> getBreakUp() {
            return breakUp;
        }

        @SerializedName("breakUp")
        private List<ReportCardData.Data> breakUp;

        public List<StudentGroupAssesmentData.Data> getAssessment() {
            return assessment;
        }

        @SerializedName("assessment")
        private List<StudentGroupAssesmentData.Data> assessment;
    }

}
