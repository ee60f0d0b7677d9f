/*
 * Gson response wrapper whose "data" key becomes a list of PackageData. getData returns that list,
 * which is null if the key is absent.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Course_data implements Serializable
{
    @SerializedName("data")
    private List<PackageData> data;

    @SerializedName("status")
    private boolean status;

    public List<PackageData> getData() {
        return data;
    }

}
