/*
 * Gson model of a medium with a name and an id. Only the id has a getter, which returns 0 when the
 * key is absent.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Medium implements Serializable
{
    @SerializedName("name")
    private String name;

    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }

}
