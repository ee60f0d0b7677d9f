/*
 * Maps a "data" list of error messages, each with a numeric id, a type and a description.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorResponse {

    @SerializedName("data")
    private List<ErrorMessage> data;

    public List<ErrorMessage> getData() {
        return data;
    }

    public static class ErrorMessage {

        @SerializedName("msg_id")
        private int msgId;
        @SerializedName("error_type")
        private String errorType;
        @SerializedName("error_description")
        private String errorDescription;

        public int getMsgId() {
            return msgId;
        }

        /**
         * Returns this, so the call can be chained after creation, as in new
         * ErrorMessage().setErrorType(text).
         */
        public ErrorMessage setErrorType(String errorType) {
            this.errorType = errorType;
            return this;
        }

        public String getErrorDescription() {
            return errorDescription;
        }

        /**
         * Returns only errorType, so printing a message or joining a list of them shows the type
         * and not the description; the result is null when no type was parsed or set.
         */
        @Override
        public String toString() {
            return errorType;
        }
    }
}
