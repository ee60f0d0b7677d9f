/*
 * Gson model of a response whose Data holds an Orders record and a list of PackageData. Callers
 * reach the order through getData().getOrders(), and each step returns null if its key is absent.
 * The order exposes only institute_id, through getInstituteId. The order's created date uses the
 * nested Created_date type declared here, not the shared CreatedDate model.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FreePackResponse implements Serializable
{
    @SerializedName("data")
    private Data data;

    @SerializedName("status")
    private boolean status;

    public Data getData() {
        return data;
    }



    /**
     * Wraps the order and its packages. Only the order has a getter.
     */
    public static class Data implements Serializable
    {
        @SerializedName("orders")
        private Orders orders;

        @SerializedName("packages")
        private List<PackageData> packages;

        public Orders getOrders() {
            return orders;
        }
    }

    /**
     * One order record. The JSON carries it whole, but only institute_id is read out here.
     */
    public static class Orders implements Serializable
    {
        @SerializedName("created_by")
        private int created_by;

        @SerializedName("product_id")
        private int product_id;

        @SerializedName("phone")
        private String phone;

        @SerializedName("discount")
        private int discount;

        @SerializedName("coupon_code")
        private String coupon_code;

        /**
         * This status belongs to the order. It is a separate key from the response-level status in
         * the outer class.
         */
        @SerializedName("status")
        private boolean status;

        @SerializedName("amount_paid")
        private int amount_paid;

        @SerializedName("invoice_id")
        private String invoice_id;

        @SerializedName("shipping_address_id")
        private String shipping_address_id;

        @SerializedName("note")
        private String note;

        @SerializedName("user_id")
        private int user_id;

        @SerializedName("order_status")
        private int order_status;

        @SerializedName("created_date")
        private Created_date created_date;

        @SerializedName("payment_method_id")
        private int payment_method_id;

        /**
         * Kept as a String here, while MyOrderData declares its own institute_id as an int.
         * getInstituteId returns null when the key is absent.
         */
        @SerializedName("institute_id")
        private String institute_id;

        @SerializedName("billing_address_id")
        private int billing_address_id;

        @SerializedName("id")
        private int id;

        @SerializedName("order_number")
        private String order_number;

        public String getInstituteId() {
            return institute_id;
        }
    }

    /**
     * Carries the same three keys as CreatedDate but is its own type, with no getters.
     */
    public static class Created_date implements Serializable
    {
        @SerializedName("timezone_type")
        private int timezone_type;

        @SerializedName("date")
        private String date;

        @SerializedName("timezone")
        private String timezone;
    }

}
