/*
 * Gson model of a record with an id, string values for "usb" and "sd" and a boolean "size". It
 * declares no accessors.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MediaStoragePrice implements Serializable
{
    @SerializedName("id")
    private int id;

    @SerializedName("usb")
    private String usb;

    @SerializedName("size")
    private boolean size;

    @SerializedName("sd")
    private String sd;
}
