/*
 * Gson model for a reply holding one status flag; an absent "status" field reads as false.
 */
package com.dalverix.studybuddy.login.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Status response POJO
 */
public class StatusResponse {

    @SerializedName("status")
    @Expose
    private boolean status;

    public boolean getStatus() {
        return status;
    }
}
