/*
 * Gson model for a user's profile and session details: an outer status flag wraps one Data record
 * holding identity, contact, institute, session, token and account state fields. Data exposes
 * getters for most fields and setters for those callers may change after parsing, such as names,
 * contact details, institute, session ids and user type. Both levels and the two nested date
 * classes implement Serializable so the whole record can be written out by Java serialization,
 * which also needs the CreatedDate type used here to be serializable.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserData implements Serializable {

    @SerializedName("status")
    private boolean status;
    /**
     * Null when the response has no data key, so getData callers must check it before reading.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        /**
         * The record's own id, distinct from user_id below; only user_id has accessors.
         */
        @SerializedName("id")
        private int id;
        @SerializedName("first_name")
        private String first_name;
        @SerializedName("middle_name")
        private String middle_name;
        @SerializedName("last_name")
        private String last_name;
        @SerializedName("username")
        private String username;
        @SerializedName("email")
        private String email;
        @SerializedName("phone")
        private String phone;
        @SerializedName("gender")
        private String gender;
        /**
         * An int here, whereas User stores the same key as a String.
         */
        @SerializedName("standard_id")
        private int standard_id;
        @SerializedName("dp")
        private String dp;
        @SerializedName("date_of_birth")
        private DateOfBirth date_of_birth;
        @SerializedName("fbid")
        private String fbid;
        @SerializedName("gpid")
        private String gpid;
        /**
         * Nested object with date, timezone type and timezone; no getter reaches it.
         */
        @SerializedName("token_expiry")
        private Token_expiry token_expiry;
        @SerializedName("remarks")
        private String remarks;
        @SerializedName("map_id")
        private String map_id;
        @SerializedName("user_type_id")
        private int user_type_id;
        @SerializedName("user_meta_id")
        private String user_meta_id;
        @SerializedName("user_id")
        private int user_id;
        /**
         * is_verified, is_active and is_blocked arrive as strings rather than booleans and have no
         * accessors.
         */
        @SerializedName("is_verified")
        private String is_verified;
        @SerializedName("is_active")
        private String is_active;
        @SerializedName("is_blocked")
        private String is_blocked;
        /**
         * Same key as the outer status but a String here; the two never collide, since each class
         * maps its own level of the JSON.
         */
        @SerializedName("status")
        private String status;
        /**
         * organizationSessionId is an int while sessionId is a String; both have getters and
         * setters.
         */
        @SerializedName("organizationSessionId")
        private int organizationSessionId;
        @SerializedName("sessionId")
        private String sessionId;
        /**
         * Accepts instituteId or institute_id when reading, and writes instituteId.
         */
        @SerializedName(value = "instituteId", alternate = "institute_id")
        private int instituteId;
        @SerializedName("instituteName")
        private String instituteName;
        @SerializedName("created_date")
        private CreatedDate created_date;
        @SerializedName("social_login")
        private boolean social_login;
        /**
         * Gson sets this field directly from the key, not through isPurchased(), so the getter
         * name does not affect parsing.
         */
        @SerializedName("isPurchased")
        private boolean isPurchased;
        @SerializedName("isSecurityAvail")
        private boolean isSecurityAvail;
        @SerializedName("created_by")
        private String created_by;
        /**
         * Read through isMainStatus; false when absent.
         */
        @SerializedName("main_status")
        private boolean main_status;
        /**
         * Kept as plain text; no accessor exposes it.
         */
        @SerializedName("token")
        private String token;
        /**
         * The last login reuses the CreatedDate shape.
         */
        @SerializedName("last_login")
        private CreatedDate last_login;

        public String getInstituteName() {
            return instituteName;
        }

        public void setInstituteName(String instituteName) {
            this.instituteName = instituteName;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public boolean isMainStatus() {
            return main_status;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public int getInstituteId() {
            return instituteId;
        }

        /**
         * The parameter keeps the JSON spelling but writes the camelCase field that both keys map
         * to.
         */
        public void setInstituteId(int institute_id) {
            this.instituteId = institute_id;
        }

        public String getFirstName() {
            return first_name;
        }

        public void setFirstName(String first_name) {
            this.first_name = first_name;
        }

        public String getLastName() {
            return last_name;
        }

        public void setLastName(String last_name) {
            this.last_name = last_name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getDp() {
            return dp;
        }

        public void setDp(String dp) {
            this.dp = dp;
        }

        public String getFbid() {
            return fbid;
        }

        public String getGpid() {
            return gpid;
        }

        public int getUserTypeId() {
            return user_type_id;
        }

        public void setUserTypeId(int user_type_id) {
            this.user_type_id = user_type_id;
        }

        public int getUserId() {
            return user_id;
        }

        public void setUserId(int user_id) {
            this.user_id = user_id;
        }

        public int getStandardId() {
            return standard_id;
        }

        /**
         * Birth date as sent: a date string plus timezone_type and GMT values; only the date has
         * accessors and nothing parses it into a date type.
         */
        public static class DateOfBirth implements Serializable {
            @SerializedName("date")
            private String date;
            @SerializedName("timezone_type")
            private int timezone_type;
            /**
             * The JSON key is GMT here, while Token_expiry reads a key named timezone.
             */
            @SerializedName("GMT")
            private String GMT;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }
        }

        /**
         * Same shape as DateOfBirth except the last key; it has no accessors, so it is filled on
         * parsing and carried only through serialization.
         */
        public static class Token_expiry implements Serializable {

            @SerializedName("date")
            private String date;
            @SerializedName("timezone_type")
            private int timezone_type;
            @SerializedName("timezone")
            private String timezone;

        }

        public DateOfBirth getDateOfBirth() {
            return date_of_birth;
        }

        public void setDateOfBirth(DateOfBirth date_of_birth) {
            this.date_of_birth = date_of_birth;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        /**
         * These boolean getters return false whenever the key was absent from the JSON.
         */
        public boolean isSocialLogin() {
            return social_login;
        }

        public boolean isPurchased() {
            return isPurchased;
        }

        public int getOrganizationSessionId() {
            return organizationSessionId;
        }

        public void setOrganizationSessionId(int organizationSessionId) {
            this.organizationSessionId = organizationSessionId;
        }

        public boolean isSecurityAvail() {
            return isSecurityAvail;
        }
    }
}
