/*
 * Gson model of a response carrying an order number and three URLs, RSAUrl, redirectUrl and
 * cancelUrl, in a nested Data record with public fields, plus a status flag.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetRSA_vo implements Serializable
{
    @SerializedName("data")
    public Data data;

    @SerializedName("status")
    public boolean status;

    public static class Data   implements Serializable
    {
        @SerializedName("orderNumber")
        public String orderNumber;

        /**
         * The field name matches its JSON key exactly, including the capital letters.
         */
        @SerializedName("RSAUrl")
        public String RSAUrl;

        @SerializedName("redirectUrl")
        public String redirectUrl;

        @SerializedName("cancelUrl")
        public String cancelUrl;

    }

}
