/*
 * Gson model of an order type with an id, a name and a label. Only id has a getter and setter, so
 * it is the one value code can read or change after parsing.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderType implements Serializable
{
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("label")
    private String label;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
