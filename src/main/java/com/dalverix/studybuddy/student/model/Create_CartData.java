/*
 * Gson model of a create-cart response: a status flag plus a nested Data record whose public
 * fields hold the cart's amounts, address ids, coupon id and user id as received.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Create_CartData implements Serializable
{
    @SerializedName("data")
    public Data data;

    @SerializedName("status")
    public boolean status;

    public static  class Data implements Serializable
    {

        @SerializedName("discount")
        public String discount;

        @SerializedName("coupon_id")
        public String coupon_id;

        @SerializedName("shipping_address_id")
        public String shipping_address_id;

        @SerializedName("billing_address_id")
        public String billing_address_id;

        @SerializedName("extra")
        public String extra;

        /**
         * user_id and id are ints, so a missing key leaves them 0 rather than null. discount,
         * total and tax stay strings and are not parsed.
         */
        @SerializedName("user_id")
        public int user_id;

        @SerializedName("total")
        public String total;

        @SerializedName("tax")
        public String tax;

        @SerializedName("id")
        public int id;
    }
}
