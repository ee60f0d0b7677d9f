/*
 * Maps a cart reply through Gson into public fields. Data carries the totals, the user, the item
 * list as PackageData, and separate shipping and billing addresses. The two address classes have
 * identical fields but are distinct types, so one can't be assigned to the other. Country, City
 * and State here are nested types distinct from AddressData's classes of the same names, so
 * objects from one model don't fit the other.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class CartData implements Serializable {

    @SerializedName("status")
    public boolean status;

    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {

        @SerializedName("id")
        public int id;

        /**
         * total and discount are floats, so amounts such as 0.1 are held approximately; tax is an
         * int, so a fractional tax value in the reply makes the parse fail.
         */
        @SerializedName("total")
        public float total;

        @SerializedName("discount")
        public float discount;

        @SerializedName("tax")
        public int tax;

        @SerializedName("extra")
        public String extra;

        @SerializedName("user")
        public User user;

        /**
         * Declared as PackageData, so each item is parsed with that class's fields, and any other
         * keys in the item JSON are dropped.
         */
        @SerializedName("items")
        public List<PackageData> items;

        @SerializedName("shippingAddress")
        public ShippingAddress shippingAddress;

        @SerializedName("billingAddress")
        public BillingAddress billingAddress;
    }

    public static class BillingAddress implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("person")
        public String person;

        @SerializedName("lineOne")
        public String lineOne;

        @SerializedName("lineTwo")
        public String lineTwo;

        /**
         * A String rather than a boolean, so the value is kept exactly as sent.
         */
        @SerializedName("isResidence")
        public String isResidence;

        /**
         * Stored as int, so a leading zero in the reply is dropped.
         */
        @SerializedName("zip")
        public int zip;

        @SerializedName("type")
        public int type;

        @SerializedName("country")
        public Country country;

        @SerializedName("city")
        public City city;

        @SerializedName("state")
        public State state;
    }

    public static class ShippingAddress implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("person")
        public String person;

        @SerializedName("lineOne")
        public String lineOne;

        @SerializedName("lineTwo")
        public String lineTwo;

        @SerializedName("isResidence")
        public String isResidence;

        @SerializedName("zip")
        public int zip;

        @SerializedName("type")
        public int type;

        @SerializedName("country")
        public Country country;

        @SerializedName("city")
        public City city;

        @SerializedName("state")
        public State state;
    }

    public static class Country implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("code")
        public String code;

        @SerializedName("isoCode")
        public String isoCode;
    }

    public static class City implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("state")
        public State state;
    }

    public static class State implements Serializable {

        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("country")
        public Country country;
    }

}
