/*
 * Parses the teacher's groups as a list of GroupData under "data"; getData() returns that list
 * itself, or null when the key is missing.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeacherGroupResponse implements Serializable {

    public List<GroupData> getData() {
        return this.data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<GroupData> data;

}
