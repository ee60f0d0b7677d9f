/*
 * Maps a top-level boolean status and a "data" object with two booleans, registration and
 * user_exist. Booleans read as false when a key is missing, so a false from isUserExist cannot
 * tell an absent key from an explicit false, and getData() is null when "data" is missing.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserExistResponse {
    @Expose
    @SerializedName("data")
    private UserExistData data;
    @Expose
    @SerializedName("status")
    private boolean status;

    public UserExistData getData() {
        return data;
    }

    public boolean isStatus() {
        return status;
    }

    public static class UserExistData {
        @Expose
        @SerializedName("registration")
        private boolean registration;
        @Expose
        @SerializedName("user_exist")
        private boolean userExist;

        public boolean isUserExist() {
            return userExist;
        }

        public boolean isRegistration() {
            return registration;
        }
    }
}
