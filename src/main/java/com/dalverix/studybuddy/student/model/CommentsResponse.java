/*
 * Gson model for comments nested as data, then comments, then a list; each item carries its
 * author, its text and a creation date wrapped in an object.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CommentsResponse {

    @SerializedName("data")
    public CommentsData data;

    public static class CommentsData {
        @SerializedName("comments")
        public List<CommentItem> comments;
    }

    public static class CommentItem {
        @SerializedName("user")
        public User user;

        @SerializedName("date_created")
        public CommentDateInfo dateCreated;

        @SerializedName("comment")
        public String comment;
    }

    public static class CommentDateInfo {
        /**
         * Only the date string is mapped; Gson ignores any other keys in this object.
         */
        @SerializedName("date")
        public String date;

    }
}
