/*
 * Gson model for a wish list: a status flag and a list of entries, each with an id, a User and its
 * package details, where only the package details are exposed.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class WishListData implements Serializable {

    @SerializedName("status")
    private boolean status;
    @SerializedName("data")
    private List<Data> data;

    /**
     * Reads false when the key is absent.
     */
    public boolean isStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {

        @SerializedName("id")
        private int id;
        @SerializedName("user")
        private User user;
        /**
         * "package" is a Java keyword, so the key maps to packageData.
         */
        @SerializedName("package")
        private PackageData packageData;

        public PackageData getPackageData() {
            return packageData;
        }

    }
}
