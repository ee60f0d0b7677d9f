/*
 * Holds the parsed reply to an activation-code request, filled by Gson from the JSON keys named in
 * each @SerializedName. A top-level status flag sits beside one Data object, which links the code
 * to a User (with its UserType), an Institute and an Organization (with its OrganizationType).
 * Every nested date arrives as an object with separate date, timezone_type and timezone values
 * rather than as one string. Gson sets the private fields by reflection, so keys absent from the
 * JSON leave objects null, ints 0 and booleans false. Callers must null-check getData() and each
 * nested getter before chaining calls.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every nested type implements Serializable as well, because Java serialization of this object
 * walks the whole graph and throws NotSerializableException at the first member type that does not
 * implement it.
 */
public class ActivationCodeResponse implements Serializable {

    @SerializedName("status")
    @Expose
    private boolean status;

    /**
     * Null when the JSON has no data key or its value is null; getData() returns it as is, so
     * check it before reading any activation details.
     */
    @SerializedName("data")
    @Expose
    private Data data;


    public Data getData() {
        return data;
    }

    /**
     * Activation details behind the code; id and userTypeId are plain ints, so a missing or null
     * JSON value reads as 0 rather than failing.
     */
    public static class Data implements Serializable {

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("expiryDate")
        @Expose
        private ExpiryDate expiryDate;
        @SerializedName("createdBy")
        @Expose
        private int createdBy;
        @SerializedName("createdDate")
        @Expose
        private CreatedDate createdDate;
        @SerializedName("institute")
        @Expose
        private Institute institute;
        @SerializedName("userTypeId")
        @Expose
        private int userTypeId;
        @SerializedName("organization")
        @Expose
        private Organization organization;
        @SerializedName("user")
        @Expose
        private User user;
        @SerializedName("status")
        @Expose
        private boolean status;
        /**
         * Read through getLicenseAccessFlag(); as an int it gives 0 when the key is absent, which
         * callers cannot tell apart from a 0 that was actually sent.
         */
        @SerializedName("license_access_flag")
        @Expose
        private int license_access_flag;
        @SerializedName("first_app")
        private int first_app;

        public int getFirstApp() {
            return first_app;
        }

        public int getLicenseAccessFlag() {
            return license_access_flag;
        }

        public User getUser() {
            return user;
        }

        public Institute getInstitute() {
            return institute;
        }

        public Organization getOrganization() {
            return organization;
        }

        public int getUserTypeId() {
            return userTypeId;
        }

        public String getCode() {
            return code;
        }

        public int getId() {
            return id;
        }


    }

    /**
     * Expiry moment split into three parts; date stays the raw string from the JSON, nothing here
     * parses it or applies the timezone, and no getter exposes any of them.
     */
    public static class ExpiryDate implements Serializable {
        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("timezone_type")
        @Expose
        private int timezone_type;
        @SerializedName("timezone")
        @Expose
        private String timezone;

    }

    /**
     * Reused for every createdDate in this file (Data, User, UserType, Institute, Organization,
     * OrganizationType), so changing its fields changes all of them; it has ExpiryDate's shape but
     * is a separate type.
     */
    public static class CreatedDate implements Serializable {
        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("timezone_type")
        @Expose
        private int timezone_type;
        @SerializedName("timezone")
        @Expose
        private String timezone;
    }

    /**
     * User tied to the code; getters cover only id, names, email and phone, and any of those
     * strings can be null when its key is missing.
     */
    public static class User implements Serializable {

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("username")
        @Expose
        private String username;
        @SerializedName("firstName")
        @Expose
        private String firstName;
        @SerializedName("lastName")
        @Expose
        private String lastName;
        @SerializedName("dp")
        @Expose
        private String dp;
        /**
         * Nested user-type object with its own id and name, separate from Data.userTypeId, which
         * arrives as a bare int.
         */
        @SerializedName("userType")
        @Expose
        private UserType userType;
        @SerializedName("createdBy")
        @Expose
        private int createdBy;
        @SerializedName("createdDate")
        @Expose
        private CreatedDate createdDate;
        @SerializedName("status")
        @Expose
        private boolean status;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("phone")
        @Expose
        private String phone;

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getLastName() {
            return lastName;
        }

        public String getFirstName() {
            return firstName;
        }

        public int getId() {
            return id;
        }

    }

    public static class UserType implements Serializable {
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("createdBy")
        @Expose
        private int createdBy;
        @SerializedName("createdDate")
        @Expose
        private CreatedDate createdDate;
        @SerializedName("status")
        @Expose
        private boolean status;

    }

    /**
     * Institute tied to the code; state, city and country arrive as int ids, not names, and only
     * name and id have getters.
     */
    public static class Institute implements Serializable {

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("thumb")
        @Expose
        private String thumb;
        @SerializedName("pinCode")
        @Expose
        private int pinCode;
        @SerializedName("state")
        @Expose
        private int state;
        @SerializedName("city")
        @Expose
        private int city;
        @SerializedName("country")
        @Expose
        private int country;
        @SerializedName("status")
        @Expose
        private boolean status;
        @SerializedName("isDeleted")
        @Expose
        private boolean isDeleted;
        @SerializedName("createdBy")
        @Expose
        private int createdBy;
        @SerializedName("createdDate")
        @Expose
        private CreatedDate createdDate;

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Only the organization id is readable through a getter; its name, address and nested
     * OrganizationType are filled but kept private.
     */
    public static class Organization implements Serializable {

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("thumb")
        @Expose
        private String thumb;
        @SerializedName("organizationType")
        @Expose
        private OrganizationType organizationType;
        @SerializedName("createdBy")
        @Expose
        private int createdBy;
        @SerializedName("createdDate")
        @Expose
        private CreatedDate createdDate;
        @SerializedName("status")
        @Expose
        private boolean status;

        public int getId() {
            return id;
        }
    }

    public static class OrganizationType implements Serializable {
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("createdBy")
        @Expose
        private int createdBy;
        @SerializedName("createdDate")
        @Expose
        private CreatedDate createdDate;
        @SerializedName("status")
        @Expose
        private boolean status;
    }
}
