/*
 * Maps a contact list found under the "message" key rather than "data", one MessageContact per
 * element, each carrying a phone, a name and organization, institute, user type and user ids.
 * Every field carries @Expose, so a Gson instance built to skip unexposed fields still reads every
 * key.
 */
package com.dalverix.studybuddy.teacher.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageResponse {

    @Expose
    @SerializedName("message")
    private List<MessageContact> message;

    public List<MessageContact> getMessage() {
        return message;
    }

    public static class MessageContact {
        @Expose
        @SerializedName("phone")
        private String phone;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("organization_id")
        private int organizationId;
        /**
         * is_primary is kept as an int, not a boolean; Gson reads JSON 1 or 0 into it but throws
         * on true or false.
         */
        @Expose
        @SerializedName("is_primary")
        private int isPrimary;
        @Expose
        @SerializedName("institute_name")
        private String instituteName;
        @Expose
        @SerializedName("institute_id")
        private int instituteId;
        @Expose
        @SerializedName("user_type_id")
        private int userTypeId;
        /**
         * userId sits beside the institute and organization ids as a separate int, and each of
         * them reads as 0 when its key is absent.
         */
        @Expose
        @SerializedName("user_id")
        private int userId;

        public String getPhone() {
            return phone;
        }

        public String getName() {
            return name;
        }

        public int getOrganizationId() {
            return organizationId;
        }

        public int getIsPrimary() {
            return isPrimary;
        }

        public String getInstituteName() {
            return instituteName;
        }

        public int getInstituteId() {
            return instituteId;
        }

        public int getUserTypeId() {
            return userTypeId;
        }

        public int getUserId() {
            return userId;
        }
    }
}
