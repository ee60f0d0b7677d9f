/*
 * Gson model for a list of profile entries, each with a phone number and a numeric profile id. A
 * missing profileId leaves 0 because the field is a primitive int, and a missing data array leaves
 * getData() returning null.
 */
package com.dalverix.studybuddy.login.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Profile list response POJO
 */
public class ProfileListResponse {

    @SerializedName("data")
    @Expose
    private List<ProfileEntry> data;

    public List<ProfileEntry> getData() {
        return data;
    }

    public static class ProfileEntry {


        @SerializedName("phone")
        @Expose
        private String phone;

        @SerializedName("profileId")
        @Expose
        private int profileId;

        public String getPhone() {
            return phone;
        }

        public int getProfileId() {
            return profileId;
        }
    }
}
