/*
 * Gson model wrapping a single asset usage value, kept as a string under "data".
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

public class AssetUsageResponse {

    @SerializedName("data")
    public AssetUsage data;

    public static class AssetUsage {

        @SerializedName("asset_usage")
        public String assetUsage;

    }
}
