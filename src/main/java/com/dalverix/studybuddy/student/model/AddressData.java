/*
 * Maps an address list reply from JSON through Gson. The top level wraps Data, which holds a
 * default address id and a list of Addresses, and each address links to Country, City and State
 * objects. City and State carry their own nested State and Country, so one address can hold the
 * same place twice, and each copy is a separate object. Only getters are offered, so instances are
 * read-only after Gson fills them.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class AddressData implements Serializable {

    public Data getData() {
        return data;
    }

    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private Data data;

    public static class Data implements Serializable {

        /**
         * Compare with Addresses.getId to find the default entry; an absent key leaves 0, which
         * matches no entry unless an address has id 0.
         */
        public int getDefaultAddressId() {
            return defaultAddressId;
        }

        @SerializedName("defaultAddressId")
        private int defaultAddressId;

        public List<Addresses> getAddresses() {
            // The bare name resolves to the field below, not to the nested class of the same name,
            // because a variable takes precedence over a type in an expression.
            return Addresses;
        }

        @SerializedName("Addresses")
        private List<Addresses> Addresses;
    }


    public static class Addresses implements Serializable {

        public int getId() {
            return id;
        }

        @SerializedName("id")
        private int id;

        public String getPerson() {
            return person;
        }

        @SerializedName("person")
        private String person;


        public String getLineOne() {
            return lineOne;
        }

        @SerializedName("lineOne")
        private String lineOne;

        @SerializedName("lineTwo")
        private String lineTwo;

        /**
         * Kept as a String rather than a boolean, so the text the server sends is stored
         * unconverted.
         */
        @SerializedName("isResidence")
        private String isResidence;

        /**
         * Stored as int, so Gson also accepts a numeric string, but a leading zero is lost ("0123"
         * becomes 123), and a value with letters or spaces makes the whole parse fail.
         */
        @SerializedName("zip")
        private int zip;

        public String getPhone() {
            return phone;
        }

        @SerializedName("phone")
        private String phone;

        @SerializedName("type")
        private int type;

        @SerializedName("country")
        private Country country;

        @SerializedName("city")
        private City city;

        public String getLineTwo() {
            return lineTwo;
        }

        public int getZip() {
            return zip;
        }

        public Country getCountry() {
            return country;
        }

        public City getCity() {
            return city;
        }

        public State getState() {
            return state;
        }

        @SerializedName("state")
        private State state;
    }

    public static class Country implements Serializable {

        public int getId() {
            return id;
        }

        @SerializedName("id")
        private int id;

        public String getName() {
            return name;
        }

        @SerializedName("name")
        private String name;

        @SerializedName("code")
        private String code;

        @SerializedName("isoCode")
        private String isoCode;
    }

    public static class City implements Serializable {

        public int getId() {
            return id;
        }

        @SerializedName("id")
        private int id;

        public String getName() {
            return name;
        }

        @SerializedName("name")
        private String name;

        @SerializedName("state")
        private State state;
    }

    public static class State implements Serializable {

        public int getId() {
            return id;
        }

        @SerializedName("id")
        private int id;

        public String getName() {
            return name;
        }

        @SerializedName("name")
        private String name;

        @SerializedName("country")
        private Country country;
    }
}
