/*
 * Gson model of review entries, each with subject, reviewer name, picture, review text and a
 * nested created_date object.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reviews written for a package's subjects (package/reviewRatingSB), newest first as sent.
 */
public class ReviewList implements Serializable {
    @SerializedName("status")
    private boolean status;

    @SerializedName("data")
    private List<SubjectReview> reviews;

    public List<SubjectReview> getReviews() {
        return reviews;
    }

    public static class SubjectReview implements Serializable {
        @SerializedName("subject")
        private String subject;

        @SerializedName("firstName")
        private String firstName;

        @SerializedName("lastName")
        private String lastName;

        /**
         * The dp key is mapped onto profilePic and kept as sent.
         */
        @SerializedName("dp")
        private String profilePic;

        /**
         * The review key is mapped onto comment.
         */
        @SerializedName("review")
        private String comment;

        /**
         * created_date arrives as an object, so it needs its own class; its date key is kept as an
         * unparsed string.
         */
        @SerializedName("created_date")
        private CreatedAt createdAt;

        public String getSubject() {
            return subject;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getProfilePic() {
            return profilePic;
        }

        public String getComment() {
            return comment;
        }

        public CreatedAt getCreatedAt() {
            return createdAt;
        }
    }

    public static class CreatedAt implements Serializable {
        @SerializedName("date")
        private String timestamp;

        public String getTimestamp() {
            return timestamp;
        }
    }
}
