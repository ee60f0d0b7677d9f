/*
 * Gson model for a list of user types, each with an id, a name and a separate int userType value,
 * read through getters.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserTypeListResponse {

    @Expose
    @SerializedName("data")
    private List<UserTypeItem> data;

    public List<UserTypeItem> getData() {
        return data;
    }

    public static class UserTypeItem {

        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;
        @SerializedName("userType")
        private int userType;

        public int getUserType() {
            return userType;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the item for chaining and leaves id and userType untouched, unlike
         * OptionItem.setName, which also resets id.
         */
        public UserTypeItem setName(String name) {
            this.name = name;
            return this;
        }

        public int getId() {
            return id;
        }

    }
}
