/*
 * Gson model of one question paper response: a status flag and a Data block describing the paper.
 * Data covers the paper's timing, marks, submission state, owning group and answer-sheet status.
 * StudentGroupAssesmentData.Data reuses Data as its qp_detail, so changing a key here affects both
 * responses. Group_detail and Created_date describe the group and its creation time, and
 * AnswerSheetStatus holds three upload flags.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestionPaperDetails implements Serializable {

    /**
     * status has no getter; only data is exposed.
     */
    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private Data data;


    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        @SerializedName("id")
        private int id;
        /**
         * The time limit in minutes and the total marks are ints, and both are 0 when missing.
         */
        @SerializedName("time_in_minutes")
        private int time_in_minutes;
        @SerializedName("question_paper_status")
        private int question_paper_status;
        @SerializedName("number_of_main_question")
        private int number_of_main_question;
        @SerializedName("group_detail")
        private Group_detail group_detail;
        @SerializedName("question_paper_name")
        private String question_paper_name;
        @SerializedName("total_marks")
        private int total_marks;
        /**
         * The availability window is kept as raw strings. No date parsing happens here, so
         * handling the format is up to the reader.
         */
        @SerializedName("available_from")
        private String available_from;
        @SerializedName("available_to")
        private String available_to;
        /**
         * The submission flags are Strings, not booleans, so they must be compared as text.
         * is_submition and is_submitted are separate keys with separate getters.
         */
        @SerializedName("is_submition")
        private String is_submition;
        @SerializedName("exam_type")
        private int exam_type;
        @SerializedName("is_submitted")
        private String is_submitted;
        @SerializedName("qp_created_by")
        private int qp_created_by;
        @SerializedName("updated_date")
        private String updated_date;
        /**
         * 1 when the paper is assigned to the whole group, 4 when it is assigned to one student
         * (user_id).
         */
        @SerializedName("assign_type")
        private int assign_type;
        /**
         * user_id names the single student when assign_type marks a one-student assignment. For a
         * group assignment, this class does not interpret its value.
         */
        @SerializedName("user_id")
        private int user_id;
        /**
         * This is null when the response has no answer_sheet_status object, so check it before
         * calling its flags.
         */
        @SerializedName("answer_sheet_status")
        private AnswerSheetStatus answer_sheet_status;

        public int getAssignType() {
            return assign_type;
        }

        public int getUserId() {
            return user_id;
        }

        public AnswerSheetStatus getAnswerSheetStatus() {
            return answer_sheet_status;
        }

        public int getQpCreatedBy() {
            return qp_created_by;
        }

        public Group_detail getGroupDetail() {
            return group_detail;
        }

        public String getIsSubmition() {
            return is_submition;
        }

        public String getIsSubmitted() {
            return is_submitted;
        }

        public int getExamType() {
            return exam_type;
        }

        public int getQuestionPaperStatus() {
            return question_paper_status;
        }

        public int getTotalMarks() {
            return total_marks;
        }

        public int getTimeInMinutes() {
            return time_in_minutes;
        }

        public String getQuestionPaperName() {
            return question_paper_name;
        }

        public int getId() {
            return id;
        }
    }


    /**
     * Whether an answer sheet can be uploaded for the paper now.
     */
    public static class AnswerSheetStatus implements Serializable {
        /**
         * The three flags are independent; none is derived from the others, so blocked, expired
         * and enabled can all be true at once.
         */
        @SerializedName("is_blocked")
        private boolean is_blocked;
        @SerializedName("is_expired")
        private boolean is_expired;
        @SerializedName("is_enabled")
        private boolean is_enabled;

        public boolean isBlocked() {
            return is_blocked;
        }

        public boolean isExpired() {
            return is_expired;
        }

        public boolean isEnabled() {
            return is_enabled;
        }
    }

    public static class Group_detail implements Serializable {
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;
        @SerializedName("display_name")
        private String display_name;
        @SerializedName("thumb")
        private String thumb;
        /**
         * The creation time uses the Created_date shape: a date string plus a timezone type and
         * name.
         */
        @SerializedName("created_date")
        private Created_date created_date;
        @SerializedName("created_by")
        private int created_by;
        @SerializedName("is_student_deleted")
        private boolean is_student_deleted;

        private int total_students;
        @SerializedName("total_teachers")
        private int total_teachers;
        @SerializedName("status")
        private boolean status;
        @SerializedName("is_deleted")
        private boolean is_deleted;
        /**
         * institute_id is a String while the group id is an int.
         */
        @SerializedName("institute_id")
        private String institute_id;

        public boolean isStudentDeleted() {
            return is_student_deleted;
        }

        public boolean getStatus() {
            return status;
        }

        public boolean isDeleted() {
            return is_deleted;
        }
    }

    /**
     * Created_date exposes no getters, so its values are reachable only through its fields.
     */
    public static class Created_date implements Serializable {
        @SerializedName("date")
        private String date;
        @SerializedName("timezone_type")
        private int timezone_type;
        @SerializedName("timezone")
        private String timezone;
    }

}
