/*
 * Gson model for a user account, read through getters for id, names, phone and dp, with a setter
 * only for id. Several keys accept either a snake_case or a camelCase spelling, so the same class
 * can parse responses that name fields either way. It implements Serializable, which requires its
 * nested UserType and CreatedDate values to be serializable too when an instance is written out.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class User implements Serializable {

    @SerializedName(value = "id")
    private int id;

    /**
     * On reading, Gson accepts first_name or firstName; if a response holds both, the one read
     * last wins. On writing, first_name is always used.
     */
    @SerializedName(value = "first_name", alternate = "firstName")
    private String firstName;

    @SerializedName(value = "middle_name", alternate = "middleName")
    private String middleName;

    @SerializedName(value = "last_name", alternate = "lastName")
    private String lastName;

    @SerializedName(value = "email")
    private String email;

    @SerializedName(value = "phone")
    private String phone;

    @SerializedName(value = "dp")
    private String dp;

    @SerializedName(value = "fbid")
    private String fbId;

    @SerializedName(value = "gpid")
    private String gpId;

    /**
     * Here the primary spelling is camelCase mapId, the reverse of the name fields above.
     */
    @SerializedName(value = "mapId", alternate = "map_id")
    private String mapId;

    @SerializedName(value = "user_type_id")
    private int userTypeId;

    @SerializedName(value = "user_meta_id")
    private String userMetaId;

    @SerializedName(value = "userType")
    private UserType userType;

    @SerializedName(value = "created_date")
    private CreatedDate created_date;

    @SerializedName(value = "username")
    private String username;

    @SerializedName(value = "created_by")
    private String created_by;

    @SerializedName(value = "status")
    private String status;

    @SerializedName(value = "standard_id")
    private String standardId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getDp() {
        return dp;
    }

    @Override
    public String toString() {
        // Output stops at created_by; username, status and standardId are left out.
        return "User{" +
                "id=" + id +
                ", firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", dp='" + dp + '\'' +
                ", fbId='" + fbId + '\'' +
                ", gpId='" + gpId + '\'' +
                ", mapId='" + mapId + '\'' +
                ", userTypeId=" + userTypeId +
                ", userMetaId='" + userMetaId + '\'' +
                ", userType=" + userType +
                ", created_date=" + created_date +
                ", created_by='" + created_by + '\'' +
                '}';
    }
}
