/*
 * Maps the reply that lists the submissions for one assessment: Data pairs a single Assessment
 * header with a list of Submissions rows, and callers reach both through getData. The assessment
 * exposes only its schedule window, while each submission offers getters for its identity, marks,
 * evaluation fields and group or deletion flags. Keys absent from the JSON leave ints at 0,
 * booleans false and Strings null, so a missing is_deleted reads as 0.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EvaluateData implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Either member is null when its key is absent; getSubmissions hands back the field itself,
     * not a copy, so changes to that list are seen by every holder of this Data.
     */
    public static class Data implements Serializable {

        @SerializedName("assessment")
        private Assessment assessment;
        @SerializedName("submissions")
        private List<Submissions> submissions;

        public Assessment getAssessment() {
            return assessment;
        }

        public List<Submissions> getSubmissions(){
            return submissions;
        }
    }

    /**
     * The schedule bounds are kept as raw Strings and nothing here parses them, so any date
     * comparison has to parse them first.
     */
    public static class Assessment implements Serializable {

        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;
        @SerializedName("assessment_type")
        private String assessment_type;
        @SerializedName("chapter_numbers")
        private String chapter_numbers;
        @SerializedName("marks")
        private int marks;
        @SerializedName("status")
        private int status;
        @SerializedName("schedule_from")
        private String schedule_from;
        @SerializedName("schedule_to")
        private String schedule_to;
        @SerializedName("created_by")
        private int created_by;
        @SerializedName("created_date")
        private String created_date;
        @SerializedName("updated_by")
        private int updated_by;
        @SerializedName("updated_date")
        private String updated_date;

        public String getScheduleFrom() {
            return schedule_from;
        }

        public String getScheduleTo() {
            return schedule_to;
        }
    }

    /**
     * total_marks is an int while marks_obtained is a String, so comparing them needs
     * marks_obtained parsed, for example "7.5" against 10; marks_obtained is null when its key is
     * absent.
     */
    public static class Submissions implements Serializable{

        @SerializedName("submission_id")
        private String submission_id;
        /**
         * The key must match the JSON exactly; if the spelling differs on either side, Gson raises
         * no error and leaves assesment_id at 0.
         */
        @SerializedName("assesment_id")
        private int assesment_id;
        @SerializedName("initiated_by")
        private String initiated_by;
        @SerializedName("user_id")
        private int user_id;
        @SerializedName("user")
        private String user;
        @SerializedName("submitted_date")
        private String submitted_date;
        @SerializedName("is_active")
        private boolean is_active;
        @SerializedName("total_marks")
        private int total_marks;
        @SerializedName("marks_obtained")
        private String marks_obtained;
        @SerializedName("status")
        private String status;
        @SerializedName("evaluation_status")
        private String evaluation_status;
        @SerializedName("evaluator")
        private String evaluator;
        @SerializedName("evaluation_date")
        private String evaluation_date;
        @SerializedName("group_status")
        private int group_status;
        @SerializedName("student_delete_from_group")
        private int student_delete_from_group;
        @SerializedName("is_deleted")
        private int is_deleted;
        @SerializedName("institute_id")
        private int institute_id;
        @SerializedName("created_date")
        private String created_date;
        @SerializedName("created_by")
        private String created_by;
        @SerializedName("group_id")
        private int group_id;
        @SerializedName("group_name")
        private String group_name;
        @SerializedName("unique_id")
        private String unique_id;

        /**
         * group_status, student_delete_from_group and is_deleted are plain ints with no boolean
         * conversion here, so callers decide which values count as set.
         */
        public int getIsDeleted() {
            return is_deleted;
        }

        public int getGroupStatus() {
            return group_status;
        }

        public int getStudentDeleteFromGroup() {
            return student_delete_from_group;
        }

        public String getSubmissionId() {
            return submission_id;
        }

        public int getAssesmentId(){
            return assesment_id;
        }

        public String getInitiatedBy(){
            return initiated_by;
        }

        public int getUserId() {
            return user_id;
        }

        public String getUser() {
            return user;
        }

        /**
         * Reads false both when the server sends false and when the key is missing, so the two
         * cases cannot be told apart.
         */
        public boolean getIsActive() {
            return is_active;
        }

        public int getTotalMarks(){
            return total_marks;
        }

        public String getMarksObtained(){
            return marks_obtained;
        }

        public String getEvaluationStatus(){
            return evaluation_status;
        }

        public String getEvaluator() {
            return evaluator;
        }

        public String getUniqueId() {
            return unique_id;
        }
    }
}
