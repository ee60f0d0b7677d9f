/*
 * Maps a "data" object of four values about one user: main_status, status and is_deleted flags
 * plus the user_id.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserStatusResponse {

    @Expose
    @SerializedName("data")
    private UserStatus data;

    public UserStatus getData() {
        return data;
    }

    public static class UserStatus {
        /**
         * mainStatus and status come from separate keys and are read independently; nothing here
         * combines them.
         */
        @Expose
        @SerializedName("main_status")
        private boolean mainStatus;
        @Expose
        @SerializedName("user_id")
        private int userId;
        @Expose
        @SerializedName("status")
        private boolean status;
        /**
         * The getter for isDeleted is isDeleted(), not isIsDeleted(); a missing key reads as
         * false, the same as an explicit false.
         */
        @Expose
        @SerializedName("is_deleted")
        private boolean isDeleted;

        public boolean isMainStatus() {
            return mainStatus;
        }

        public int getUserId() {
            return userId;
        }

        public boolean isStatus() {
            return status;
        }

        public boolean isDeleted() {
            return isDeleted;
        }
    }
}
