/*
 * Parses a response whose "data" object wraps a "groups" array of GroupData, so reaching the
 * groups takes getData().getGroups(). Either step yields null when its key is missing.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeacherGroupStudentResponse implements Serializable {

    public Data getData() {
        return this.data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private Data data;

    public static class Data implements Serializable {

        public List<GroupData> getGroups() {
            return this.groups;
        }

        @SerializedName("groups")
        private List<GroupData> groups;

    }

}
