/*
 * Unwraps a nested date string: data, then expiry_date, then date. A level missing from the JSON
 * leaves that reference null, so callers must check each getter before going deeper.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

public class ExpiryDateResponse {
    @SerializedName("data")
    private ExpiryData data;

    public ExpiryData getData() {
        return data;
    }

    public static class ExpiryData {
        @SerializedName("expiry_date")
        private ExpiryDate expiryDate;

        public ExpiryDate getExpiryDate() {
            return expiryDate;
        }
    }

    public static class ExpiryDate {

        @SerializedName("date")
        private String date;

        public String getDate() {
            return date;
        }
    }
}
