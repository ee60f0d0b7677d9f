/*
 * Maps a reply whose data object is parsed with PackageData's fields, plus a status flag that has
 * no getter.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class ComboDetailData implements Serializable {

    public PackageData getData() {
        return data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private PackageData data;



}
