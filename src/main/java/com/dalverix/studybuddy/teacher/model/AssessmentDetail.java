/*
 * Maps the full detail reply for one assessment into a tree of Gson classes whose fields are
 * public and have no getters, so callers read fields directly. The root holds a status flag and a
 * data object describing the paper: its template, assigned groups, chapters, print and paper-type
 * settings, a status history, and the institute, standard and subject it belongs to. Standard,
 * Subject and Medium are reused at several points in the tree, and dates reuse CreatedDate from
 * the student model package. No field carries @Expose, so a Gson instance built with
 * excludeFieldsWithoutExposeAnnotation skips every field.
 */
package com.dalverix.studybuddy.teacher.model;

import com.dalverix.studybuddy.student.model.CreatedDate;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AssessmentDetail implements Serializable {
    /**
     * Top-level flag of the reply; Gson leaves it false when the key is absent.
     */
    @SerializedName("status")
    public boolean status;
    /**
     * Null when the data key is missing or holds a JSON null, so every nested read must start with
     * a null check here.
     */
    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        @SerializedName("questionPaperTemplate")
        public QuestionPaperTemplate questionPaperTemplate;
        @SerializedName("groupStudents")
        public List<GroupStudents> groupStudents;
        @SerializedName("marks")
        public int marks;
        /**
         * Declared as List<Object>, so Gson fills it with its generic values: JSON objects become
         * maps, arrays become lists and numbers become Double. For example, an id of 5 reads back
         * as 5.0.
         */
        @SerializedName("history")
        public List<Object> history;
        @SerializedName("id")
        public int id;
        /**
         * An int id here, while AssessmentAnalyticsData reports exam_type as String text.
         */
        @SerializedName("examType")
        public int examType;
        @SerializedName("name")
        public String name;
        @SerializedName("createdBy")
        public int createdBy;
        @SerializedName("printPaperSize")
        public PrintPaperSize printPaperSize;
        @SerializedName("numOfSet")
        public int numOfSet;
        @SerializedName("printOption")
        public PrintOption printOption;
        @SerializedName("description")
        public String description;
        /**
         * Gson copies the JSON text unchanged and nothing here parses it as a date; availableTo is
         * handled the same way.
         */
        @SerializedName("availableFrom")
        public String availableFrom;
        @SerializedName("questionPaperType")
        public QuestionPaperType questionPaperType;
        /**
         * Each entry pairs a status id and status name with a CreatedDate; the list keeps the
         * order of the JSON array.
         */
        @SerializedName("all_dates")
        public List<All_dates> all_dates;
        /**
         * The same generic-value rule as history applies, so each message arrives as a map, list,
         * Double, String or Boolean.
         */
        @SerializedName("qCheckMessages")
        public List<Object> qCheckMessages;
        @SerializedName("status")
        public boolean status;
        @SerializedName("questionPaperStatus")
        public QuestionPaperStatus questionPaperStatus;
        /**
         * An int, so a fractional JSON value such as 45.5 makes the whole parse fail instead of
         * being rounded.
         */
        @SerializedName("timeInMinutes")
        public int timeInMinutes;
        @SerializedName("availableTo")
        public String availableTo;
        @SerializedName("chapters")
        public List<Chapters> chapters;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        /**
         * Links the paper to an institute, a standard and a subject, each held as a full nested
         * object rather than just an id.
         */
        @SerializedName("institutesStandardSubjectMap")
        public InstitutesStandardSubjectMap institutesStandardSubjectMap;
    }

    /**
     * Pairs a group with its students. Because students is a List<Object>, each student given as a
     * JSON object arrives as a generic map keyed by JSON field names.
     */
    public static class GroupStudents implements Serializable {
        @SerializedName("students")
        public List<Object> students;
        @SerializedName("group")
        public Group group;
    }

    /**
     * Types are mixed: subject_id, semester_id and standard_id are Strings, while id, number and
     * cms_id are ints. Comparing them with ids elsewhere needs a conversion, and a JSON number
     * like 12 in a String field is stored as "12".
     */
    public static class Chapters implements Serializable {
        @SerializedName("created_date")
        public CreatedDate created_date;
        @SerializedName("quiz_price")
        public int quiz_price;
        @SerializedName("name")
        public String name;
        @SerializedName("id")
        public int id;
        @SerializedName("subject_id")
        public String subject_id;
        @SerializedName("number")
        public int number;
        @SerializedName("semester_id")
        public String semester_id;
        @SerializedName("cms_id")
        public int cms_id;
        @SerializedName("video_price")
        public int video_price;
        @SerializedName("status")
        public boolean status;
        @SerializedName("standard_id")
        public String standard_id;
        @SerializedName("note_price")
        public int note_price;
        @SerializedName("created_by")
        public int created_by;
    }

    public static class All_dates implements Serializable {
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("status_name")
        public String status_name;
        @SerializedName("statusId")
        public int statusId;
        @SerializedName("id")
        public int id;
    }

    /**
     * The template the paper was built from. It carries its own marks total and main-question
     * count, held apart from Data.marks.
     */
    public static class QuestionPaperTemplate implements Serializable {
        @SerializedName("numberOfMainQuestion")
        public int numberOfMainQuestion;
        @SerializedName("marks")
        public int marks;
        @SerializedName("standardSubjectMap")
        public StandardSubjectMap standardSubjectMap;
        @SerializedName("name")
        public String name;
        @SerializedName("createdBy")
        public int createdBy;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("id")
        public int id;
        @SerializedName("status")
        public boolean status;
        @SerializedName("instituteId")
        public int instituteId;
    }

    /**
     * Nests a full Subject and Standard. cmsId is a String here but an int in Standard, so the
     * same key name needs different handling in each class.
     */
    public static class StandardSubjectMap implements Serializable {
        @SerializedName("subject")
        public Subject subject;
        @SerializedName("standard")
        public Standard standard;
        @SerializedName("createdBy")
        public int createdBy;
        @SerializedName("displayName")
        public String displayName;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("status")
        public boolean status;
        @SerializedName("id")
        public int id;
        @SerializedName("cmsId")
        public String cmsId;
        @SerializedName("semesterId")
        public int semesterId;
    }

    public static class Subject implements Serializable {
        @SerializedName("label")
        public String label;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("name")
        public String name;
        @SerializedName("medium")
        public Medium medium;
        @SerializedName("id")
        public int id;
        @SerializedName("cmsId")
        public String cmsId;
        @SerializedName("status")
        public boolean status;
        @SerializedName("createdBy")
        public int createdBy;
        @SerializedName("thumb")
        public String thumb;
    }

    /**
     * Reached from both Subject and Standard; Gson builds a separate object for each occurrence in
     * the JSON, even when the ids match.
     */
    public static class Medium implements Serializable {
        @SerializedName("cmsId")
        public String cmsId;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("name")
        public String name;
        @SerializedName("id")
        public int id;
        @SerializedName("status")
        public boolean status;
    }

    /**
     * Used by both StandardSubjectMap and InstitutesStandardSubjectMap. createdBy is a String here
     * but an int in several sibling classes such as Subject and Group.
     */
    public static class Standard implements Serializable {
        @SerializedName("board")
        public Board board;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("name")
        public String name;
        @SerializedName("id")
        public int id;
        @SerializedName("status")
        public boolean status;
        @SerializedName("cmsId")
        public int cmsId;
        @SerializedName("medium")
        public Medium medium;
    }

    public static class Board implements Serializable {
        @SerializedName("textImageUrl")
        public String textImageUrl;
        @SerializedName("name")
        public String name;
        @SerializedName("color")
        public String color;
        @SerializedName("cmsId")
        public String cmsId;
        @SerializedName("logoUrl")
        public String logoUrl;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("label")
        public String label;
        @SerializedName("id")
        public int id;
        @SerializedName("status")
        public boolean status;
    }

    public static class InstitutesStandardSubjectMap implements Serializable {
        @SerializedName("standard")
        public Standard standard;
        @SerializedName("subject")
        public Subject subject;
        @SerializedName("semesterId")
        public int semesterId;
        @SerializedName("createdBy")
        public int createdBy;
        @SerializedName("institute")
        public Institute institute;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("status")
        public boolean status;
        @SerializedName("id")
        public int id;
    }

    /**
     * country, state and city are int ids, while address is free text. Because pinCode is an int,
     * a JSON string such as "0123" parses to 123 and the leading zero is lost.
     */
    public static class Institute implements Serializable {
        @SerializedName("country")
        public int country;
        @SerializedName("state")
        public int state;
        @SerializedName("pinCode")
        public int pinCode;
        @SerializedName("code")
        public String code;
        @SerializedName("createdBy")
        public int createdBy;
        @SerializedName("logo")
        public String logo;
        @SerializedName("name")
        public String name;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("address")
        public String address;
        @SerializedName("city")
        public int city;
        @SerializedName("id")
        public int id;
        @SerializedName("status")
        public boolean status;
    }

    /**
     * PrintPaperSize, QuestionPaperStatus, PrintOption and QuestionPaperType share the same six
     * fields: label, createdBy, createdDate, name, id and status. They stay distinct types, so a
     * value of one cannot be assigned to a field of another.
     */
    public static class PrintPaperSize implements Serializable {
        @SerializedName("label")
        public String label;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("name")
        public String name;
        @SerializedName("id")
        public int id;
        @SerializedName("status")
        public boolean status;
    }

    public static class QuestionPaperStatus implements Serializable {
        @SerializedName("label")
        public String label;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("name")
        public String name;
        @SerializedName("id")
        public int id;
        @SerializedName("status")
        public boolean status;
    }

    /**
     * total_students and total_teachers are ints here, whereas
     * AnalyticsSubjectWiseData.GroupListOfSubject binds the same keys as Strings. institute_id is
     * a String, though Institute.id is an int.
     */
    public static class Group implements Serializable {
        @SerializedName("total_students")
        public int total_students;
        @SerializedName("total_teachers")
        public int total_teachers;
        @SerializedName("thumb")
        public String thumb;
        @SerializedName("name")
        public String name;
        @SerializedName("created_date")
        public CreatedDate created_date;
        @SerializedName("display_name")
        public String display_name;
        @SerializedName("status")
        public boolean status;
        @SerializedName("id")
        public int id;
        @SerializedName("created_by")
        public int created_by;
        @SerializedName("institute_id")
        public String institute_id;
    }

    public static class PrintOption implements Serializable {
        @SerializedName("label")
        public String label;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("name")
        public String name;
        @SerializedName("id")
        public int id;
        @SerializedName("status")
        public boolean status;
    }

    public static class QuestionPaperType implements Serializable {
        @SerializedName("label")
        public String label;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("createdDate")
        public CreatedDate createdDate;
        @SerializedName("name")
        public String name;
        @SerializedName("id")
        public int id;
        @SerializedName("status")
        public boolean status;
    }
}
