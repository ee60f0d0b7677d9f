/*
 * Gson model for the login reply: a status flag and a data object holding a version string. status
 * is a boxed Boolean, so it stays null when the field is absent.
 */
package com.dalverix.studybuddy.login.response;

import com.google.gson.annotations.SerializedName;

/**
 * Login response POJO
 */
public class LoginResponse {
    @SerializedName("data")
    private LoginResponse.LoginData data;
    @SerializedName("status")
    private Boolean status;

    public LoginResponse.LoginData getData() {
        return data;
    }


    public Boolean getStatus() {
        return status;
    }

    public class LoginData {
        @SerializedName("version")
        private String version;

        public String getVersion() {
            return version;
        }
    }
}
