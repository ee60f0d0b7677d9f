/*
 * Gson model for a single comment, reusing the item type of CommentsResponse.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

public class CommentResponse {

    @SerializedName("data")
    public CommentsResponse.CommentItem comment;

}
