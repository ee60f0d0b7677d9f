/*
 * Parses the list of chapters for a group: getData returns the Data list, each entry holding an
 * int id and a name. A missing id reads 0, and a missing data key leaves the list null.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GroupChaptersResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

}
