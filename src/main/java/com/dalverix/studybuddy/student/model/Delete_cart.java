/*
 * Gson model of a delete-cart response: a status flag and the "data" value read as a plain string.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Delete_cart implements Serializable
{
    @SerializedName("data")
    public String data;

    @SerializedName("status")
    public boolean status;
}
