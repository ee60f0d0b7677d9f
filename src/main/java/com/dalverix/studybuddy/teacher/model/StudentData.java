/*
 * Holds one student as parsed from several responses, plus two flags kept on the client for
 * selection and locking. Two fields accept alternate keys, so the same class reads payloads that
 * name them differently. Selection is changed through toggleSelected or setSelected and read with
 * isSelected.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StudentData implements Serializable {
    @SerializedName("id")
    private int id;

    /**
     * Reads "name" or "student_name". If a payload had both, each key read overwrites the field,
     * so the later one wins.
     */
    @SerializedName(value = "name", alternate = {"student_name"})
    private String name;

    /**
     * Reads "phone" or "mobile_number", with the same later-key-wins rule as name.
     */
    @SerializedName(value = "phone", alternate = {"mobile_number"})
    private String phone;

    @SerializedName("email")
    private String email;

    @SerializedName(value = "enrollment_number")
    private String enrollment_number;

    @SerializedName(value = "subjects")
    private String subjects;

    @SerializedName(value = "dp")
    private String dp;

    @SerializedName("ac_code_expiry_date")
    private String activationCodeExpiryDate;

    @SerializedName("igsmId")
    private int igsmId;

    @SerializedName("status")
    private int status;

    @SerializedName("created_date")
    private String createdDate;

    @SerializedName("created_by")
    private int createdBy;

    /**
     * Not tied to a response key by annotation and starts false. It is not transient, so Java
     * serialization carries the selection along with the student.
     */
    private boolean isSelected;

    /**
     * No method here sets it, so it stays false unless the deserializer writes it.
     */
    private boolean isLock;

    public String getDp() {
        return dp;
    }

    public int getIgsmId() {
        return igsmId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getEnrollmentNumber() {
        return enrollment_number;
    }

    /**
     * Flips the flag: false becomes true, and a second call returns it to false.
     */
    public void toggleSelected() {
        isSelected = !isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isLock() {
        return isLock;
    }
}
