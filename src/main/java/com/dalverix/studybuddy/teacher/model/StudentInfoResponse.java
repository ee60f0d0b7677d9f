/*
 * Parses a student profile payload. One "data" object holds the student's badge, group membership
 * record, group-wise percentage, chapter list and every group the student belongs to. Each nested
 * class mirrors one JSON object and has getters only for some of its fields; the rest stay bound
 * so the whole response parses. Callers go through getData() and then the part they need, and any
 * object or list missing from the response comes back null.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentInfoResponse implements Serializable {

    public Data getData() {
        return this.data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private Data data;

    public static class Data implements Serializable {

        public BadgeDetail getBadgeDetail() {
            return this.badgeDetail;
        }

        /**
         * A float that reads 0.0 when the key is absent, so a missing value looks the same as zero
         * percent.
         */
        public float getGroupWisePercentage() {
            return this.groupWisePercentage;
        }

        public List<Chapters> getChapters() {
            return this.chapters;
        }

        public Group_student getGroupStudent() {
            return this.group_student;
        }

        public List<StudentAllGroups> getStudentAllGroups() {
            return this.studentAllGroups;
        }

        @SerializedName("badgeDetail")
        private BadgeDetail badgeDetail;

        @SerializedName("group_student")
        private Group_student group_student;
        @SerializedName("groupWisePercentage")
        private float groupWisePercentage;
        @SerializedName("chapters")
        private List<Chapters> chapters;
        @SerializedName("studentAllGroups")
        private List<StudentAllGroups> studentAllGroups;

    }

    /**
     * One entry of "studentAllGroups". The getters give the display name and group id, while
     * "groupname" and "groupPercent" are parsed without getters.
     */
    public static class StudentAllGroups implements Serializable {
        public String getDisplayName() {
            return this.displyname;
        }

        public int getGroupId() {
            return this.groupid;
        }

        /**
         * The key spelling "displyname" is matched exactly; getDisplayName reads this field.
         */
        @SerializedName("displyname")
        private String displyname;
        @SerializedName("groupid")
        private int groupid;
        @SerializedName("groupname")
        private String groupname;
        @SerializedName("groupPercent")
        private float groupPercent;

    }

    /**
     * One chapter with an id, a name and a number; the int fields read as 0 when absent.
     */
    public static class Chapters implements Serializable {
        @SerializedName("id")
        private int id;

        public String getName() {
            return this.name;
        }

        public int getNumber() {
            return this.number;
        }

        public int getId() {
            return this.id;
        }

        @SerializedName("name")
        private String name;
        @SerializedName("number")
        private int number;

    }

    /**
     * The badge the student holds, and only its name has a getter. Its "id" binds to a String
     * here, while most ids in this file are ints.
     */
    public static class BadgeDetail implements Serializable {
        public String getName() {
            return this.name;
        }

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("title")
        private String title;

        @SerializedName("thumb")
        private String thumb;

        @SerializedName("percentage_title")
        private String percentage_title;

        @SerializedName("percentage_desc")
        private String percentage_desc;

        @SerializedName("desc")
        private String desc;

        @SerializedName("color_code")
        private String color_code;

        /**
         * The percentage bounds are ints; a fractional JSON number here fails parsing, because
         * Gson does not truncate into an int field.
         */
        @SerializedName("from_percentage")
        private int from_percentage;

        @SerializedName("to_percentage")
        private int to_percentage;

        @SerializedName("created_by")
        private int created_by;

        /**
         * Parsed into this file's own Created_date, not the student-side CreatedDate used by other
         * models in the package.
         */
        @SerializedName("created_date")
        private Created_date created_date;

    }

    /**
     * A nested object of date text, timezone type and timezone name; nothing here combines them
     * into a date value.
     */
    public static class Created_date implements Serializable {
        @SerializedName("date")
        private String date;

        @SerializedName("timezone_type")
        private int timezone_type;

        @SerializedName("timezone")
        private String timezone;

    }

    /**
     * The student's record within one group. It holds ids for the group, student, subject,
     * semester and standard, along with display text; getters cover subject, standard, name,
     * student id and thumb.
     */
    public static class Group_student implements Serializable {
        public String getSubject() {
            return this.subject;
        }

        public String getStandard() {
            return this.standard;
        }

        public String getStudentName() {
            return this.student_name;
        }

        public int getStudentId() {
            return this.student_id;
        }

        public String getThumb() {
            return this.thumb;
        }

        /**
         * Separate from "dp" below; getThumb returns this field only.
         */
        @SerializedName("thumb")
        private String thumb;

        @SerializedName("group_id")
        private int group_id;

        @SerializedName("student_id")
        private int student_id;

        @SerializedName("subjectId")
        private int subjectId;

        @SerializedName("semesterId")
        private int semesterId;

        @SerializedName("standardId")
        private int standardId;

        @SerializedName("dp")
        private String dp;

        @SerializedName("group_name")
        private String group_name;

        @SerializedName("subject")
        private String subject;

        @SerializedName("standard")
        private String standard;

        @SerializedName("student_name")
        private String student_name;

        @SerializedName("display_name")
        private String display_name;

    }

}
