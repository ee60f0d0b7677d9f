/*
 * Maps a JSON reply holding a status flag and a data object onto Java fields through Gson; callers
 * read the flag and, from Data, only the package id.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class AddCartData implements Serializable {

    public boolean isStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private Data data;

    public static class Data implements Serializable {

        public int getPackageId() {
            return packageId;
        }

        @SerializedName("order_type_id")
        private int orderTypeId;

        @SerializedName("id")
        private int id;

        @SerializedName("cart_id")
        private int cartId;

        /**
         * Primitive int, so a reply without package_id leaves it at 0 rather than null, and a
         * missing id can't be told apart from an id of 0.
         */
        @SerializedName("package_id")
        private int packageId;
    }
}
