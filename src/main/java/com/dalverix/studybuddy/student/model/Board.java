/*
 * Maps a single JSON object with id, name and label onto read-only fields through Gson; an absent
 * id reads as 0 and absent text as null.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class Board implements Serializable {

    public int getId() {
        return id;
    }

    @SerializedName("id")
    private int id;

    public String getName() {
        return name;
    }

    @SerializedName("name")
    private String name;

    public String getLabel() {
        return label;
    }

    @SerializedName("label")
    private String label;

}
