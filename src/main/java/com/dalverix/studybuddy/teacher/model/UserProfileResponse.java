/*
 * Maps one user's profile from the "data" object: scalar identity and contact fields, a nested
 * address, and lists of classes, parents and groups. Gson builds each nested class from its JSON
 * object or array, and a missing object or list leaves that reference null rather than empty, so
 * callers iterating getClasses, getParents or getGroup must check for null first. Every class here
 * offers getters and no setters, so a parsed profile does not change afterwards.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfileResponse {

    @SerializedName("data")
    private UserProfile data;

    public UserProfile getData() {
        return data;
    }


    public static class UserProfile {


        @SerializedName("id")
        private int id;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        @SerializedName("email")
        private String email;
        /**
         * phone is a String, so a leading zero or plus sign in the JSON is kept, and a JSON number
         * is stored as its text.
         */
        @SerializedName("phone")
        private String phone;
        @SerializedName("dp")
        private String dp;
        /**
         * createdBy is an int id that reads as 0 when the key is absent.
         */
        @SerializedName("created_by")
        private int createdBy;
        @SerializedName("enrollment_no")
        private String enrollmentNo;
        @SerializedName("gender")
        private String gender;
        /**
         * address is a single object, not a list; getAddress returns null when the key is missing
         * or null.
         */
        @SerializedName("address")
        private UserAddress address;
        /**
         * classes holds subject and standard id pairs whose ids are Strings, unlike the int ids in
         * StandardsSubjectsResponse, so matching the two needs a conversion.
         */
        @SerializedName("classes")
        private List<ClassSubject> classes;
        @SerializedName("parents")
        private List<UserParent> parents;
        @SerializedName("group")
        private List<UserGroup> group;

        public int getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getDp() {
            return dp;
        }

        public int getCreatedBy() {
            return createdBy;
        }

        public String getEnrollmentNo() {
            return enrollmentNo;
        }

        public String getGender() {
            return gender;
        }

        public UserAddress getAddress() {
            return address;
        }

        public List<ClassSubject> getClasses() {
            return classes;
        }

        public List<UserParent> getParents() {
            return parents;
        }

        public List<UserGroup> getGroup() {
            return group;
        }


    }

    public static class UserAddress {

        @SerializedName("id")
        private int id;
        @SerializedName("line_one")
        private String lineOne;
        @SerializedName("line_two")
        private String lineTwo;
        /**
         * zip is an int, so a quoted "0123" becomes 123 and a code containing letters makes
         * parsing fail.
         */
        @SerializedName("zip")
        private int zip;
        /**
         * cityId and stateId are Strings although they hold ids; a JSON number arrives as its
         * text.
         */
        @SerializedName("city_id")
        private String cityId;
        @SerializedName("state_id")
        private String stateId;

        public int getId() {
            return id;
        }

        public String getLineOne() {
            return lineOne;
        }

        public String getLineTwo() {
            return lineTwo;
        }

        public int getZip() {
            return zip;
        }

        public String getCityId() {
            return cityId;
        }

        public String getStateId() {
            return stateId;
        }
    }

    public static class ClassSubject {

        @SerializedName("subject_id")
        private String subjectId;
        @SerializedName("standard_id")
        private String standardId;

        public String getStandardId() {
            return standardId;
        }

        public String getSubjectId() {
            return subjectId;
        }
    }

    /**
     * Each parent has its own id and userTypeId, read from the same key names as the profile's own
     * fields but scoped to that parent element.
     */
    public static class UserParent {
        @SerializedName("id")
        private int id;
        @SerializedName("user_type_id")
        private int userTypeId;
        @SerializedName("last_name")
        private String lastName;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("phone")
        private String phone;
        @SerializedName("email")
        private String email;

        public int getUserTypeId() {
            return userTypeId;
        }

        public int getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * totalStudents is an int count that reads as 0 when the key is missing; displayName and thumb
     * are strings passed through as sent.
     */
    public static class UserGroup {
        @SerializedName("total_students")
        private int totalStudents;
        @SerializedName("display_name")
        private String displayName;
        @SerializedName("thumb")
        private String thumb;

        public String getDisplayName() {
            return displayName;
        }

        public String getThumb() {
            return thumb;
        }

        public int getTotalStudents() {
            return totalStudents;
        }
    }

}
