/*
 * Gson model for a list of id and percentage pairs; the short key per maps to a float field.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PercentageListResponse {

    @SerializedName("data")
    public List<PercentageItem> data;

    public static class PercentageItem {

        @SerializedName("id")
        public int id;

        @SerializedName("per")
        public float percentage;

    }
}
