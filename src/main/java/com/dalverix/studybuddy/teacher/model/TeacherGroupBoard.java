/*
 * Parses a list of boards as id-name pairs from "data". getData() returns the parsed list, or null
 * when the key is absent, and each entry returns its id and name unchanged.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeacherGroupBoard implements Serializable {

    public List<GroupBoardEntry> getData() {
        return this.data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<GroupBoardEntry> data;

    public static class GroupBoardEntry {

        public int getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

    }

}
