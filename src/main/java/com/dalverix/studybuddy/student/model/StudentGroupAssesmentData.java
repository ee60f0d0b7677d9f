/*
 * Gson model of the assessments assigned to a student's groups: a status flag and a list of Data
 * entries. Each entry pairs group, paper and timeline ids with timing, marks, action and subject.
 * It also holds chapter-wise mark strings and the full question paper details nested as qp_detail.
 * StudentRecentTests reuses Data for its recent-test lists.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentGroupAssesmentData implements Serializable {
    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        @SerializedName("group_id")
        private int group_id;
        @SerializedName("q_paper_id")
        private int q_paper_id;
        @SerializedName("time_in_minutes")
        private int time_in_minutes;
        /**
         * marks is an int but marks_obtained is a String. To compare a score such as 18 out of 25,
         * parse marks_obtained first.
         */
        @SerializedName("marks")
        private int marks;
        /**
         * assessment_id is a String, while assessment_timeline_id and the other ids are ints.
         */
        @SerializedName("assessment_id")
        private String assessment_id;
        @SerializedName("action")
        private String action;
        @SerializedName("assignee")
        private String assignee;
        @SerializedName("assessment_timeline_id")
        private int assessment_timeline_id;
        @SerializedName("marks_obtained")
        private String marks_obtained;
        @SerializedName("subject")
        private String subject;
        /**
         * qp_detail uses QuestionPaperDetails.Data, so it carries the paper's answer-sheet status
         * and group detail. It is null when the key is absent.
         */
        @SerializedName("qp_detail")
        private QuestionPaperDetails.Data qp_detail;
        @SerializedName("schedule_start")
        private String schedule_start;
        /**
         * The chapter marks and the chapters arrive as single Strings. Any splitting into
         * per-chapter values happens outside this class.
         */
        @SerializedName("obtainedChapMarks")
        private String obtainedChapMarks;
        @SerializedName("totalChapMarks")
        private String totalChapMarks;
        @SerializedName("chapters")
        private String chapters;
        @SerializedName("q_name")
        private String q_name;
        @SerializedName("q_description")
        private String q_description;
        /**
         * qpStatus is camelCase, unlike the snake_case keys around it.
         */
        @SerializedName("qpStatus")
        private int qpStatus;

        public QuestionPaperDetails.Data getQpDetail() {
            return qp_detail;
        }

        public String getObtainedChapMarks() {
            return obtainedChapMarks;
        }

        public String getTotalChapMarks() {
            return totalChapMarks;
        }

        public String getQName() {
            return q_name;
        }

        public int getTimeInMinutes() {
            return time_in_minutes;
        }

        public String getSubject() {
            return subject;
        }

        public int getGroupId() {
            return group_id;
        }

        public int getQpStatus() {
            return qpStatus;
        }

        public int getQPaperId() {
            return q_paper_id;
        }

        public int getMarks() {
            return marks;
        }

        public String getMarksObtained() {
            return marks_obtained;
        }

        public String getAssessmentId() {
            return assessment_id;
        }

        public int getAssessmentTimelineId() {
            return assessment_timeline_id;
        }

        public String getAction() {
            return action;
        }
    }
}
