/*
 * Gson model of a semester with its id, number, name, standard id and full standard object; only
 * the id has a getter.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Semester implements Serializable {
    @SerializedName("id")
    private int id;

    @SerializedName("number")
    private String number;

    @SerializedName("name")
    private String name;
    @SerializedName("standard_id")
    private int standard_id;

    @SerializedName("standard")
    private Standard standard;

    public int getId() {
        return id;
    }
}
