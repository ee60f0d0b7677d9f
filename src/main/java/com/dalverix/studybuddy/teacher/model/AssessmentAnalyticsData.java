/*
 * Maps one assessment's analytics reply into Gson objects: a status flag and a data object. The
 * data object groups summary statistics, a list of marks ranges with student counts, a list of
 * error entries with totals, and assigned and completion dates. Assigned_date and Completion_date
 * have the same shape but are separate classes, and each exposes only its date text through a
 * getter. Averages and totals are Strings, while ids and range bounds are ints, so only the String
 * values need parsing by callers.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AssessmentAnalyticsData implements Serializable {
    @Expose
    @SerializedName("data")
    private Data data;
    @Expose
    @SerializedName("status")
    private boolean status;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        @Expose
        @SerializedName("assessmentStatistics")
        private AssessmentStatistics assessmentStatistics;
        /**
         * Entries keep the order of the JSON array; nothing here sorts them by min_percentage or
         * max_percentage.
         */
        @Expose
        @SerializedName("marksRange")
        private List<MarksRange> marksRange;
        /**
         * The date arrives as a nested object, not a plain string, so reading the text takes
         * getAssignedDate().getDate(). Callers must null-check the outer object when the key may
         * be absent.
         */
        @Expose
        @SerializedName("assigned_date")
        private Assigned_date assigned_date;
        @Expose
        @SerializedName("completion_date")
        private Completion_date completion_date;
        @Expose
        @SerializedName("errorInfo")
        private List<ErrorInfo> errorInfo;

        public List<ErrorInfo> getErrorInfo() {
            return errorInfo;
        }

        public List<MarksRange> getMarksRange() {
            return marksRange;
        }

        public AssessmentStatistics getAssessmentStatistics() {
            return assessmentStatistics;
        }

        public Completion_date getCompletionDate() {
            return completion_date;
        }

        public Assigned_date getAssignedDate() {
            return assigned_date;
        }
    }

    public static class Assigned_date implements Serializable {
        @Expose
        @SerializedName("date")
        private String date;
        @Expose
        @SerializedName("timezone")
        private String timezone;
        @Expose
        @SerializedName("timezone_type")
        private int timezone_type;

        public String getDate() {
            return date;
        }
    }

    public static class Completion_date implements Serializable {
        @Expose
        @SerializedName("date")
        private String date;
        @Expose
        @SerializedName("timezone")
        private String timezone;
        @Expose
        @SerializedName("timezone_type")
        private int timezone_type;

        public String getDate() {
            return date;
        }
    }

    public static class ErrorInfo implements Serializable {
        @Expose
        @SerializedName("error")
        private String error;
        /**
         * Held as a String even though it carries a count; a numeric JSON value such as 3 is
         * stored as "3".
         */
        @Expose
        @SerializedName("total_errors")
        private String total_errors;

        public String getTotalErrors() {
            return total_errors;
        }

        public String getError() {
            return error;
        }
    }

    /**
     * Bounds and count are ints, so a JSON value like 39.5 for a bound makes Gson fail the whole
     * parse rather than round it.
     */
    public static class MarksRange implements Serializable {
        @Expose
        @SerializedName("max_percentage")
        private int max_percentage;
        @Expose
        @SerializedName("min_percentage")
        private int min_percentage;
        @Expose
        @SerializedName("total_students")
        private int total_students;

        public int getTotalStudents() {
            return total_students;
        }

        public int getMinPercentage() {
            return min_percentage;
        }

        public int getMaxPercentage() {
            return max_percentage;
        }
    }

    public static class AssessmentStatistics implements Serializable {
        @Expose
        @SerializedName("avg_result")
        private String avg_result;
        @Expose
        @SerializedName("exam_type")
        private String exam_type;
        /**
         * The field names and key strings match the JSON keys exactly as written; changing either
         * annotation string stops that value from binding.
         */
        @Expose
        @SerializedName("qesPaper_name")
        private String qesPaper_name;
        @Expose
        @SerializedName("quePaper_type")
        private String quePaper_type;
        @Expose
        @SerializedName("total_chapters")
        private String total_chapters;
        @Expose
        @SerializedName("total_students")
        private String total_students;
        @Expose
        @SerializedName("id")
        private int id;
        /**
         * Here standard and subject are int ids, whereas in AnalyticsSubjectWiseData.PanelInfo the
         * same key names hold String labels.
         */
        @Expose
        @SerializedName("standard")
        private int standard;
        @Expose
        @SerializedName("subject")
        private int subject;

        public String getExamType() {
            return exam_type;
        }

        public String getQuePaperType() {
            return quePaper_type;
        }

        public String getTotalChapters() {
            return total_chapters;
        }

        public String getTotalStudents() {
            return total_students;
        }

        public String getAvgResult() {
            return avg_result;
        }
    }
}
