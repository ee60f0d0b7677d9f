/*
 * Holds one subject read by Gson from JSON, with its id, name, medium id, thumb and nested medium
 * object; only id and name are exposed through getters.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Subject implements Serializable
{    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("medium_id")
    private int mediumId;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("medium")
    private Medium medium;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
