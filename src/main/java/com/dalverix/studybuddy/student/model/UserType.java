/*
 * Gson model for a user type's id and name; it has no accessors and implements Serializable, so a
 * User holding one can be serialized.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserType implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;
}
