/*
 * Describes one group as parsed by Gson and is embedded by the group detail, edit and filter
 * replies; it holds ids, names, counts, status, thumb and the member students.
 */
package com.dalverix.studybuddy.teacher.model;

import com.dalverix.studybuddy.student.model.CreatedDate;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GroupData implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("created_by")
    private int created_by;
    @SerializedName("name")
    private String name;
    @SerializedName("display_name")
    private String display_name;
    @SerializedName("total_students")
    private int total_students;
    @SerializedName("standard")
    private String standard;
    @SerializedName("created_date")
    private CreatedDate created_date;
    @SerializedName("status")
    private boolean status;
    /**
     * students is a list of StudentData while teachers and subject are single Strings;
     * total_students is a separate count read from the JSON and is not derived from the list size
     * here.
     */
    @SerializedName("students")
    private List<StudentData> students;
    @SerializedName("subject")
    private String subject;
    @SerializedName("teachers")
    private String teachers;
    @SerializedName("thumb")
    private String thumb;
    @SerializedName("total_teachers")
    private int total_teachers;
    @SerializedName("institute_id")
    private int institute_id;

    public String getThumb() {
        return thumb;
    }

    /**
     * getStatus and isStatus return the same field, so either can be used; both read false when
     * the key is missing.
     */
    public boolean getStatus() {
        return status;
    }

    public CreatedDate getCreatedDate() {
        return created_date;
    }

    public List<StudentData> getStudents() {
        return students;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return display_name;
    }

    public int getTotalStudents() {
        return total_students;
    }

    public boolean isStatus() {
        return status;
    }

    public int getCreatedBy() {
        return created_by;
    }
}
