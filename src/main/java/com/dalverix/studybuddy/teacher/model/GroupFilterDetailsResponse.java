/*
 * Parses a filtered group list: getData returns the GroupData entries, or null when the data key
 * is absent.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GroupFilterDetailsResponse implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private List<GroupData> data;

    public List<GroupData> getData() {
        return data;
    }
}
