/*
 * Gson model of a discussion list: a status flag and a list of Data entries. Each entry has an id,
 * its discussion text, an item id, an item string, a comment count and a User object.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DiscussData implements Serializable
{
    @SerializedName("status")
    public boolean status;

    @SerializedName("data")
    public List<Data> data;

    public static class Data implements Serializable
    {
        @SerializedName("id")
        public int id;

        @SerializedName("discussPoint")
        public String discussPoint;

        @SerializedName("itemId")
        public int itemId;

        /**
         * An int, so it reads 0 when the key is missing.
         */
        @SerializedName("totalComments")
        public int totalComments;

        @SerializedName("user")
        public User user;
        @SerializedName("item")
        public String item;


    }
}
